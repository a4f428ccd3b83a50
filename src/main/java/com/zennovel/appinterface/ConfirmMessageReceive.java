/*
 * Acknowledges one push message to the server by its message id and resource, together with uid
 * and token. connect gives 0 only when the answer has code "0", and -1 for any other code or no
 * answer.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Confirms that a push message has arrived.
 */
public class ConfirmMessageReceive extends HttpAppInterface {

	public ConfirmMessageReceive(long uid,String token,String messageId,String resource)
	{
		super(null);
		this.url=CONFIRMMESSAGE_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("messageId",messageId));
		this.lNameValuePairs.add(new BasicNameValuePair("resource",resource));
	}

	@Override
	public Integer connect()
	{
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO!=null&&lResultDTO.getCode().equals("0")?0:-1;
	}
}
