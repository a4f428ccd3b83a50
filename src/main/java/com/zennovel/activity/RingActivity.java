/*
 * Shows a task reminder: it plays an alert sound, reads the "task" extra, applies TaskHelper's
 * passive-finish handling and broadcasts a refresh, then shows the subject. Finish marks the task
 * done and tells QueueManager's first alarm handler the alarm is FINISH. It then clears the
 * activity stack, opens PregnantActivity and uploads the task on a background thread. Cancel and
 * the back key only stop the sound and send the same FINISH signal. The sound player is shared by
 * every exit and onDestroy, and is nulled after release so it is released only once.
 */
package com.zennovel.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.gson.GsonFactory;
import com.zennovel.queue.AlarmHandler;
import com.zennovel.queue.QueueManager;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.MediaPlayerHelper;
import com.zennovel.util.TaskHelper;

public class RingActivity extends BaseActivity
{
	private TextView mSubjectTextView; 
	private TextView mTitleTextView;
	private RelativeLayout bottomLayout;
	
	private Button mFinishButton;
	private Button mCancelButton;
	private Task mTask;
	
	private User mUser;
	
	private MediaPlayer mMediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.ringactivity);	
		// Its uid and token are used for the upload when Finish is pressed.
		mUser = getPregnantApplication().getCurrentUser();
		
		//播放提示音乐
		mMediaPlayer = MediaPlayerHelper.playAlarmMusic(this);
	}

	@Override
	public void findView()
	{
		super.findView();
		
		mFinishButton = (Button)findViewById(R.id.finish_bt);
		mCancelButton = (Button)findViewById(R.id.cancel_bt);
		mTitleTextView = (TextView)findViewById(R.id.title_tv);
		mSubjectTextView = (TextView)findViewById(R.id.tasksubject_tv);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		
	}
	
	
	@Override
	public void initListener()
	{
		super.initListener();
		mFinishButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(mMediaPlayer!=null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				// The task is marked finished locally before the alarm queue is told the alarm is
				// over.
				TaskHelper.changeFinishTask(mTask,RingActivity.this);
				//告诉闹钟队列要根据闹钟的开启状态作出响应
				AlarmHandler lAlarmHander = QueueManager.getFirstAlarmHandler();
				// When there is no alarm handler, nothing is signalled.
				if(lAlarmHander!=null)
				{
					lAlarmHander.setAlarmStatus(GobalConstants.AlarmStatus.FINISH);
				}
				Intent lIntent = new Intent(RingActivity.this,PregnantActivity.class);
				// The stack is cleared before PregnantActivity starts, so the new screen is not
				// removed with the rest.
				ActivityManager.getScreenManager().popAllActivity();
				RingActivity.this.startActivity(lIntent);
				RingActivity.this.finish();
				// The upload runs after finish() and its result is ignored; mUser and mTask are
				// read on that thread.
				new Thread(){
					@Override
					public void run()
					{
						new UpdateTask2(RingActivity.this, mUser.getUid(),mUser.getToken(),GsonFactory.getGsonInstance().toJson(mTask)).connect();
					}
				}.start();
				
				// The refresh is broadcast at once, not after the upload completes.
				BroadCastHelper.sendRefreshTaskBroadcast(RingActivity.this);
			}
		});
	
		
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
			
				if(mMediaPlayer!=null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				// Cancel leaves the task unchanged but still ends the alarm.
				AlarmHandler lAlarmHander = QueueManager.getFirstAlarmHandler();
				if(lAlarmHander!=null)
				{
					//告诉闹钟队列要根据闹钟的开启状态作出响应
					lAlarmHander.setAlarmStatus(GobalConstants.AlarmStatus.FINISH);
				}
				RingActivity.this.finish();
			}
		});
	}

	/**
	 * 设置界面颜色
	 */
	private void changeColor()
	{	
		
		if(LightDBHelper.getIsFather(this))
		{			
			mTitleTextView.setTextColor(this.getResources().getColor(R.color.fathercolor));
			mFinishButton.setBackgroundResource(R.drawable.fdialogbt_bg);
			mCancelButton.setBackgroundResource(R.drawable.fdialogbt_bg);
			
		}
		else
		{
			mTitleTextView.setTextColor(this.getResources().getColor(R.color.mothercolor));
			mFinishButton.setBackgroundResource(R.drawable.mdialogbt_bg);
			mCancelButton.setBackgroundResource(R.drawable.mdialogbt_bg);
		}
	}

	@Override
	public void initData()
	{
		super.initData();
		
		// Without a "task" extra, mTask stays null: no passive handling, no broadcast and no
		// subject; the colours are still applied.
		mTask = getIntent().getParcelableExtra("task");
		if(mTask!=null)
		{
			//处理被动过期任务
			TaskHelper.handlePassiveFinishTask(mTask, RingActivity.this);
			sendReflushTaskBroadcast();
		}
		if(mTask!=null)
		{
			mSubjectTextView.setText(mTask.getSubject());
		}
		changeColor();
	}
	
	
	/**
	 * 发送刷新任务的广播
	 */
	private void sendReflushTaskBroadcast()
	{
		Intent lIntent = new Intent();
		// A broadcast with action "task" and operate "refreshtask".
		lIntent.setAction("task");
		lIntent.putExtra("operate", "refreshtask");
		sendBroadcast(lIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back does the same as Cancel, then passes the key to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(mMediaPlayer!=null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			AlarmHandler lAlarmHander = QueueManager.getFirstAlarmHandler();
			if(lAlarmHander!=null)
			{
				lAlarmHander.setAlarmStatus(GobalConstants.AlarmStatus.FINISH);
			}
			return super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Left by home or closed by the system: the alert stops with the screen.
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
