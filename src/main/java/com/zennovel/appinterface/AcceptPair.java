/*
 * Posts uid, token and pairingUid as a UTF-8 form to the pairing-accept endpoint and turns a
 * successful reply into a UserDTO. The constructor fills the inherited url and lNameValuePairs,
 * and connect reads them, so each connect call re-sends the same three parameters. A UserDTO comes
 * back only for HTTP 200 with a JSON code of "0"; any other status, code or exception yields null.
 */
package com.zennovel.appinterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 接受配对邀请
 */
public class AcceptPair extends HttpAppInterface {
	
	public AcceptPair(Long uid,String token,Long pairingUid)
	{
		super(null);
		this.url="https://api.service.example:8119/yunwu/rest/user/pairing/accept.json";
		// A null uid is sent as the text "null", since String.valueOf takes its Object overload
		// for a Long.
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("pairingUid",String.valueOf(pairingUid)));
	}
	
	@Override
	public UserDTO connect()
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
				InputStream is = lResponse.getEntity().getContent();   
			    BufferedReader br = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
			    String sResponse;
			    // readLine drops line breaks, so a multi-line body is joined into one string
			    // before parsing.
			    while ((sResponse = br.readLine()) != null)
			    {
			    	s=s.append(sResponse);
			    }
			    
			    JSONObject jsonObject=new JSONObject(s.toString());
			    if(jsonObject.get("code").toString().equals("0"))
			    {
			    	Gson gson = GsonFactory.getGsonInstance();
			    	Type type = new TypeToken<UserDTO>(){}.getType();
			    	UserDTO userDTO=gson.fromJson(jsonObject.get("result").toString(), type);
			    	
			    	return userDTO;
			    }
			}    
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			return null;
		}finally{
			// Runs on every exit, so saveResultlog always gets the body read so far, which is
			// empty when the status was not 200.
			this.saveResultlog(s.toString(), url);
		}
		return null;
	}
}
