package com.zennovel.appinterface;

import android.content.Context;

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
 * Urges the partner to finish a task.
 */
public class Expedite extends HttpAppInterface {

	public Expedite(Context context,long uid,String token,String taskId)
	{
		super(context);
		this.url=EXPEDITE_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("taskId",taskId));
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
