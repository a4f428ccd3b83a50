package com.zennovel.appinterface;

import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Adds a comment to a task.
 */
public class AddComment extends HttpAppInterface {

	public AddComment(long uid,String token,String taskId,String nickname,String commentId,String commentText)
	{
		super(null);
		this.url=ADDCOMMENT_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("taskId",taskId));
		this.lNameValuePairs.add(new BasicNameValuePair("nickname",nickname));
		this.lNameValuePairs.add(new BasicNameValuePair("commentId",commentId));
		this.lNameValuePairs.add(new BasicNameValuePair("commentText",commentText));
	}

	@Override
	public Integer connect()
	{
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder();
		try{
			HttpPost lHttpPost=new HttpPost(this.url);
			lHttpPost.setEntity(new UrlEncodedFormEntity(lNameValuePairs,HTTP.UTF_8));
			HttpResponse lResponse=lClient.execute(lHttpPost);
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);

			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(lResponse.getEntity().getContent(),HTTP.UTF_8));
				String sResponse;
				while ((sResponse = br.readLine()) != null)
				{
					s=s.append(sResponse);
				}

				JSONObject jsonObject=new JSONObject(s.toString());
				if(jsonObject.get("code").toString().equals("0"))
				{
					return 0;
				}
			}
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		return -1;
	}
}
