/*
 * Runs the screen for pairing the current user with another account, which is found by email. If
 * the stored pair status is PAIRED, it shows the partner's details and a cancel button. Otherwise
 * it shows a search form with email completion, then a confirm view for the user that was found.
 * Each network call runs on its own Thread subclass, built on the UI thread, whose Handler posts
 * the result back there to update views and the loading dialog. The search result is kept in
 * mOtherUserDTO, which the pair button reads later. A successful pair or cancel writes the new
 * status, finishes the activity and broadcasts the change.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.AutoAdapter;
import com.zennovel.appinterface.CancelPair;
import com.zennovel.appinterface.GetUser;
import com.zennovel.appinterface.Pairing;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.ResultDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.ToastHelper;
import com.zennovel.util.UserHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PairActivity extends BaseActivity {

	/**
	 * When false, the next afterTextChanged skips rebuilding the suggestions, because that text
	 * was set from a suggestion click rather than typed; the skipped call sets it back to true.
	 */
	private boolean needChange = true;
	private TextView mTitleTv;

	// 配对界面上控件
	private LinearLayout mPairLayout;
	private TextView mUserNameTv;
	private ImageView mAvatarIv;
	private TextView mMailTv;
	private Button mSurePairButton;
	private Button mReInputButton;

	// 搜索界面控件
	private LinearLayout mSerarchLayout;
	private EditText mEditText;
	private Button mSureSearchButton;
	private ListView mAutoListView;
	private View line1;
	private View line2;

	// 自动补全
	private List<String> mStrList;
	private AutoAdapter mAutoAdapter;

	// dialog
	private Dialog mDialog;
	private TextView mLoadTv;
	private ImageView mLoadIv;

	// 已配对界面
	private LinearLayout mPairedLayout;
	private TextView mPairedUserNameTv;
	private ImageView mPairedAvatarIv;
	private TextView mPairedMailTv;
	private Button mCancelPairButton;

	/**
	 * The current user; its uid and token are sent with every pairing and cancel request.
	 */
	private User mUser;
	private User mOtherUser;
	/**
	 * The last decoded search result; the pair button builds the stored partner row from it.
	 */
	private UserDTO mOtherUserDTO;
	/**
	 * Assigned only in the already-paired branch of findView; the cancel listener and the avatar
	 * thread read it.
	 */
	private User mPairedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.pairactivity);
	}

	@Override
	public void findView() {
		super.findView();
		mUserNameTv = (TextView) findViewById(R.id.username_tv);
		mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
		mMailTv = (TextView) findViewById(R.id.mail_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mPairLayout = (LinearLayout) findViewById(R.id.pairlayout);
		mPairedUserNameTv = (TextView) findViewById(R.id.pairedusername_tv);
		mPairedAvatarIv = (ImageView) findViewById(R.id.pairedavatar_iv);
		mPairedMailTv = (TextView) findViewById(R.id.pairedmail_tv);
		mPairedLayout = (LinearLayout) findViewById(R.id.pairedlayout);
		mCancelPairButton = (Button) findViewById(R.id.cancelpair_bt);
		mSerarchLayout = (LinearLayout) findViewById(R.id.searchlayout);
		mEditText = (EditText) findViewById(R.id.search_et);
		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		mSureSearchButton = (Button) findViewById(R.id.suresearch_bt);
		mSurePairButton = (Button) findViewById(R.id.surepair_bt);
		mReInputButton = (Button) findViewById(R.id.reinput_bt);

		// 初始化自动补全所需变量值
		mStrList = new ArrayList<String>();
		mAutoAdapter = new AutoAdapter(mStrList, this);
		mAutoListView.setAdapter(mAutoAdapter);
		// A transparent cache colour hint keeps the list from drawing a solid background while it
		// scrolls.
		mAutoListView.setCacheColorHint(0);

		changeColor();

		mUser = getPregnantApplication().getCurrentUser();

		// In the paired state only the paired layout is visible, and the search and confirm
		// layouts are hidden.
		if (LightDBHelper.getPairStauts(this) == GobalConstants.PairStatus.PAIRED) {
			mSerarchLayout.setVisibility(View.GONE);
			mPairLayout.setVisibility(View.GONE);
			mPairedLayout.setVisibility(View.VISIBLE);

			mPairedUser = UserHelper.getPairedUser(PairActivity.this);
			mPairedUserNameTv.setText(mPairedUser.getNickname());
			mPairedMailTv.setText(mPairedUser.getEmail());

			// The avatar is decoded from disk only when the path is non-empty and names an
			// existing file; otherwise a default chosen by sex is shown first.
			if (mPairedUser.getProfileImage() != null
					&& !mPairedUser.getProfileImage().equals("")
					&& new File(mPairedUser.getProfileImage()).isFile()) {
				mPairedAvatarIv.setImageBitmap(BitmapFactory
						.decodeFile(mPairedUser.getProfileImage()));
			} else {
				if (mPairedUser.getSex() == GobalConstants.Sex.FATHER) {
					mPairedAvatarIv.setImageResource(R.drawable.fdefaultavatar);
				} else {
					mPairedAvatarIv.setImageResource(R.drawable.mdefaultavatar);
				}
				// A non-empty path that is not a local file is treated as remote and fetched in
				// the background; the default stays if the download fails.
				if (mPairedUser.getProfileImage() != null
						&& !mPairedUser.getProfileImage().equals("")) {
					new PairedUserAvatarGethread(mPairedUser.getProfileImage())
							.start();
				}
			}
		}
	}

	/**
	 * 改变颜色
	 */
	private void changeColor() {
		// The edit field's text takes the other role's colour, while the lines and buttons take
		// the current role's colour.
		if (LightDBHelper.getIsFather(this)) {
			mEditText.setTextColor(getResources().getColor(
					R.color.mothercolor));
			line2.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			line1.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			mSureSearchButton.setBackgroundResource(R.drawable.f_pairmail);

			mSurePairButton.setTextColor(ColorHelper.getColorStateList(
					PairActivity.this, R.color.father_btcolor));
			mSurePairButton.setBackgroundResource(R.drawable.fatherbt_bg);

		} else {

			mEditText.setTextColor(getResources().getColor(
					R.color.fathercolor));
			line2.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			line1.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			mSureSearchButton.setBackgroundResource(R.drawable.m_pairmail);

			mSurePairButton.setTextColor(ColorHelper.getColorStateList(
					PairActivity.this, R.color.mother_btcolor));
			mSurePairButton.setBackgroundResource(R.drawable.motherbt_bg);

		}
	}

	/**
	 * 显示loading
	 */
	private void showGetUserDialog() {
		// Each call builds a new dialog and replaces mLoadTv and mLoadIv, so errorDialogShow and
		// GoneThread act on the most recent dialog.
		mDialog = new Dialog(this, R.style.dialognotitle);
		View v = LayoutInflater.from(this).inflate(R.layout.loaddialog, null);
		mLoadTv = (TextView) v.findViewById(R.id.textview);
		mLoadIv = (ImageView) v.findViewById(R.id.imageview);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout);

		if (LightDBHelper.getIsFather(this)) {
			layout.setBackgroundResource(R.drawable.f_loadlayoutbg);
			mLoadTv.setTextColor(getResources().getColor(R.color.fathercolor));
		} else {
			layout.setBackgroundResource(R.drawable.m_loadlayoutbg);
			mLoadTv.setTextColor(getResources().getColor(R.color.mothercolor));
		}

		Animation lRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// A linear interpolator keeps the loading icon spinning at a constant speed instead of
		// easing at each turn.
		lRotateAnimation.setInterpolator(new LinearInterpolator());
		mLoadIv.startAnimation(lRotateAnimation);

		mLoadTv.setText(getString(R.string.loadinggetuser));
		mDialog.setContentView(v);
		mDialog.show();
	}

	@Override
	public void initListener() {
		super.initListener();

		mCancelPairButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A network status greater than zero counts as connected; otherwise only a
				// notification is shown and no request starts.
				if (NetworkStatus.getNetWorkStatus(PairActivity.this) > 0) {
					new CancelPairThread(mUser.getUid(), mUser.getToken(),
							mPairedUser.getUid()).start();
				} else {
					NotificationHelper.showNormalNotify(PairActivity.this,
							getString(R.string.no_network));
				}

			}
		});

		mSureSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkStatus.getNetWorkStatus(PairActivity.this) > 0) {
					new GetUserThread(mEditText.getText().toString()).start();
				} else {
					NotificationHelper.showNormalNotify(PairActivity.this,
							getString(R.string.no_network));
				}
			}
		});

		mSurePairButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the button does nothing while the stored status is already PAIRED.
				if (LightDBHelper.getPairStauts(PairActivity.this) != GobalConstants.PairStatus.PAIRED) {
					if (NetworkStatus.getNetWorkStatus(PairActivity.this) > 0) {
						// The stored pairing-other row is deleted before the new one is added, so
						// a partner from an earlier search is replaced rather than added beside
						// it.
						if (mOtherUserDTO != null) { // 将Lover信息存入user表中，并设置self为2
							mOtherUser = DtoToObject.transferUser(mOtherUserDTO,
									PairActivity.this);
							mOtherUser.setSelf(GobalConstants.IsSelf.PAIROTHER);
							UserHelper.deletePairingOtherUser(PairActivity.this);
							UserHelper.addUser(PairActivity.this, mOtherUser);
						}
						// mOtherUser is set either here or by the search callback, which converts
						// the same DTO.
						new PairingThread(mUser.getUid(), mUser.getToken(),
								mOtherUser.getUid()).start();
					}else{
						NotificationHelper.showNormalNotify(PairActivity.this,
								getString(R.string.no_network));
					}
				}
			}
		});

		mReInputButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back to search leaves mOtherUserDTO as it is until a new search decodes
				// another result.
				mSerarchLayout.setVisibility(View.VISIBLE);
				mPairLayout.setVisibility(View.GONE);
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (needChange) {
					mStrList.clear();
					if (s.toString().endsWith("@")) {
						mStrList.add(s.toString() + "163.com");
						mStrList.add(s.toString() + "gmail.com");
						mStrList.add(s.toString() + "qq.com");
						mStrList.add(s.toString() + "yahoo.com");
					}
					mAutoAdapter.notifyDataSetChanged();
					mAutoListView.setVisibility(View.VISIBLE);
				} else {
					// This branch handles the one text change caused by a suggestion click: the
					// flag is restored and the list hidden, so picking a suggestion does not
					// reopen it.
					needChange = true;
					mAutoListView.setVisibility(View.GONE);
				}

			}
		});

		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Set before setText, because setText fires afterTextChanged at once and the flag
				// must already be false then.
				needChange = false;
				mEditText.setText(mStrList.get(position));
				// Puts the cursor at the end of the chosen address.
				mEditText.setSelection(mStrList.get(position).length());
			}
		});
	}

	@Override
	public void initData() {
		super.initData();

		if (getIntent() != null) {
			// A missing extra reads as 0, and only the NOPAIR origin changes the title.
			if (getIntent().getByteExtra("fromwhere", (byte) 0) == GobalConstants.FromWhere.NOPAIR) {
				mTitleTv.setText(getString(R.string.pairsetting_nopair));
			}
		}
	}

	/**
	 * Needs a dialog already shown by showGetUserDialog: it stops the spinner, shows the failure
	 * icon and message, and then GoneThread closes the dialog after about a second.
	 */
	private void errorDialogShow(String exceptionStr) {
		mLoadIv.clearAnimation();
		if (LightDBHelper.getIsFather(PairActivity.this)) {
			mLoadIv.setImageResource(R.drawable.f_loadfailed);
		} else {
			mLoadIv.setImageResource(R.drawable.m_loadfailed);
		}
		mLoadTv.setText(exceptionStr);
		new GoneThread().start();
	}

	/**
	 * The constructor runs on the caller's UI thread, so the search button is disabled and the
	 * dialog is shown before run starts off that thread.
	 */
	class GetUserThread extends Thread {
		private String email;
		private ResultDTO resultDTO;
		/**
		 * Created when the thread object is constructed on the UI thread, so posted runnables run
		 * there and may touch views.
		 */
		private Handler handler = new Handler();
		private String avatarLocalPath = null;

		public GetUserThread(String email) {
			this.email = email;
			mSureSearchButton.setClickable(false);
			showGetUserDialog();
		}

		@Override
		public void run() {
			try {
				resultDTO = new GetUser(email).connect();
				// Code "0" means success, and the result string is parsed as JSON into a UserDTO.
				if (resultDTO.getCode().equals("0")) {
					Gson g = GsonFactory.getGsonInstance();
					Type type = new TypeToken<UserDTO>() {
					}.getType();
					mOtherUserDTO = g.fromJson(resultDTO.getResult(), type);
				}

				if (mOtherUserDTO != null) {
					// The avatar is downloaded only for a user with an image and a zero fid. The
					// DTO's image field is replaced with the local path, so transferUser later
					// stores a file path instead of the remote value.
					if(mOtherUserDTO.getProfileImage()!=null&&mOtherUserDTO.getFid()==0){
						avatarLocalPath = FileHelper
								.downloadAvatar(mOtherUserDTO.getProfileImage());
						mOtherUserDTO.setProfileImage(avatarLocalPath);
					}
				}
			} catch (Exception e) {
				// Any failure is only logged; a null resultDTO then reaches the posted block and
				// is reported there as a failed lookup.
				LogFile.SaveExceptionLog(e);
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (resultDTO != null) {

						if (resultDTO.getCode().equals("0")) {
							// A non-zero fid means the found account is already paired, so an
							// error is shown instead of the confirm view.
							if (mOtherUserDTO != null&&mOtherUserDTO.getFid()!=0) {
								errorDialogShow(getString(R.string.mailpaired));
							} else {
								mDialog.cancel();
								mSerarchLayout.setVisibility(View.GONE);
								mPairLayout.setVisibility(View.VISIBLE);
								mUserNameTv
										.setText(mOtherUserDTO.getNickname());
								mMailTv.setText(mOtherUserDTO.getEmail());
								mOtherUser = DtoToObject.transferUser(
										mOtherUserDTO, PairActivity.this);
								mOtherUser.setSelf(GobalConstants.IsSelf.PAIROTHER);
								
								// With no downloaded file, the avatar falls back to a default
								// picked by sex.
								if(avatarLocalPath!=null){
									mAvatarIv.setImageBitmap(BitmapFactory.decodeFile(avatarLocalPath));
								}else if(mOtherUser.getSex()==GobalConstants.Sex.FATHER){
									mAvatarIv.setImageResource(R.drawable.fdefaultavatar);
								}else{
									mAvatarIv.setImageResource(R.drawable.mdefaultavatar);
								}
							}
						} else if (resultDTO.getCode().equals("-1002")) {
							// Code "-1002" is reported as "user does not exist"; any other
							// non-zero code gets the generic failure message.
							errorDialogShow(getString(R.string.usernamedonotexist));
						} else {
							errorDialogShow(getString(R.string.loadinggetuserfailed));
						}
					} else {
						errorDialogShow(getString(R.string.loadinggetuserfailed));
					}

					// Runs after every outcome, so a failed search still leaves the button usable.
					mSureSearchButton.setClickable(true);
				}
			});
		}

	}

	/**
	 * Sleeps about 1000 ms off the UI thread, then cancels the dialog on the UI thread; if the
	 * sleep is interrupted, the dialog simply closes sooner.
	 */
	class GoneThread extends Thread {
		private Handler handler = new Handler();

		public GoneThread() {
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
					mDialog.cancel();
				}
			});

		}
	}

	/**
	 * Sends the pair request; the pair button is disabled from construction until the posted
	 * result block re-enables it, whatever the outcome.
	 */
	class PairingThread extends Thread {
		private long uid;
		private String token;
		private long pairingUid;
		private ResultDTO resultDTO;
		private Handler handler = new Handler();

		public PairingThread(long uid, String token, long pairingUid) {

			this.uid = uid;
			this.token = token;
			this.pairingUid = pairingUid;
			mSurePairButton.setClickable(false);
		}

		@Override
		public void run() {
			resultDTO = new Pairing(uid, token, pairingUid).connect();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (resultDTO != null) {
						if (resultDTO.getCode().equals("0")) {
							// Checks fid on the search result again when the server reply comes
							// back.
							if (mOtherUserDTO != null	&& mOtherUserDTO.getFid()!=0) {
								// 如果配对的一方编号不为零，表示他已配对
								ToastHelper.showToast(PairActivity.this,getString(R.string.mailpaired),false);
							} else {
								// 将pairstatus设置为1，发送广播，finish此activity
								LightDBHelper.setPairStatus(PairActivity.this, GobalConstants.PairStatus.PAIRING);
								// The status becomes PAIRING, the pending state, not PAIRED.
								// finish() only asks for the activity to close, so the broadcast
								// below can still use this context.
								ToastHelper.showToast(PairActivity.this,
										getString(R.string.paringsended), true);
								PairActivity.this.finish();
								BroadCastHelper.sendChangePairStatusBroadcast(PairActivity.this);
							}
						} else {
							ToastHelper.showToast(PairActivity.this,
									getString(R.string.sendpairfailed), false);
						}
					} else {
						ToastHelper.showToast(PairActivity.this,
								getString(R.string.sendpairfailed), false);
					}
					mSurePairButton.setClickable(true);
				}
			});

		}

	}
	
	

	/**
	 * A non-null UserDTO from CancelPair counts as success. The paired user row is then deleted,
	 * the status reset to UNPAIR, the activity finished and the change broadcast. This button is
	 * not disabled while the request is running.
	 */
	class CancelPairThread extends Thread {
		private long uid;
		private String token;
		private long pairingUid;
		private UserDTO userDTO = null;
		private Handler handler = new Handler();

		public CancelPairThread(long uid, String token, long pairingUid) {
			this.uid = uid;
			this.token = token;
			this.pairingUid = pairingUid;
		}

		@Override
		public void run() {
			userDTO = new CancelPair(uid, token, pairingUid).connect();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (userDTO != null) {
						UserHelper.deleteUser(PairActivity.this, mPairedUser);
						LightDBHelper.setPairStatus(PairActivity.this, GobalConstants.PairStatus.UNPAIR);
						PairActivity.this.finish();
						BroadCastHelper
								.sendChangePairStatusBroadcast(PairActivity.this);
					} else {
						ToastHelper.showToast(PairActivity.this,
								getString(R.string.cancelpairfailed), false);
					}
				}
			});

		}
	}

	/**
	 * Fetches the paired user's remote avatar and swaps it in place of the default image once the
	 * download is done.
	 */
	class PairedUserAvatarGethread extends Thread {
		private String avatarPath;
		private Handler handler = new Handler();
		private String avatarLocalPath = null;

		public PairedUserAvatarGethread(String avatarPath) {
			this.avatarPath = avatarPath;
		}

		@Override
		public void run() {
			try {
				avatarLocalPath = FileHelper.downloadAvatar(avatarPath);
				if (avatarLocalPath != null) {
					// Saving the local path means the next findView finds an existing file and
					// decodes it directly, with no new download.
					mPairedUser.setProfileImage(avatarLocalPath);
					UserHelper.updateUser(PairActivity.this, mPairedUser);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					// The image changes only when a non-empty local path came back; otherwise the
					// default avatar stays.
					if (avatarLocalPath != null && !avatarLocalPath.equals("")) {
						mPairedAvatarIv.setImageBitmap(BitmapFactory
								.decodeFile(avatarLocalPath));
					}
				}
			});

		}
	}
}
