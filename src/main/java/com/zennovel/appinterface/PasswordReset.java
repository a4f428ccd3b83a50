/*
 * Posts the email to the reset endpoint. connect returns 0 when the answer's code is "0", and -1
 * for any other code or no answer.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for a password reset.
 */
public class PasswordReset extends HttpAppInterface {

	public PasswordReset(String email)
	{
		super(null);
		this.url=USER_PASSWORD_RESET_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("email",email));
	}

	@Override
	public Integer connect()
	{
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO!=null&&lResultDTO.getCode().equals("0")?0:-1;
	}
}
