/*
 * Shows an incoming pair request: it plays an alert sound and fills in the requester's name, email
 * and a default avatar from the "user" intent extra. It then downloads the requester's real avatar
 * on a background thread. Accepting stops the sound and, when the network status is positive,
 * starts AcceptPairThread; otherwise the click only stops the sound. That thread sends the accept
 * call off the main thread and posts the outcome back to update both users, the stored pair status
 * and a notification before closing. Refusing only stops the sound and closes. mMediaPlayer is
 * shared by both buttons and onDestroy; each release nulls it so later paths skip it.
 */
package com.zennovel.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.AcceptPair;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.UserDTO;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.MediaPlayerHelper;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.UserHelper;

public class ReceivePairActivity extends BaseActivity
{
	private TextView mailTv;
	private TextView usernameTv;
	private TextView titleTv;
	private Button mRefuseButton;
	private Button mSurePairButton;
	private ImageView avatarIv;
	private RelativeLayout bottomLayout;
	/**
	 * The signed-in user from the application; its uid and token authorise the accept call, and it
	 * receives the new fid on success.
	 */
	private User mUser;
	/**
	 * The requester, set only when the intent carries a "user" extra.
	 */
	private User mPairMeUser;
	
	private MediaPlayer mMediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.receivepairactivity);	

		mRefuseButton = (Button)findViewById(R.id.refusepair_bt);
		mSurePairButton = (Button)findViewById(R.id.surepair_bt);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		avatarIv = (ImageView)findViewById(R.id.avatar_iv);
		usernameTv  = (TextView)findViewById(R.id.username_tv);
		mailTv  = (TextView)findViewById(R.id.mail_tv);
		titleTv  = (TextView)findViewById(R.id.title_tv);
		
		//播放提示音乐
		mMediaPlayer = MediaPlayerHelper.playAlarmMusic(this);
		// Read once here; the accept listener reads it at click time and the posted success block
		// updates it.
		mUser = getPregnantApplication().getCurrentUser();
		
		mSurePairButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The sound is stopped before the network check, so it ends even when no request
				// is sent.
				if(mMediaPlayer!=null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				if(NetworkStatus.getNetWorkStatus(ReceivePairActivity.this)>0)
				{
					// mPairMeUser is passed as it stands at click time.
					new AcceptPairThread(mUser.getUid(), mUser.getToken(), mPairMeUser).start();
				}
			}
		});
		
		mRefuseButton.setOnClickListener(new View.OnClickListener()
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
				ReceivePairActivity.this.finish();
			}
		});
		
		// Must run after the views above are found, because it styles titleTv and both buttons.
		changeColor();
		
		if(getIntent()!=null&&getIntent().getParcelableExtra("user")!=null)
		{
			mPairMeUser = getIntent().getParcelableExtra("user");
			usernameTv.setText(mPairMeUser.getNickname());
			mailTv.setText(mPairMeUser.getEmail());
			// MOTHER gets mdefaultavatar and any other sex gets fdefaultavatar; the image is
			// replaced if the download succeeds.
			if (mPairMeUser.getSex()==GobalConstants.Sex.MOTHER)
			{
				avatarIv.setImageResource(R.drawable.mdefaultavatar);
			}else{
				avatarIv.setImageResource(R.drawable.fdefaultavatar);
			}
			
			new AvatarGethread(mPairMeUser).start();
		}
	}
	
	@Override
	public void findView()
	{
		super.findView();
	}
	
	
	/**
	 * 设置界面颜色
	 */
	private void changeColor()
	{
		
		// The colours follow the local father flag, not the requester's sex.
		if(LightDBHelper.getIsFather(this))
		{		
			titleTv.setTextColor(this.getResources().getColor(R.color.fathercolor));
			mSurePairButton.setBackgroundResource(R.drawable.fdialogbt_bg);
			mRefuseButton.setBackgroundResource(R.drawable.fdialogbt_bg);
			
		}
		else
		{
			titleTv.setTextColor(this.getResources().getColor(R.color.mothercolor));
			mSurePairButton.setBackgroundResource(R.drawable.mdialogbt_bg);
			mRefuseButton.setBackgroundResource(R.drawable.mdialogbt_bg);

		}
	}


	@Override
	public void initListener()
	{
		super.initListener();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Back or the system closed the screen before an answer: the alert stops with it.
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Its handler is created with the thread object on the main thread, so the posted block runs
	 * there and may touch avatarIv.
	 */
	class AvatarGethread extends Thread
	{
		private String avatarLocalPath = null;
		private String avatarPath;
		private User user;
		private Handler handler = new Handler();
		
		public AvatarGethread(User user)
		{
			this.avatarPath = user.getProfileImage();
			this.user = user;
		}
		
		@Override
		public void run()
		{
			try
			{
				// On success the user's profile image becomes the local path and is saved; an
				// exception is logged and the post below still runs.
				avatarLocalPath = FileHelper.downloadAvatar(avatarPath);
				if(avatarLocalPath!=null)
				{
					user.setProfileImage(avatarLocalPath);
					UserHelper.updateUser(ReceivePairActivity.this, user);
				}
			}
			catch(Exception e)
			{
				LogFile.SaveExceptionLog(e);
			}

			// The post happens whether or not the download worked, so the broadcast is always
			// sent.
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{ 
					if(avatarLocalPath!=null&&!avatarLocalPath.equals(""))
					{
						avatarIv.setImageBitmap(BitmapFactory.decodeFile(avatarLocalPath));
						
					}
					// The broadcast carries the user with the local path if the download
					// succeeded, else the original profile image value.
					Intent intent = new Intent("pairdetail");
					intent.putExtra("user", user);
					intent.putExtra("operate", "receivepair");
					sendBroadcast(intent);

				}
			});
			
		}
	}
	
	
	/**
	 * Its constructor runs on the main thread, so the "pairing" notification appears at once and
	 * the handler posts back to that thread.
	 */
	class AcceptPairThread extends Thread
	{
		private UserDTO userDTO = null;
		private long uid;
		private String token;
		private User pairMeUser;
		
		private Handler handler = new Handler();
		
		public AcceptPairThread(long uid, String token, User pairMeUser)
		{
			this.uid = uid;
			this.token = token;
			this.pairMeUser = pairMeUser;
			NotificationHelper.showPairingNotify(ReceivePairActivity.this, getString(R.string.ingpair));
		}
		
		@Override
		public void run()
		{
			// A null result is treated as a failed pairing.
			userDTO = new AcceptPair(uid,token,pairMeUser.getUid()).connect();
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// On success: the requester is marked PAIRED with the new fid and saved. The
					// current user gets the same fid, and the perinatal value only on a father
					// device; it is then saved and set on the application. Pending pairing users
					// are deleted, the pair status is stored and broadcast with the requester's
					// email, and the success notice is shown.
					if(userDTO!=null)
					{
						pairMeUser.setSelf(GobalConstants.IsSelf.PAIRED);
						pairMeUser.setFid(userDTO.getFid());
						UserHelper.updateUser(ReceivePairActivity.this, pairMeUser);
						mUser.setFid(userDTO.getFid());
						if(LightDBHelper.getIsFather(ReceivePairActivity.this))
						{
							mUser.setPerinatal(userDTO.getPerinatal());
						}
						UserHelper.updateUser(ReceivePairActivity.this, mUser);
						getPregnantApplication().setUser(mUser);
						UserHelper.deleteAllPairingUser(ReceivePairActivity.this);
						//设置配对状态
						LightDBHelper.setPairStatus(ReceivePairActivity.this, GobalConstants.PairStatus.PAIRED);
						//发送改变配对状态的广播
						BroadCastHelper.sendChangePairStatusBroadcast(ReceivePairActivity.this, pairMeUser.getEmail());
						
						NotificationHelper.showPairingNotify(ReceivePairActivity.this, ReceivePairActivity.this.getString(R.string.pairedsuccess));
					}else
					{
						NotificationHelper.showPairingNotify(ReceivePairActivity.this, ReceivePairActivity.this.getString(R.string.failedtopair));
					}
					// The screen closes after both success and failure.
					ReceivePairActivity.this.finish();
				}
			});
		}
	
	}
}
