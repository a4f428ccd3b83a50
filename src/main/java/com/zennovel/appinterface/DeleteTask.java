/*
 * Posts uid, token and taskId to the task-delete endpoint and reports the outcome as 0 for success
 * or -1 for failure. Unlike the other requests, it passes a Context to HttpAppInterface and keeps
 * taskId, because the outcome is also written through inherited bookkeeping methods keyed by
 * RequestFailedType.DELETE and that id. isInTimer decides which bookkeeping runs: a success inside
 * a timer run calls updateDeleteSuccess, while a failure calls saveFailStatus outside a timer run
 * and updateFailCount inside one.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 删除一个云务
 * 
 */
public class DeleteTask extends HttpAppInterface 
{
	
	private String taskId;
	
	public DeleteTask(Context context,Long uid,String token,String taskId)
	{
		super(context);
		this.url="https://api.service.example:8119/yunwu/rest/task/delete.json";
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("taskId",taskId));
		this.taskId = taskId;
	}
	
	@Override
	public Integer connect()
	{
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder(); 
		try{
			HttpPost lHttpPost=new HttpPost(this.url);
			lHttpPost.setEntity(new UrlEncodedFormEntity(lNameValuePairs,HTTP.UTF_8));
			HttpResponse lResponse=lClient.execute(lHttpPost);
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);
			
			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				InputStream is = lResponse.getEntity().getContent();   
			    BufferedReader br = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
			    String sResponse;
			    while ((sResponse = br.readLine()) != null)
			    {
			    	s=s.append(sResponse);
			    }
			    
			    JSONObject jsonObject=new JSONObject(s.toString());
			    if(jsonObject.get("code").toString().equals("0"))
			    {
					// Outside a timer run a success records nothing.
					if(isInTimer()){
						this.updateDeleteSuccess(GobalConstants.RequestFailedType.DELETE, taskId);
					}
			    	return 0;
			    }
			    
			}   
		}catch(Exception e)
		{
			// The catch does not return, so an exception still reaches the failure bookkeeping
			// below, as do a non-200 status and a non-zero code.
			LogFile.SaveExceptionLog(e);
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		//记录失败状态，定时任务中则更新失败次数
		if(!isInTimer()){
			this.saveFailStatus(GobalConstants.RequestFailedType.DELETE, taskId);
		}else{
			this.updateFailCount(GobalConstants.RequestFailedType.DELETE, taskId);
		}
		return -1;
	}
}
