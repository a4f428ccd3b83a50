/*
 * Registers a new account. The click checks the network and that email, nickname and password are
 * non-empty, then shows a spinning load dialog and starts RegistUserThread. That thread sends the
 * request off the main thread, parses the result JSON into a UserDTO and converts it to a User.
 * The outcome is posted to the main thread, where the dialog shows success or failure. GoneThread
 * then waits one second, opens PerinatalActivity with the user only on success, and cancels the
 * dialog. The register button is unclickable from thread creation until the result arrives, so a
 * second request cannot start while one is pending.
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
import com.zennovel.appinterface.RegistUser;
import com.zennovel.data.User;
import com.zennovel.dto.ResultDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.ToastHelper;

import java.lang.reflect.Type;

public class RegisterActivity extends BaseActivity
{
	private EditText mailEditText;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button mRegisterButton;
	private Dialog mDialg;
	private TextView mLoadTv;
	private ImageView mLoadIv;
	private View line1;
	private View line2;
	private View line3;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.registeractivity);
		
		// Adds this screen to ActivityManager's screen stack.
		ActivityManager.getScreenManager().pushActivity(RegisterActivity.this);
	}
	
	@Override
	public void findView()
	{
		super.findView();
		
		mRegisterButton = (Button) findViewById(R.id.registerbutton);
		mailEditText = (EditText)findViewById(R.id.mail_et);
		usernameEditText = (EditText)findViewById(R.id.username_et);
		passwordEditText = (EditText)findViewById(R.id.password_et);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		
		// The underlines always take the mother colour; no father check is made here.
		line1.setBackgroundColor(this.getResources().getColor(R.color.mothercolor));
		line2.setBackgroundColor(this.getResources().getColor(R.color.mothercolor));
		line3.setBackgroundColor(this.getResources().getColor(R.color.mothercolor));
		
	}

	@Override
	public void initListener() {
		super.initListener();
		
		mRegisterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A status below 1 means no network: a notification is shown and the field checks
				// are skipped.
				if(NetworkStatus.getNetWorkStatus(RegisterActivity.this)<1)
				{
					NotificationHelper.showNormalNotify(RegisterActivity.this, getString(R.string.no_network));
					return;
				}
				// If any of the three fields is empty, only a toast is shown and no request is
				// sent.
				if(mailEditText.getText()==null||mailEditText.getText().toString().equals("")||usernameEditText.getText()==null||
						usernameEditText.getText().toString().equals("")||passwordEditText.getText()==null||passwordEditText.getText().toString().equals(""))
				{
					ToastHelper.showToast(RegisterActivity.this, getString(R.string.cannotnull), false);
					
				}
				else
				{
					// The dialog must exist before the thread starts, because the posted result
					// writes to mLoadIv and mLoadTv.
					showLoadDialog();
					new RegistUserThread(mailEditText.getText().toString(), passwordEditText.getText().toString(), 
							usernameEditText.getText().toString()).start();
				}
			}
		});
	}
	
	class RegistUserThread extends Thread
	{
		private String email;
		private String password;
		private String nickname;
		/**
		 * Null when the request fails, in which case user and code stay null.
		 */
		private ResultDTO resultDTO;
		private UserDTO userDTO = null;
		private String code;
		/**
		 * Stays null unless the result parsed into a UserDTO; the posted block treats null as
		 * failure.
		 */
		User user = null;
		
		/**
		 * Bound to the main thread, because the thread object is built in the click listener.
		 */
		private Handler handler = new Handler(); 
		
		public RegistUserThread(String email, String password, String nickname)
		{
			this.email = email;
			this.password = password;
			this.nickname = nickname;
			//将注册按钮置为不可用状态
			mRegisterButton.setClickable(false);
			mRegisterButton.setSelected(true);
		}
		
		@Override
		public void run()
		{
			resultDTO = new RegistUser(email,password,nickname).connect();
			if(resultDTO!=null)
			{
				Gson gson = GsonFactory.getGsonInstance();
			    Type type = new TypeToken<UserDTO>() {}.getType();
				// The result string is parsed as a UserDTO through a TypeToken.
				userDTO = gson.fromJson(resultDTO.getResult(), type);
				code = resultDTO.getCode();
				if(userDTO!=null)
				{
				    user = DtoToObject.transferUser(userDTO,RegisterActivity.this);
				    user.setSelf(GobalConstants.IsSelf.SELF);
				    // The typed password is stored on the User that is passed to the next screen.
				    user.setPassword(password);
				}
					
			   
			}
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(user!=null)
					{
						// code is set whenever user is non-null, since both come from a non-null
						// resultDTO. Only "0" counts as success; any other code with a parsed user
						// is still shown as a failure.
						if(code.equals("0"))
						{

							mLoadIv.clearAnimation();
							mLoadIv.setImageResource(R.drawable.m_loadok);
							mLoadTv.setText(getString(R.string.registersuccess));
							new GoneThread(user,true).start();
						}
						else
						{
							mLoadIv.clearAnimation();
							mLoadIv.setImageResource(R.drawable.m_loadfailed);
							mLoadTv.setText(getString(R.string.registerfailed));
							new GoneThread(user,false).start();
						}
					}
					else
					{
						mLoadIv.clearAnimation();
						mLoadIv.setImageResource(R.drawable.m_loadfailed);
						mLoadTv.setText(getString(R.string.registerfailed));
						new GoneThread(user,false).start();
					}
					//设置注册按钮为可用
					mRegisterButton.setClickable(true);
					mRegisterButton.setSelected(false);
				}
			});
			
		}

	}
	
	/**
	 * 显示加载动画
	 */
	private void showLoadDialog()
	{
		// Each call builds a new dialog and replaces mDialg, mLoadTv and mLoadIv.
		mDialg = new Dialog(this, R.style.dialognotitle);
		View lView = LayoutInflater.from(this).inflate(R.layout.loaddialog, null);
		mLoadTv = (TextView)lView.findViewById(R.id.textview);
		mLoadTv.setText(getString(R.string.registering));
		mLoadIv = (ImageView)lView.findViewById(R.id.imageview);
		RelativeLayout lRelative = (RelativeLayout)lView.findViewById(R.id.layout);
		Animation lRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);  
		// The linear interpolator keeps the spinner at constant speed.
		lRotateAnimation.setInterpolator(new LinearInterpolator());
		mLoadIv.startAnimation(lRotateAnimation);
		mDialg.setContentView(lView);
		mDialg.show();
	}

	/**
	 * Keeps the success or failure message visible for one second before acting on it.
	 */
	class GoneThread extends Thread
	{
	        User user;
	        private Handler handler = new Handler();
	        private boolean result;
	   
	        public GoneThread(User user, boolean result)
	        {
	                this.result = result;
	                this.user = user;
	        }
	   
	        @Override
	        public void run()
	        {
	                try
	                {
	                        Thread.sleep(1000);
	                }
	                catch (InterruptedException e)
	                {
	                        // An interrupted sleep is only printed; the post still happens, just
	                        // sooner.
	                        e.printStackTrace();
	                }
	   
	                handler.post(new Runnable()
	                {
	                        @Override
	                        public void run()
	                        {       	
	                                // On failure no screen opens, so the user stays on the form
	                                // with their input.
	                                if(result)
	                                {
	                                	
	                                	Intent lIntent = new Intent();
		                                lIntent.setClass(RegisterActivity.this, PerinatalActivity.class);
		                                //传递当前的User到下一个页面
		                                lIntent.putExtra("user", user);
		                                RegisterActivity.this.startActivity(lIntent);
	                                }
	                                // The dialog is cancelled in both cases, after the next screen
	                                // has been started on success.
	                                mDialg.cancel();
	                                
	                        }
	                });
	   
	        }
	}
}
