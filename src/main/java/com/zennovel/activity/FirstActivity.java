/*
 * Start screen for someone without a session, offering register, log in, or trying the app without
 * an account (PerinatalActivity).
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.util.ActivityManager;

public class FirstActivity extends BaseActivity {

	private Button mRegisterButton;
	private Button mLoginButton;
	private Button mTryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.firstactivity);
		// closed with the others by popAllActivity when the main screen opens
		ActivityManager.getScreenManager().pushActivity(this);

	}

	@Override
	public void findView() {
		super.findView();
		mRegisterButton = (Button) findViewById(R.id.registerbutton);
		mLoginButton = (Button) findViewById(R.id.loginbutton);
		mTryButton = (Button) findViewById(R.id.trybutton);
	}

	@Override
	public void initListener() {
		super.initListener();
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The BaseActivity helper is given only the target class, and this screen is not
				// finished, so it stays under the new one.
				startActivity(RegisterActivity.class);
			}
		});
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
			}
		});
		mTryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(PerinatalActivity.class);
			}
		});
	}
	

}
