/*
 * Hosts the main screen: four bottom tabs each swap one fragment into R.id.framelayout, and the
 * selected tab is coloured for the father or mother role read from LightDBHelper. onCreate
 * registers the activity with ActivityManager, wires the tabs, opens the task tab and starts
 * PregnantService. initData registers a receiver for "pregnant" broadcasts, which offers an update
 * dialog and starts the download and notification threads when the user accepts. onResume can
 * bring the task tab forward when the intent carries a Towhere extra, and leaving with the back
 * key takes two presses.
 */
package com.zennovel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.db.LightDBHelper;
import com.zennovel.fragment.GoodsFragment;
import com.zennovel.fragment.InfoFragment;
import com.zennovel.fragment.SettingFragment;
import com.zennovel.fragment.TaskFragment;
import com.zennovel.hander.DownloadThread;
import com.zennovel.hander.NotifyHandler;
import com.zennovel.hander.NotifyThread;
import com.zennovel.service.PregnantService;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;

public class PregnantActivity extends BaseActivity {
	private RelativeLayout taskLayout, infoLayout, goodsLayout, settingLayout;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * At most one of the four fragment fields is non-null: the one last committed by a tab method,
	 * which marks the tab currently shown.
	 */
	private TaskFragment mTaskFragment;
	private InfoFragment mInfoFragment;
	private GoodsFragment mGoodsFragment;
	private SettingFragment mSettingFragment;
	private TextView mInfoBottomTv, mGoodsBottomTv, mSettingBottomTv,
			mTaskBottomTv;
	private View mTaskBottomView, mInfoBottomView, mGoodsBottomView,
			mSettingBottomView;
	private PregnantReceiver mPregnantReceiver;
	/**
	 * Counts back presses since the last onResume. At 0 the next back press only shows a hint; at
	 * any other value the press goes through to the default handling.
	 */
	private int outSwitch=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当前Activity压入栈
		ActivityManager.getScreenManager().pushActivity(this);
		getTemplate().doInActivity(this, R.layout.pregnant);
		System.out.println("PregnantActivity          onCreate-----------");
		taskLayout = (RelativeLayout) findViewById(R.id.tasklayout);
		infoLayout = (RelativeLayout) findViewById(R.id.infolayout);
		goodsLayout = (RelativeLayout) findViewById(R.id.goodslayout);
		settingLayout = (RelativeLayout) findViewById(R.id.settinglayout);
		mTaskBottomTv = (TextView) findViewById(R.id.taskbottom_tv);
		mInfoBottomTv = (TextView) findViewById(R.id.infobottom_tv);
		mGoodsBottomTv = (TextView) findViewById(R.id.goodsbottom_tv);
		mSettingBottomTv = (TextView) findViewById(R.id.settingbottom_tv);
		mTaskBottomView = findViewById(R.id.taskbottomview);
		mInfoBottomView = findViewById(R.id.infobottomview);
		mGoodsBottomView = findViewById(R.id.goodsbottomview);
		mSettingBottomView = findViewById(R.id.settingbottomview);
		
		taskLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTaskTab();
			}
		});
		
		infoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goInfoTab();
			}
		});
		
		goodsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goGoodsTab();
			}
		});
		
		settingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSettingTab();
			}
		});
		
		// Has to be set before goTaskTab below, because every tab method begins a transaction on
		// it.
		mFragmentManager = getSupportFragmentManager();
		
		// The fragment fields start null, so this first call always commits the task fragment and
		// colours its tab.
		goTaskTab();
		Intent serviceIntent = new Intent(this, PregnantService.class);
		// Called on every onCreate, and the service is started with no extras.
		startService(serviceIntent);
	}

	@Override
	public void initData() {
		super.initData();
		// The null check in setReceiver means repeated calls still leave a single registration.
		setReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the counter is reset here, after leaving and returning the first back press
		// shows the hint again instead of exiting.
		outSwitch=0;
		System.out.println("PregnantActivity          onResume-----------");
		if(this.getIntent() != null) {
			// A missing extra reads as 0. When it equals Towhere.TASKFRAGMENT the other stacked
			// activities are popped and the task tab is shown. If the task tab is already current,
			// goTaskTab changes nothing because its fragment field is non-null.
			if(this.getIntent().getByteExtra("towhere", (byte)0) == GobalConstants.Towhere.TASKFRAGMENT) {
				// 弹出之前的Activity
				ActivityManager.getScreenManager().popAllActivityExceptOne(this);
				goTaskTab();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("PregnantActivity          onPause-----------");
	}
	
	/**
	 * Both getters return null unless that tab is the one shown, since switching tabs clears the
	 * other fragment fields.
	 */
	public InfoFragment getInfoFragment() {
		return mInfoFragment;
	}
	
	public GoodsFragment getGoodsFragment() {
		return mGoodsFragment;
	}
	
	/**
	 * 去任务标签
	 */
	public void goTaskTab() {
		// All four tab methods follow one pattern. A tap on the tab already shown finds its field
		// non-null and does nothing. Otherwise a new fragment replaces the container content, the
		// other three fields are cleared so those tabs rebuild on their next tap, and every other
		// tab is reset to the tabnormal colour.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mTaskFragment == null) {
			mTaskFragment = new TaskFragment();
			mFragmentTransaction.replace(R.id.framelayout, mTaskFragment);
			mFragmentTransaction.commit();
			mGoodsFragment = null;
			mSettingFragment = null;
			mInfoFragment = null;
			
			mInfoBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mInfoBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mGoodsBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mGoodsBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mSettingBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			// The active tab uses mothercolor unless LightDBHelper reports the father role. The
			// role is read on every switch, so a changed role shows on the next tab change.
			if(!LightDBHelper.getIsFather(this)) {
				mTaskBottomTv.setTextColor(getResources().getColor(R.color.mothercolor));
				mTaskBottomView.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			} else {
				mTaskBottomTv.setTextColor(getResources().getColor(R.color.fathercolor));
				mTaskBottomView.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			}
		}
	}

	/**
	 * 去资讯标签
	 */
	public void goInfoTab() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mInfoFragment == null) {
			mInfoFragment = new InfoFragment();
			mFragmentTransaction.replace(R.id.framelayout, mInfoFragment);
			mFragmentTransaction.commit();
			mGoodsFragment = null;
			mSettingFragment = null;
			mTaskFragment = null;
			
			mTaskBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mTaskBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mGoodsBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mGoodsBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mSettingBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			if(!LightDBHelper.getIsFather(this)) {
				mInfoBottomTv.setTextColor(getResources().getColor(R.color.mothercolor));
				mInfoBottomView.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			} else {
				mInfoBottomTv.setTextColor(getResources().getColor(R.color.fathercolor));
				mInfoBottomView.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			}
		}
	}

	/**
	 * 去物品标签
	 */
	public void goGoodsTab() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mGoodsFragment == null) {
			mGoodsFragment = new GoodsFragment();
			mFragmentTransaction.replace(R.id.framelayout, mGoodsFragment);
			mFragmentTransaction.commit();
			mTaskFragment = null;
			mSettingFragment = null;
			mInfoFragment = null;
			mInfoBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mInfoBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mTaskBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mTaskBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mSettingBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			if(!LightDBHelper.getIsFather(this)) {
				mGoodsBottomTv.setTextColor(getResources().getColor(R.color.mothercolor));
				mGoodsBottomView.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			} else {
				mGoodsBottomTv.setTextColor(getResources().getColor(R.color.fathercolor));
				mGoodsBottomView.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			}
		}
	}

	/**
	 * 去设置标签
	 */
	public void goSettingTab() {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mSettingFragment == null) {
			mSettingFragment = new SettingFragment();
			mFragmentTransaction.replace(R.id.framelayout, mSettingFragment);
			mFragmentTransaction.commit();
			mGoodsFragment = null;
			mTaskFragment = null;
			mInfoFragment = null;
			mInfoBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mInfoBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mTaskBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mTaskBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			mGoodsBottomTv.setTextColor(getResources().getColor(R.color.tabnormal));
			mGoodsBottomView.setBackgroundColor(getResources().getColor(R.color.tabnormal));
			
			if(!LightDBHelper.getIsFather(this)) {
				mSettingBottomTv.setTextColor(getResources().getColor(R.color.mothercolor));
				mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			} else {
				mSettingBottomTv.setTextColor(getResources().getColor(R.color.fathercolor));
				mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			}
		}
		
		
	}

	/**
	 * Recolours only the settings tab for the current role, without touching the fragments or the
	 * other tabs.
	 */
	public void changeSetTabColor() {
		if(!LightDBHelper.getIsFather(this)) {
			mSettingBottomTv.setTextColor(getResources().getColor(R.color.mothercolor));
			mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		} else {
			mSettingBottomTv.setTextColor(getResources().getColor(R.color.fathercolor));
			mSettingBottomView.setBackgroundColor(getResources().getColor(R.color.fathercolor));
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Example: the first back press with outSwitch at 0 raises it to 1, shows the hint and
		 // returns false without calling super, so the activity stays open. A second press finds 1
		 // and goes to super. Other keys always go to super.
		 if(keyCode == KeyEvent.KEYCODE_BACK && outSwitch==0){
			 outSwitch++;
			 Toast.makeText(this, getString(R.string.againout),Toast.LENGTH_SHORT).show();
		 }else{
			 return super.onKeyDown(keyCode, event);
		 }
         return false;
    }
	
	
	public class PregnantReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("PregnantReceiver-------");
			// The dialog appears only when the intent is present, NetworkStatus reports a value
			// above 0, and no download has been flagged as started.
			if (intent != null && NetworkStatus.getNetWorkStatus(PregnantActivity.this) > 0
					&& !LightDBHelper.getIsDownloadApk(PregnantActivity.this)) {
				final String url = intent.getStringExtra("url");
				intent.getStringExtra("note");
				final AlertDialog alertDialog = new AlertDialog.Builder(
						PregnantActivity.this).create();
				alertDialog.setTitle(getString(R.string.version_release));
				alertDialog.setMessage(getString(R.string.versionupdatehint));
				alertDialog.setButton(getString(R.string.update_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Connectivity is checked again when the button is tapped; if it
								// is gone nothing happens and the dialog stays open.
								if (NetworkStatus
										.getNetWorkStatus(PregnantActivity.this) > 0) {
									// The flag is set before the threads start, so later
									// "pregnant" broadcasts skip the dialog while it stays set.
									LightDBHelper.setIsDownloadApk(
											PregnantActivity.this, true);
									// One NotifyHandler is shared by the first message, the
									// download thread and the notify thread, and the url taken
									// from the broadcast goes to the download thread.
									NotifyHandler notifyHandler = new NotifyHandler(
											PregnantActivity.this);
									FileHelper.sendMsg(0,
											notifyHandler);
									DownloadThread downloadThread = new DownloadThread(
											PregnantActivity.this,
											notifyHandler, url);
									downloadThread.start();
									NotifyThread notifyThread = new NotifyThread(
											PregnantActivity.this,
											notifyHandler);
									notifyThread.start();
									alertDialog.cancel();
								}
							}
						});
				// Choosing later only closes the dialog and leaves the download flag unset, so the
				// next broadcast asks again.
				alertDialog.setButton2(
						getString(R.string.remind_me_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();
							}
						});
				alertDialog.show();
			}
		}

	}

	private void setReceiver() {
		try {
			// Registration happens at most once per instance; onDestroy unregisters the receiver
			// and clears the field.
			if (mPregnantReceiver == null) {
				mPregnantReceiver = new PregnantReceiver();
				IntentFilter filter = new IntentFilter("pregnant");
				// The download address comes in the broadcast, so only this app may send it.
				registerReceiver(mPregnantReceiver, filter, GobalConstants.App.UPDATE_PERMISSION, null);
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPregnantReceiver != null) {
			unregisterReceiver(mPregnantReceiver);
			mPregnantReceiver = null;
		}
	}
}
