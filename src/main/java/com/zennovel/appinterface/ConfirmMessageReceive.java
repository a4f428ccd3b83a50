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
 * Confirms that a push message has arrived.
 */
public class ConfirmMessageReceive extends HttpAppInterface {

	public ConfirmMessageReceive(long uid,String token,String messageId,String resource)
	{
		super(null);
		this.url=CONFIRMMESSAGE_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("messageId",messageId));
		this.lNameValuePairs.add(new BasicNameValuePair("resource",resource));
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
