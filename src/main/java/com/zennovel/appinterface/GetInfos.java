/*
 * Fetches the info list for a given currentWeek with a GET request and returns it as a list of
 * InfoDTO. The request carries only currentWeek, with no uid or token, and the body is parsed only
 * for status 200 and a JSON code of "0"; otherwise, or on any exception, null is returned.
 */
package com.zennovel.appinterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.dto.InfoDTO;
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
 * 获得本周的信息列表
 */
public class GetInfos extends HttpAppInterface {
	
	public GetInfos(int currentWeek)
	{
		super(null);
		this.url="https://api.service.example:8119/yunwu/rest/info/list/currentWeek.json?currentWeek="+currentWeek;
	}
	
	@Override
	public List<InfoDTO> connect()
	{
		List<InfoDTO> infoList=null;
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder(); 
		try{
			HttpGet lHttpGet=new HttpGet(this.url);
			HttpResponse lResponse=lClient.execute(lHttpGet);
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);
			
			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				InputStream is = lResponse.getEntity().getContent();   
			    BufferedReader br = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
			    String sResponse;
			    while ((sResponse = br.readLine()) != null)
			    {
			    	// readLine strips line breaks, so the lines are joined with nothing between
			    	// them.
			    	s=s.append(sResponse);
			    }
			    
			    JSONObject jsonObject=new JSONObject(s.toString());
			    // Any code other than "0" falls through to the final return without reading
			    // result.
			    if(jsonObject.get("code").toString().equals("0"))
			    {
			    	Gson gson = GsonFactory.getGsonInstance();
			    	Type type = new TypeToken<List<InfoDTO>>(){}.getType();
			    	// get("result") throws if the key is absent, which the catch turns into null.
			    	infoList=gson.fromJson(jsonObject.get("result").toString(), type);
			    	
			    	return infoList;
			    }
			}    
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			return infoList;
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		return infoList;		
	}
}
