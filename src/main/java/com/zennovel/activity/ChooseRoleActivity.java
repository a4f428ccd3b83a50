/*
 * Lets the user pick the mother or father role before starting; tapping a panel swaps the
 * highlights and sets the sex on mUser. When Begin is pressed and mUser has a token, a loading
 * dialog is shown and ProfileSetThread sends the profile. On a 0 reply the thread replaces the
 * local self user, sets the application user and stores the father flag. GoneThread then waits one
 * second; on success it marks the task list for fetching, stops PregnantService, clears the
 * activity stack and opens PregnantActivity, and in every case it closes the dialog. Without a
 * token, the user is saved locally with uid 0 and the same service stop and navigation happen at
 * once.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.ProfileSet;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.service.PregnantService;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.UserHelper;

public class ChooseRoleActivity extends BaseActivity {

	private Button mBeginUseButton;
	private User mUser;

	private LinearLayout mCenterLayout;
	private LinearLayout motherlayout;
	private LinearLayout fatherlayout;
	private TextView mLoadTv;
	private ImageView mLoadIv;
	/**
	 * A new dialog is built on each showLoadDialog call; GoneThread cancels it.
	 */
	private Dialog mDialg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.chooseroleactivity);

		mBeginUseButton = (Button) findViewById(R.id.beginuse_bt);
		mCenterLayout = (LinearLayout) findViewById(R.id.centerlayout);
		motherlayout = (LinearLayout) findViewById(R.id.motherlayout);
		fatherlayout = (LinearLayout) findViewById(R.id.fatherlayout);

		// An alpha of 0 makes the centre layout fully transparent.
		mCenterLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

		motherlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				motherlayout.setBackgroundResource(R.drawable.motherbgpress);
				fatherlayout.setBackgroundResource(R.drawable.fatherbgnormal);
				// Each tap overwrites the sex, so the last panel tapped decides the role. Until a
				// tap, mUser keeps the MOTHER value set at the end of onCreate.
				mUser.setSex(GobalConstants.Sex.MOTHER);
			}
		});

		fatherlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				motherlayout.setBackgroundResource(R.drawable.motherbgnormal);
				fatherlayout.setBackgroundResource(R.drawable.fatherbgpress);
				mUser.setSex(GobalConstants.Sex.FATHER);
			}
		});

		mBeginUseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null token sends the choice to the server first; a null token skips
				// straight to saving locally.
				if (mUser.getToken()!= null) {
					// Without a network only a notification appears: no dialog is shown and no
					// request is made.
					if (NetworkStatus.getNetWorkStatus(ChooseRoleActivity.this) > 0) {
						showLoadDialog();
						new ProfileSetThread(mUser).start();
					} else {
						NotificationHelper.showNormalNotify(
								ChooseRoleActivity.this,
								getString(R.string.no_network));
					}

				}else {
					// The father flag follows the chosen role.
					LightDBHelper.setIsFather(ChooseRoleActivity.this, mUser.getSex() == GobalConstants.Sex.FATHER);
					
					// A uid of 0 marks this user as a local one with no server id.
					mUser.setUid(0L);
					mUser.setSelf(GobalConstants.IsSelf.SELF);
					// The previous self record is removed before this user is added and handed to
					// the application.
					UserHelper.deleteMeUser(ChooseRoleActivity.this);
					getPregnantApplication().setUser(mUser);
					UserHelper.addUser(ChooseRoleActivity.this, mUser);

					Intent intent = new Intent(ChooseRoleActivity.this,
							PregnantService.class);
					// The service is stopped before the main screen is opened.
					stopService(intent);
					Intent lIntent = new Intent(ChooseRoleActivity.this,
							PregnantActivity.class);

					// popAllActivity also closes this screen, which pushes itself on the stack at
					// the end of onCreate.
					ActivityManager.getScreenManager().popAllActivity();
					startActivity(lIntent);
					finish();
				}
			}
		});

		// A passed-in user keeps its other fields, but its sex is reset to MOTHER whatever it
		// held.
		if(getIntent()!=null&&getIntent().getParcelableExtra("user")!=null){
			mUser=getIntent().getParcelableExtra("user");
			mUser.setSex(GobalConstants.Sex.MOTHER);
		}else{
			mUser=new User();
			mUser.setSex(GobalConstants.Sex.MOTHER);
			mUser.setSelf(GobalConstants.IsSelf.SELF);
		}
		// Registered so that popAllActivity can close this screen when the main screen opens.
		ActivityManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void findView() {
		super.findView();
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	/**
	 * mLoadTv and mLoadIv are pointed at the newest dialog's views, which the result Runnable
	 * later updates.
	 */
	private void showLoadDialog() {
		mDialg = new Dialog(this, R.style.dialognotitle);
		View view = LayoutInflater.from(this).inflate(R.layout.loaddialog,
				null);
		mLoadTv = (TextView) view.findViewById(R.id.textview);
		mLoadIv = (ImageView) view.findViewById(R.id.imageview);
		RelativeLayout mLayout = (RelativeLayout) view.findViewById(R.id.layout);

		Animation lRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// A linear interpolator keeps the spinner turning at a constant speed.
		lRotateAnimation.setInterpolator(new LinearInterpolator());
		mLoadIv.startAnimation(lRotateAnimation);

		mDialg.setContentView(view);
		mDialg.show();
	}

	@Override
	public void initData() {
		super.initData();
	}
	
	class ProfileSetThread extends Thread {
		/**
		 * Starts at -1, and any value other than 0 is shown as a failure.
		 */
		private int result;
		private Handler handler = new Handler();
		private User lUser;

		public ProfileSetThread(User user) {
			result = -1;
			lUser = user;
		}

		public void run() {
			try {
				result = new ProfileSet(ChooseRoleActivity.this,
						lUser.getUid(),
						lUser.getToken(),
						lUser.getNickname(),
						lUser.getSex(), 
						lUser.getPerinatal(),
						lUser.getCurrentWeek()).connect();
				if (result == 0) {
					// 更新本地用户数据
					// the old self row (a trial one, or this user's before a change) gives way
					UserHelper.deleteMeUser(ChooseRoleActivity.this);
					UserHelper.addUser(ChooseRoleActivity.this, lUser);
					getPregnantApplication().setUser(lUser);
					// The father flag is saved only after the server accepts the profile.
					LightDBHelper.setIsFather(ChooseRoleActivity.this, lUser.getSex() == GobalConstants.Sex.FATHER);
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
				// An exception thrown after a 0 reply, for instance while saving locally, still
				// ends with the failure state.
				result = -1;
			}
				// Posted whatever happened above, so the dialog always ends.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == 0) {
							mLoadIv.clearAnimation();
							mLoadIv.setImageResource(R.drawable.m_loadok);
							mLoadTv.setText(getString(R.string.loginsuccess));
							new GoneThread(true).start();
						} else {
							mLoadIv.clearAnimation();
							mLoadIv.setImageResource(R.drawable.m_loadfailed);
							mLoadTv.setText(getString(R.string.loginfailed));
							new GoneThread(false).start();
						}
					}
				});
		}
	}

	/**
	 * Leaves the success or failure icon visible for one second before acting. Its Handler is
	 * created on the UI thread inside the posted Runnable.
	 */
	class GoneThread extends Thread {

		private Handler handler = new Handler();
		private boolean result;

		public GoneThread(boolean result) {
			this.result = result;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result) {
						// Set only on success, before the service stop and the navigation.
						LightDBHelper
								.setIsGetTaskList(ChooseRoleActivity.this, true);

						Intent intent = new Intent(ChooseRoleActivity.this,
								PregnantService.class);
						stopService(intent);
						Intent lIntent = new Intent(ChooseRoleActivity.this,
								PregnantActivity.class);
						
						ActivityManager.getScreenManager().popAllActivity();
						startActivity(lIntent);
					}

					// Runs in both cases; after a failure the user stays on this screen and can
					// try again.
					mDialg.cancel();
				}
			});
		}
	}
}
