/*
 * Lets the current user change their password. The OK button checks that both fields are non-empty
 * and that a network is up, then starts a background thread that sends the uid with the old and
 * new passwords. A reply of "0" stores the new password in the local user record and in the
 * application's user, then closes the screen; any other reply, or an exception, shows a failure
 * toast. An eye icon switches both fields between masked and plain text, and button and divider
 * colours follow the stored father flag.
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.ChangePassword;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.ToastHelper;
import com.zennovel.util.UserHelper;

public class ChangePwActivity extends BaseActivity{
	
	private ImageView mShowPwIv;
	private EditText mOldPwEt;
	private EditText mNewPwEt;
	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * Taken from the application in onCreate. On success the thread changes this same object and
	 * hands it back to the application.
	 */
	private User mUser;
	private View line1;
	private View line2;
	private View line3;
	private boolean isPwVisible;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.changepwactivity);
		// changeColor reads mOkButton and line1–3, so it must run after those views have been
		// looked up in findView.
		mUser=getPregnantApplication().getCurrentUser();
		changeColor();
	}
	
	@Override
	public void findView()
	{
		super.findView();
		mCancelButton=(Button)findViewById(R.id.cancel_bt);
		mOkButton=(Button)findViewById(R.id.ok_bt);
		mOldPwEt=(EditText)findViewById(R.id.oldpw_et);
		mNewPwEt=(EditText)findViewById(R.id.newpw_et);
		mShowPwIv=(ImageView)findViewById(R.id.showpw_iv);
		line1=findViewById(R.id.line1);
		line2=findViewById(R.id.line2);
		line3=findViewById(R.id.line3);
	}
	
	@Override
	public void initListener() 
	{
		super.initListener();
		mCancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mOkButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only null or empty text is rejected. A field holding just spaces passes and is
				// sent as typed.
				if(mOldPwEt.getText()==null||mOldPwEt.getText().toString().equals("")||mNewPwEt.getText()==null||mNewPwEt.getText().toString().equals("")){
					ToastHelper.showToast(ChangePwActivity.this, getString(R.string.cannotnull), false);
				}else{
					// When the status is 0 or lower, no request is made and nothing is shown.
					if(NetworkStatus.getNetWorkStatus(ChangePwActivity.this)>0){
						// The field texts are captured here, so edits made while the request runs
						// are not sent.
						new ChangePasswordThread(mUser, mOldPwEt.getText().toString(), mNewPwEt.getText().toString()).start();	
					}	
				}
			}
		});
		
		mShowPwIv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// isPwVisible is true while the passwords are visible and starts false (masked). Each
				// tap switches both fields together.
				if(isPwVisible){
					isPwVisible=false;
					// Masking combines the text class with the password variation.
					mOldPwEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if(mOldPwEt.getText()!=null&&!mOldPwEt.getText().toString().equals("")){
						// Puts the cursor back at the end of any existing text after the input
						// type changes.
						mOldPwEt.setSelection(mOldPwEt.getText().length());
					}
					mNewPwEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if(mNewPwEt.getText()!=null&&!mNewPwEt.getText().toString().equals("")){
						mNewPwEt.setSelection(mNewPwEt.getText().length());
					}
					mShowPwIv.setImageResource(R.drawable.normalpairmail);
				}else{
					isPwVisible=true;
					// The plain-text state sets only the visible-password variation.
					mOldPwEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if(mOldPwEt.getText()!=null&&!mOldPwEt.getText().toString().equals("")){
						mOldPwEt.setSelection(mOldPwEt.getText().length());
					}
					mNewPwEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if(mNewPwEt.getText()!=null&&!mNewPwEt.getText().toString().equals("")){
						mNewPwEt.setSelection(mNewPwEt.getText().length());
					}
					// The visible-state icon is tinted by role; the masked state always uses the
					// same normal icon.
					if(LightDBHelper.getIsFather(ChangePwActivity.this)){
						mShowPwIv.setImageResource(R.drawable.f_pairmail);
					}else{
						mShowPwIv.setImageResource(R.drawable.m_pairmail);
					}
				}
			}
		});
	}
	
	/**
	 * Runs the password request off the main thread and reports the outcome back through a
	 * Handler.
	 */
	class ChangePasswordThread extends Thread{
		private String result;
		/**
		 * Created when the thread object is built in the click handler on the UI thread, so the
		 * posted Runnable runs on the UI thread.
		 */
		private Handler handler=new Handler();
		private User user;
		private String newPassword;
		private String password;
		
		public ChangePasswordThread(User user,String password,String newPassword){
			this.user=user;
			this.newPassword=newPassword;
			this.password=password;
		}
		
		public void run(){
			try{
				// If connect throws, result stays null and the failure toast is shown.
				result=new ChangePassword(user.getUid(),password,newPassword).connect();
			}catch(Exception e){
				LogFile.SaveExceptionLog(e);
			}
			
			handler.post(new Runnable()
			{

				@Override
				public void run() {
					if(result!=null){
						// Only the exact reply "0" counts as success. For example, "1" or an empty
						// string both lead to the failure toast.
						if(result.equals("0")){
							// The local database is updated before the application's user, and the
							// screen closes only after both are done.
							user.setPassword(newPassword);
							UserHelper.updateUser(ChangePwActivity.this, user);
							getPregnantApplication().setUser(user);
							finish();
						}else{
							ToastHelper.showToast(ChangePwActivity.this, getString(R.string.pwupdatefailed), false);
						}
					}else{
						ToastHelper.showToast(ChangePwActivity.this, getString(R.string.pwupdatefailed), false);
					}
				}
			});
		}
	}

	/**
	 * Chooses the father or mother button drawable, text colour and divider colour from the stored
	 * flag.
	 */
	private void changeColor(){
		if(LightDBHelper.getIsFather(this)){
			mOkButton.setBackgroundResource(R.drawable.fatherbt_bg);
			mOkButton.setTextColor(ColorHelper.getColorStateList(ChangePwActivity.this, R.color.father_btcolor));
			line1.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			line2.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			line3.setBackgroundColor(getResources().getColor(R.color.fathercolor));
		}else{
			mOkButton.setBackgroundResource(R.drawable.motherbt_bg);
			mOkButton.setTextColor(ColorHelper.getColorStateList(ChangePwActivity.this, R.color.mother_btcolor));
			line1.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			line2.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			line3.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		}
	}
}
