/*
 * Posts the uid with the current and the new password. connect hands back the server's code string
 * unchanged, or null when there is no result, so the caller decides what each code means.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the password; returns the server's code.
 */
public class ChangePassword extends HttpAppInterface {

	public ChangePassword(long uid,String password,String newPassword)
	{
		super(null);
		this.url=USER_CHANGEPASSWORD_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("password",password));
		this.lNameValuePairs.add(new BasicNameValuePair("newPassword",newPassword));
	}

	@Override
	public String connect()
	{
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO==null?null:lResultDTO.getCode();
	}
}
