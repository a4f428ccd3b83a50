/*
 * Lets the user request a password reset by email. PasswrodResetThread calls PasswordReset.connect
 * off the main thread and posts the result back. A result of 0 closes the screen; anything else
 * shows a failure toast. The other buttons go to login or register (closing this screen) or
 * continue into the app. The screen is pushed onto ActivityManager so popAllActivity can close it.
 */
package com.zennovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.PasswordReset;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.ToastHelper;

public class ForgetPwActivity extends BaseActivity {
	private EditText mMailEt;
	private Button mSendBt;
	private Button mtryBt;
	private View line1;
	private Button mRegisterBt;
	private Button mRememberBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.forgetpwactivity);
		// Relies on mtryBt having been set by findView before this point; with a current user, the
		// button reads "tryagain".
		if (getPregnantApplication().getCurrentUser() != null) {
			mtryBt.setText(getString(R.string.tryagain));
		}
		ActivityManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void findView() {
		super.findView();
		mRememberBt = (Button) findViewById(R.id.remember_bt);
		mSendBt = (Button) findViewById(R.id.send_bt);
		mRegisterBt = (Button) findViewById(R.id.registerbutton);
		mtryBt = (Button) findViewById(R.id.trybutton);
		mMailEt = (EditText) findViewById(R.id.mail_et);
		line1 = findViewById(R.id.line1);
		line1.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		mRegisterBt.setBackgroundColor(getResources().getColor(
				R.color.mothercolor));
	}

	@Override
	public void initListener() {
		super.initListener();
		mRememberBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(ForgetPwActivity.this,
						LoginActivity.class);
				startActivity(lIntent);
				finish();
			}
		});

		mSendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows the cannotnull toast, and no network shows a notification.
				// Only non-empty input with a network starts the reset thread, and whitespace-only
				// text still counts as non-empty.
				if (mMailEt.getText() != null
						&& !mMailEt.getText().toString().equals("")) {
					if (NetworkStatus.getNetWorkStatus(ForgetPwActivity.this) > 0) {
						new PasswrodResetThread(mMailEt.getText().toString())
								.start();
					} else {
						NotificationHelper.showNormalNotify(
								ForgetPwActivity.this,
								getString(R.string.no_network));
					}
				} else {
					ToastHelper.showToast(ForgetPwActivity.this,
							getString(R.string.cannotnull), false);
				}
			}
		});
		mRegisterBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(ForgetPwActivity.this,
						RegisterActivity.class);
				startActivity(lIntent);
				finish();
			}
		});
		mtryBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a current user, every pushed screen is popped before PregnantActivity
				// opens; without one, PerinatalActivity opens. This screen finishes in both cases.
				if (getPregnantApplication().getCurrentUser() != null) {
					Intent lIntent = new Intent();
					lIntent.setClass(ForgetPwActivity.this,
							PregnantActivity.class);
					ActivityManager.getScreenManager().popAllActivity();
					startActivity(lIntent);
				} else {
					startActivity(PerinatalActivity.class);
				}
				finish();
			}
		});
	}

	/**
	 * Its Handler field is created when the thread object is constructed, which happens in the
	 * click handler on the main thread, so the posted result runs on the UI thread.
	 */
	class PasswrodResetThread extends Thread {
		String email;
		/**
		 * Stays -1 until connect returns; only 0 counts as success below.
		 */
		private int result = -1;
		private Handler handler = new Handler();

		public PasswrodResetThread(String email) {
			this.email = email;
		}

		public void run() {
			result = new PasswordReset(email).connect();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (result == 0) {
						finish();
					} else {
						ToastHelper.showToast(ForgetPwActivity.this,
								getString(R.string.forgetpwsendfailed), false);
					}
				}
			});
		}
	}
}
