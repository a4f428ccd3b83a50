/*
 * Fetches the version answer from a URL built from two constants and parses the raw body with Gson
 * into VersionData. A null body, a send failure or a parse failure all end in null, and any
 * exception is logged.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.data.VersionData;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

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
		try{
			String body=send();
			if(body!=null)
			{
				return GsonFactory.getGsonInstance().fromJson(body, VersionData.class);
			}
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
		}
		return null;
	}
}
