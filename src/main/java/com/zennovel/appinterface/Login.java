/*
 * Posts email and password and returns the parsed result untouched, possibly null; the caller
 * reads the code and the user data from it.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in; the result is the user and, when paired, the partner.
 */
public class Login extends HttpAppInterface {

	public Login(String email,String password)
	{
		super(null);
		this.url=LOGIN_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("email",email));
		this.lNameValuePairs.add(new BasicNameValuePair("password",password));
	}

	@Override
	public ResultDTO connect()
	{
		return sendForResult();
	}
}
