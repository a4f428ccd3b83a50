/*
 * Posts email, password and nickname and returns the parsed result as is, possibly null. The
 * caller interprets its code and data.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registers a new user.
 */
public class RegistUser extends HttpAppInterface {

	public RegistUser(String email,String password,String nickname)
	{
		super(null);
		this.url=USER_REGISTER_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("email",email));
		this.lNameValuePairs.add(new BasicNameValuePair("password",password));
		this.lNameValuePairs.add(new BasicNameValuePair("nickname",nickname));
	}

	@Override
	public ResultDTO connect()
	{
		return sendForResult();
	}
}
