/*
 * Fullscreen splash that waits about one second and then opens PregnantActivity when a current
 * user exists, or FirstActivity otherwise, before finishing itself.
 */
package com.zennovel.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.data.User;

public class JudgeActivity extends  BaseActivity{
	/**
	 * Both targets are explicit component names in the com.zennovel package, built once when the
	 * class loads.
	 */
	private static final Intent PREGNANT_INTENT = new Intent();
	private static final Intent REGISTERORLONGIN_INTENT = new Intent();

	static {
		PREGNANT_INTENT.setComponent(new ComponentName("com.zennovel","com.zennovel.activity.PregnantActivity"));
		REGISTERORLONGIN_INTENT.setComponent(new ComponentName("com.zennovel", "com.zennovel.activity.FirstActivity"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before content is set, so this precedes
		// doInActivity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getTemplate().doInActivity(this, R.layout.judgeactivity);
		new GoneThread().start();
	}
	class GoneThread extends Thread {
		/**
		 * Created with the thread object in onCreate on the main thread, so the posted routing
		 * step runs on the UI thread.
		 */
		private Handler handler = new Handler();

		public GoneThread() {

		}

		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					// The user is looked up after the delay, not at launch.
					User lUser = getPregnantApplication().getCurrentUser();
					if (lUser != null) {
						startActivity(PREGNANT_INTENT);
					} else {
						startActivity(REGISTERORLONGIN_INTENT);
					}
					finish();
				}
			});
		}
	}

}
