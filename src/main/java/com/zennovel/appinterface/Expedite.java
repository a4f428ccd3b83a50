/*
 * Posts uid, token and task id to the expedite endpoint. connect turns the answer into 0 for code
 * "0" and -1 for everything else, including a missing answer.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Urges the partner to finish a task.
 */
public class Expedite extends HttpAppInterface {

	public Expedite(Context context,long uid,String token,String taskId)
	{
		super(context);
		this.url=EXPEDITE_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("taskId",taskId));
	}

	@Override
	public Integer connect()
	{
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO!=null&&lResultDTO.getCode().equals("0")?0:-1;
	}
}
