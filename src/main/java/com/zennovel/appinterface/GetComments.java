/*
 * Fetches the comments of one task with a GET request and returns them as a list of CommentDTO.
 * The constructor puts the task id in the query string, and connect parses the reply only when the
 * status is 200 and the JSON code is "0".
 */
package com.zennovel.appinterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.dto.CommentDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 获得一个云务的评论集合
 */
public class GetComments extends HttpAppInterface {
	
	public GetComments(String taskId)
	{
		super(null);
		this.url="https://api.service.example:8119/yunwu/rest/task/comment/list.json?taskId="+taskId;
	}
	
	@Override
	public List<CommentDTO> connect()
	{
		// Assigned only on the success path, which returns at once, so every other return hands
		// back null.
		List<CommentDTO> commentDTOList=null;
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder(); 
		try{
			HttpGet lHttpGet=new HttpGet(this.url);
			HttpResponse lResponse=lClient.execute(lHttpGet);
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);
			
			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				InputStream is = lResponse.getEntity().getContent();   
			    // The body is decoded as UTF-8 regardless of the response headers.
			    BufferedReader br = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
			    String sResponse;
			    while ((sResponse = br.readLine()) != null)
			    {
			    	s=s.append(sResponse);
			    }
			    
			    JSONObject jsonObject=new JSONObject(s.toString());
			    if(jsonObject.get("code").toString().equals("0"))
			    {
			    	Gson gson = GsonFactory.getGsonInstance();
			    	// The anonymous TypeToken subclass keeps the CommentDTO element type, which a
			    	// plain List.class would lose to erasure.
			    	Type type = new TypeToken<List<CommentDTO>>(){}.getType();
			    	commentDTOList=gson.fromJson(jsonObject.get("result").toString(), type);
			    	
			    	return commentDTOList;
			    }
			}    
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			return commentDTOList;
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		return commentDTOList;		
	}
}
