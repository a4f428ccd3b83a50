package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;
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
 * Looks a user up by email.
 */
public class GetUser extends HttpAppInterface {

	public GetUser(String email)
	{
		super(null);
		this.url=USER_GETUSER_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("email",email));
	}

	@Override
	public ResultDTO connect()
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
				return new ResultDTO(jsonObject.get("code").toString(),jsonObject.get("result").toString());
			}
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		return null;
	}
}
