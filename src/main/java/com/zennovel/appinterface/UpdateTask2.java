package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.data.Task;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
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
		this.taskId=GsonFactory.getGsonInstance().fromJson(taskJson,Task.class).getTaskId();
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
				// taken by the server: no retry needed
				this.deleteFailUrl(GobalConstants.RequestFailedType.UPDATE, taskId);
				BufferedReader br = new BufferedReader(new InputStreamReader(lResponse.getEntity().getContent(),HTTP.UTF_8));
				String sResponse;
				while ((sResponse = br.readLine()) != null)
				{
					s=s.append(sResponse);
				}

				return new JSONObject(s.toString()).getInt("code");
			}
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			if(!isInTimer()){
				this.saveFailStatus(GobalConstants.RequestFailedType.UPDATE, taskId);
			}else{
				this.updateFailCount(GobalConstants.RequestFailedType.UPDATE, taskId);
			}
		}finally{
			this.saveResultlog(s.toString(), url);
		}
		return -1;
	}
}
