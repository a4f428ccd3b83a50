/*
 * Posts the uid, the token and the uid to pair with, then returns the parsed result without
 * checking its code, so a null result reaches the caller too.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a pairing request.
 */
public class Pairing extends HttpAppInterface {

	public Pairing(long uid,String token,long pairingUid)
	{
		super(null);
		this.url=PAIRING_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("pairingUid",String.valueOf(pairingUid)));
	}

	@Override
	public ResultDTO connect()
	{
		return sendForResult();
	}
}
