package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.data.VersionData;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;

/**
 * Reads the latest version of the app (bare JSON, no code/result envelope).
 */
public class CheckVersion extends HttpAppInterface {

	public CheckVersion(Context context)
	{
		super(context);
		this.url=GobalConstants.URL.PHPBASICURL+GobalConstants.URL.CHECKVERSIONURL;
	}

	@Override
	public VersionData connect()
	{
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder();
		try{
			HttpResponse lResponse=lClient.execute(new HttpGet(this.url));
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);

			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(lResponse.getEntity().getContent(),HTTP.UTF_8));
				String sResponse;
				while ((sResponse = br.readLine()) != null)
				{
					s=s.append(sResponse);
				}
				return GsonFactory.getGsonInstance().fromJson(s.toString(), VersionData.class);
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
