/*
 * Runs the login screen and, on success, replaces the locally stored users with the ones the
 * server returns. The login button checks the network and that the email is not empty. It then
 * shows a spinning dialog and starts LoginThread, which calls Login.connect off the UI thread,
 * parses the result into UserDTO objects and rewrites the local user records. LoginThread posts
 * the outcome back to the UI, and GoneThread waits about a second before either opening
 * PregnantActivity or just closing the dialog. The dialog, its image view and its text view are
 * shared fields set by showLoadDialog, so it must run before either thread.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.Login;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.ResultDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.service.PregnantService;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.ToastHelper;
import com.zennovel.util.UserHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 登录界面
 * 
 */

public class LoginActivity extends BaseActivity {
	/**
	 * 界面组件
	 */
	private Dialog mDialg;
	private Button mForgetButton;
	private Button mLoginButton;
	private Button mRegisterButton;
	private Button mTryButton;
	private EditText mMailEditText;
	private EditText mPasswordEditText;
	private ImageView mLoadIv;
	private TextView mLoadTv;
	private View line1;
	private View line2;
	private TextView mTitleTv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.loginactivity);
		// An existing current user changes the try button's label, and its click handler then goes
		// back to PregnantActivity instead of opening PerinatalActivity.
		if (getPregnantApplication().getCurrentUser() != null) {
			mTryButton.setText(getString(R.string.tryagain));
		}
		// Registers this screen on the screen manager's stack, so popAllActivity calls elsewhere
		// can close it along with the others.
		ActivityManager.getScreenManager().pushActivity(this);
	}

	/**
	 * find组件
	 */
	public void findView() {
		super.findView();
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		mForgetButton = (Button) findViewById(R.id.forget_bt);
		mLoginButton = (Button) findViewById(R.id.login_bt);
		mMailEditText = (EditText) findViewById(R.id.mail_et);
		mPasswordEditText = (EditText) findViewById(R.id.password_et);
		mRegisterButton = (Button) findViewById(R.id.registerbutton);
		mTryButton = (Button) findViewById(R.id.trybutton);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		line1.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		line2.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		mRegisterButton.setBackgroundColor(getResources().getColor(
				R.color.mothercolor));
		
	}

	/**
	 * 判断是从孕期动态点击过来的，还是其他的
	 */
	public void initData() {
		super.initData();
		if(getIntent() != null){
		// A missing extra reads as 0, and only the NOREGISTER value makes the title visible.
		if(getIntent().getByteExtra("fromwhere", (byte) 0) == GobalConstants.FromWhere.NOREGISTER){
			mTitleTv.setVisibility(View.VISIBLE);
		}
    	}
	}
	/**
	 * 监听事件
	 */
	public void initListener() {
		super.initListener();
		mForgetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(ForgetPwActivity.class);
			}
		});
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Any status below 1 counts as no network, and nothing is sent.
				if (NetworkStatus.getNetWorkStatus(LoginActivity.this) < 1) {
					ToastHelper.showToast(LoginActivity.this,
							getString(R.string.no_network),
							false);
					return;
				}
				// Only the email is checked here, so an empty password still goes through to the
				// server.
				if(mMailEditText.getText()==null||mMailEditText.getText().toString().equals("")){
					ToastHelper.showToast(LoginActivity.this,
							getString(R.string.cannotnull),
							false);
					return;
				}
				// The dialog must exist before the thread starts, because both threads read
				// mDialg, mLoadIv and mLoadTv.
				showLoadDialog();
				new LoginThread(mMailEditText.getText().toString(),
						mPasswordEditText.getText().toString()).start();
			}
		});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(RegisterActivity.class);
			}
		});
		mTryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (getPregnantApplication().getCurrentUser() != null) {
					Intent lIntent = new Intent();
					lIntent.setClass(LoginActivity.this,
							PregnantActivity.class);
					// Clears the screen stack before starting PregnantActivity, and this screen is
					// finished as well.
					ActivityManager.getScreenManager().popAllActivity();
					startActivity(lIntent);
					LoginActivity.this.finish();
				} else {
					startActivity(PerinatalActivity.class);
				}
			}
		});
	}

	/**
	 * 显示登录情况的dialog
	 */
	private void showLoadDialog() {
		// A new dialog is built for every login attempt and replaces the previous reference.
		mDialg = new Dialog(LoginActivity.this, R.style.dialognotitle);
		View view = LayoutInflater.from(LoginActivity.this).inflate(
				R.layout.loaddialog, null);
		mLoadTv = (TextView) view.findViewById(R.id.textview);
		mLoadIv = (ImageView) view.findViewById(R.id.imageview);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layout);
		Animation lRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		lRotateAnimation.setInterpolator(new LinearInterpolator());
		mLoadIv.startAnimation(lRotateAnimation);
		mDialg.setContentView(view);
		mDialg.show();
	}

	/**
	 * Holds the result message on screen for about one second, then acts on the result on the UI
	 * thread.
	 */
	class GoneThread extends Thread {
		/**
		 * The Handler binds to the looper of the thread that builds it. GoneThread is only built
		 * inside a runnable posted to the main thread, so its posts run on the UI thread.
		 */
		private Handler handler = new Handler();
		private boolean result;

		public GoneThread(boolean result) {
			this.result = result;
		}

		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(new Runnable() {

				public void run() {
					// On success the service is stopped and the stack cleared before
					// PregnantActivity opens. On failure only the dialog closes, so the user can
					// try again.
					if (result == true) {
						// 登录成功跳到孕期动态界面
						Intent intent = new Intent(LoginActivity.this,
								PregnantService.class);
						stopService(intent);
						Intent lIntent = new Intent();
						lIntent.setClass(LoginActivity.this,
								PregnantActivity.class);
						ActivityManager.getScreenManager().popAllActivity();
						startActivity(lIntent);
					}
					mDialg.cancel();
				}
			});
		}
	}

	class LoginThread extends Thread {
		/**
		 * Built in the click handler on the UI thread, so the result runnable below updates views
		 * safely.
		 */
		private Handler handler = new Handler();
		private String email;
		private String password;
		private String code;
		private List<UserDTO> userDTOList = null;
		private ResultDTO resultDTO;
		List<User> userList = null;

		public LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
			// The inputs stay disabled for the whole request and are re-enabled in the posted
			// runnable whatever the outcome, which blocks a second overlapping login.
			mForgetButton.setEnabled(false);
			mLoginButton.setEnabled(false);
			mMailEditText.setEnabled(false);
			mPasswordEditText.setEnabled(false);
		}

		public void run() {
			// A null result leaves userDTOList null, which leads to the failure branch below.
			resultDTO = new Login(email, password).connect();
			if (resultDTO != null) {
				Gson gson = GsonFactory.getGsonInstance();
				Type type = new TypeToken<List<UserDTO>>() {
				}.getType();
				userDTOList = gson.fromJson(resultDTO.getResult(), type);
				code = resultDTO.getCode();
			}
			// 登录后删除本地用户信息，再根据返回的结果添加
			if (userDTOList != null && userDTOList.size() > 0) {
				UserHelper.deleteMeUser(LoginActivity.this);
				userList = DtoToObject.transferUserList(userDTOList,
						LoginActivity.this);
				for (User us : userList) {
					// The user whose email matches the typed email becomes SELF and the rest
					// become PAIRED.
					if (us.getEmail()
							.equals(mMailEditText.getText().toString())) {
						// 为true表示当前登录的是这个人
						if (us.getSex() == 0) {
							us.setSex(GobalConstants.Sex.MOTHER);
						}
						if (us.getPerinatal() == null
								|| us.getPerinatal().equals("")) {
							// Perinatal为空时默认为280天后
							long temp = new Date().getTime()
									+ 24192000L * 1000;
							String perinatal = DateHelper.getTextByDate(
									new Date(temp), "yyyy-MM-dd");
							us.setPerinatal(perinatal);
						}
						us.setSelf(GobalConstants.IsSelf.SELF);
						us.setPassword(password);
						getPregnantApplication().setUser(us);
						// the father flag follows the role of who logs in
						LightDBHelper.setIsFather(LoginActivity.this, us.getSex() == GobalConstants.Sex.FATHER);
					} else {
						us.setSelf(GobalConstants.IsSelf.PAIRED);
					}
					// Every returned user, SELF or PAIRED, is saved locally.
					UserHelper.addUser(LoginActivity.this, us);
				}
				// Pair status is set only when exactly two users come back; any other count leaves
				// it unchanged.
				if (userDTOList.size() == 2) {
					LightDBHelper.setPairStatus(LoginActivity.this, GobalConstants.PairStatus.PAIRED);
				}
			}
			handler.post(new Runnable() {

				public void run() {
					// Success is judged by a non-empty user list, not by the result code.
					if (userDTOList != null && userDTOList.size() > 0) {
						mLoadIv.clearAnimation();
						mLoadIv.setImageResource(R.drawable.m_loadok);
						mLoadTv.setText(getString(R.string.loginsuccess));
						new GoneThread(true).start();
					} else {
						mLoadIv.clearAnimation();
						mLoadIv.setImageResource(R.drawable.m_loadfailed);
						if (code != null) {
							// Only code -1006 gets its own message; any other code, or none, shows
							// the generic failure text.
							if (code.equals("-1006")) {
								mLoadTv.setText(getString(R.string.error1006));
							} else {
								mLoadTv.setText(getString(R.string.loginfailed));
							}
						} else {
							mLoadTv.setText(getString(R.string.loginfailed));
						}
						new GoneThread(false).start();
					}
					mForgetButton.setEnabled(true);
					mLoginButton.setEnabled(true);
					mMailEditText.setEnabled(true);
					mPasswordEditText.setEnabled(true);
				}
			});
		}
	}


}
