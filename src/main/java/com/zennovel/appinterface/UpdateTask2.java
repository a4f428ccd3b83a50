/*
 * Sends a task as JSON and keeps a per-task failure record for retries, keyed by the task id. A
 * reply removes the record. An exception either creates a record or, when the call runs inside the
 * retry timer, updates its count.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.data.Task;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Creates or updates a task on the server. Returns 0, the server's error code, or -1 on failure.
 */
public class UpdateTask2 extends HttpAppInterface {

	private String taskId;

	public UpdateTask2(Context context,long uid,String token,String taskJson)
	{
		super(context);
		this.url=UPDATETASK_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("task",taskJson));
		// The id is read from the JSON once here, so every failure record for this request uses
		// the same key.
		this.taskId=GsonFactory.getGsonInstance().fromJson(taskJson,Task.class).getTaskId();
	}

	@Override
	public Integer connect()
	{
		try{
			String body=send();
			if(body!=null)
			{
				// taken by the server: no retry needed
				this.deleteFailUrl(GobalConstants.RequestFailedType.UPDATE, taskId);
				// A body that is not JSON with an integer code throws here, which lands in the
				// catch and writes the failure record again.
				return new JSONObject(body).getInt("code");
			}
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			// Outside the timer a new failure record is saved; inside it, the failure count is
			// updated instead.
			if(!isInTimer()){
				this.saveFailStatus(GobalConstants.RequestFailedType.UPDATE, taskId);
			}else{
				this.updateFailCount(GobalConstants.RequestFailedType.UPDATE, taskId);
			}
		}
		// A null body also ends here, leaving any failure record as it was.
		return -1;
	}
}
