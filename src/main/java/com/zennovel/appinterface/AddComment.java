/*
 * Posts a new comment for a task with the user's uid and token, using a comment id supplied by the
 * caller. connect makes the request and reduces the answer to 0 for code "0" and -1 otherwise.
 */
package com.zennovel.appinterface;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Adds a comment to a task.
 */
public class AddComment extends HttpAppInterface {

	public AddComment(long uid,String token,String taskId,String nickname,String commentId,String commentText)
	{
		super(null);
		this.url=ADDCOMMENT_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("taskId",taskId));
		this.lNameValuePairs.add(new BasicNameValuePair("nickname",nickname));
		this.lNameValuePairs.add(new BasicNameValuePair("commentId",commentId));
		this.lNameValuePairs.add(new BasicNameValuePair("commentText",commentText));
	}

	@Override
	public Integer connect()
	{
		// A null result and any other code both give -1.
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO!=null&&lResultDTO.getCode().equals("0")?0:-1;
	}
}
