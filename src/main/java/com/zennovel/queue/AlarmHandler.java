/*
 * Wraps one Task alarm and tracks it through alarmStatus, which QueueManager reads to decide
 * whether to start the alarm or drop it from the queue. handle() compares the task's audience with
 * the current user's sex. A match, or a task meant for all, opens RingActivity. Any other task is
 * finished passively at once and a refresh broadcast is sent.
 */
package com.zennovel.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zennovel.activity.RingActivity;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.TaskHelper;

import java.util.UUID;

public class AlarmHandler {
	private Task task;
	private Context context;
	private User mUser;
	private int alarmStatus;
	
	public int getAlarmStatus() {
		return alarmStatus;
	}
	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	public AlarmHandler(Context context,Task task){
		this.task = task;
		this.context = context;
	}
	
	public void handle(Handler handler){
		alarmStatus = GobalConstants.AlarmStatus.PROCESSING;
		System.out.println("handle task PROCESSING");
		mUser = ((PregnantApplication) context
				.getApplicationContext()).getCurrentUser();
		if ((mUser.getSex() == GobalConstants.Sex.FATHER
				&& task.getNoticeFor().byteValue() == GobalConstants.NoticeFor.FATHER)
				|| (mUser.getSex() == GobalConstants.Sex.MOTHER
						&& task.getNoticeFor()
								.byteValue() == GobalConstants.NoticeFor.MOTHER)
				|| task.getNoticeFor().byteValue() == GobalConstants.NoticeFor.ALL) {
			Intent lIntent = new Intent(
					context, RingActivity.class);
			lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each ring screen gets a new random MediaPlayerKey along with the task itself.
			lIntent.putExtra("MediaPlayerKey",
					UUID.randomUUID().toString());
			lIntent.putExtra("task", task);
			context.startActivity(lIntent);
		} else {
			TaskHelper
					.handlePassiveFinishTask(task, context);
			Intent lIntent = new Intent();
			lIntent.setAction("task");
			lIntent.putExtra("operate",
					"refreshtask");
			context.sendBroadcast(lIntent);
			// Only this branch sets FINISH. When RingActivity is opened the status stays
			// PROCESSING, and QueueManager keeps this handler at the head until setAlarmStatus
			// changes it.
			alarmStatus = GobalConstants.AlarmStatus.FINISH;
		}
	}
}
