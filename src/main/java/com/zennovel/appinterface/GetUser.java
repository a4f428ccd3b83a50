/*
 * Posts one email field and returns the parsed result as is, null included, leaving the code check
 * to the caller.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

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
		return sendForResult();
	}
}
