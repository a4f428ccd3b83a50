/*
 * Backs a list of candidate users for pairing, each row showing an avatar, email, nickname and an
 * accept button. getView recycles rows through a HolderView kept in the row's tag. It draws each
 * avatar from a bitmap cache keyed by file path or, when no local file exists yet, shows a
 * role-based default while AvatarGethread downloads one and then refreshes the list. Pressing
 * accept starts AcceptPairThread, which calls the AcceptPair service off the main thread; on
 * success it updates both users, the stored pair status and the application's current user, then
 * closes the hosting activity. The Context passed in must be a BaseActivity whose application is a
 * PregnantApplication, since the code casts to both.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.AcceptPair;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.UserDTO;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.UserHelper;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PairAdapter extends BaseAdapter {
	private List<User> mUserList;
	private Context mContext;
	/**
	 * Current user captured at construction; a successful pairing changes it in place and writes
	 * it back to the database and the application.
	 */
	private User mUser;
	/**
	 * Decoded avatars keyed by local file path, so rows pointing at the same file share one
	 * Bitmap; entries are added here and not removed.
	 */
	private HashMap<String, Bitmap> mHashMap;

	public PairAdapter(List<User> pUserList, Context pContext) {
		mUserList = pUserList;
		mContext = pContext;
		mHashMap = new HashMap<String, Bitmap>();
		mUser = ((PregnantApplication) pContext.getApplicationContext())
				.getCurrentUser();
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mUserList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		final User lUser = mUserList.get(pPosition);
		final HolderView lHolderView;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(mContext).inflate(
					R.layout.pairadapter, null);
			lHolderView = new HolderView();
			lHolderView
					.setAvatarIv((ImageView) pConvertView
							.findViewById(R.id.avatar_iv));
			lHolderView.setMailTv((TextView) pConvertView
					.findViewById(R.id.mail_tv));
			lHolderView.setNameTv((TextView) pConvertView
					.findViewById(R.id.name_tv));
			lHolderView.setAgreeBt((Button) pConvertView
					.findViewById(R.id.agree_bt));
			pConvertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) pConvertView.getTag();
		}
		// A null, empty or non-file path means there is no local avatar yet, so a default is shown
		// and the stored value is handed to AvatarGethread for download.
		if (lUser.getProfileImage() == null
				|| lUser.getProfileImage().equals("")
				|| !new File(lUser.getProfileImage()).isFile()) {
			// The default picture follows the signed-in user's role flag, not the row's user.
			if (LightDBHelper.getIsFather(mContext)) {
				lHolderView.getAvatarIv().setImageResource(R.drawable.fdefaultavatar);
			}else{
				lHolderView.getAvatarIv().setImageResource(R.drawable.mdefaultavatar);
			}
			// A download thread starts on every bind of such a row while the network status is
			// positive, so scrolling can start several for one user before the first finishes.
			if (NetworkStatus.getNetWorkStatus(mContext) > 0) {
				new AvatarGethread(lUser).start();
			}
		} else {
			Bitmap lBitmap = mHashMap.get(lUser.getProfileImage());
			// BitmapFactory.decodeFile returns null for a file it cannot decode; that null is
			// cached too, so the next bind misses and decodes again.
			if (lBitmap != null) {
				lHolderView.getAvatarIv().setImageBitmap(lBitmap);
			} else {
				lBitmap = BitmapFactory.decodeFile(lUser.getProfileImage());
				lHolderView.getAvatarIv().setImageBitmap(lBitmap);
				mHashMap.put(lUser.getProfileImage(), lBitmap);
			}
		}
		lHolderView.getMailTv().setText(lUser.getEmail());
		lHolderView.getNameTv().setText(lUser.getNickname());
		if (LightDBHelper.getIsFather(mContext)) {
			lHolderView.getAgreeBt().setTextColor(
					mContext.getResources().getColor(R.color.fathercolor));
		}else{
			lHolderView.getAgreeBt().setTextColor(
					mContext.getResources().getColor(R.color.mothercolor));
		}
		// The listener is replaced on every bind so that it captures this row's user and holder,
		// not those of whatever the recycled view showed before.
		lHolderView.getAgreeBt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				int lNetWorkStatus = NetworkStatus.getNetWorkStatus(mContext);
				if (lNetWorkStatus > 0) {
					// When the stored status is already PAIRED the tap does nothing.
					if(LightDBHelper.getPairStauts(mContext)!=GobalConstants.PairStatus.PAIRED){
						new AcceptPairThread(mUser.getUid(), mUser.getToken(),
								lUser, lHolderView.getAgreeBt()).start();
					}
				} else {
					NotificationHelper.showNormalNotify(mContext, mContext
							.getString(R.string.no_network));
				}
			}
		});
		return pConvertView;
	}

	/**
	 * The Handler is created with the thread object, here on the main thread inside getView, so
	 * the posted refresh runs there. The User changed is the same object held in mUserList, so
	 * after the refresh its profile image is the new local path and getView takes the
	 * decode-and-cache branch.
	 */
	class AvatarGethread extends Thread {
		private String avatarPath;
		private User user;
		private String avatarLocalPath = null;
		private Handler handler = new Handler();

		public AvatarGethread(User pUser) {
			avatarPath = pUser.getProfileImage();
			user = pUser;
		}

		@Override
		public void run() {
			try {
				avatarLocalPath = FileHelper.downloadAvatar(avatarPath);
				if (avatarLocalPath != null) {
					user.setProfileImage(avatarLocalPath);
					UserHelper.updateUser(mContext, user);
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
			// The post happens even after an exception; with no path set, the runnable skips the
			// refresh.
			handler.post(new Runnable() {
				public void run() {
					if (avatarLocalPath != null && !avatarLocalPath.equals("")) {
						PairAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Built in onClick on the main thread, so the pairing notice and the disabled button appear
	 * before the network call starts, and the Handler posts back to that thread.
	 */
	class AcceptPairThread extends Thread {
		private long uid;
		private String token;
		private User lUser;
		private Button button;
		private UserDTO userDTO = null;
		private Handler handler = new Handler();

		public AcceptPairThread(long pUid, String pToken, User pUser,
				Button pButton) {
			uid = pUid;
			token = pToken;
			lUser = pUser;
			button = pButton;
			NotificationHelper.showPairingNotify(mContext, mContext
					.getString(R.string.ingpair));
			pButton.setEnabled(false);
		}

		@Override
		public void run() {
			// A null result from connect is treated as a failed pairing.
			userDTO = new AcceptPair(uid, token, lUser.getUid())
					.connect();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (userDTO != null) {
						lUser.setSelf(GobalConstants.IsSelf.PAIRED);
						lUser.setFid(userDTO.getFid());
						// 更新用户数据库信息
						UserHelper.updateUser(mContext, lUser);

						// The current user gets the same fid; perinatal is copied only when the
						// device user is flagged as father.
						mUser.setFid(userDTO.getFid());
						if (LightDBHelper.getIsFather(mContext)) {
							mUser.setPerinatal(userDTO.getPerinatal());
						}
						UserHelper.updateUser(mContext, mUser);
						((PregnantApplication) mContext
								.getApplicationContext()).setUser(mUser);
						// 让配对状态相同
						LightDBHelper.setPairStatus(mContext, GobalConstants.PairStatus.PAIRED);
						// 删除所有的待选用户
						UserHelper.deleteAllPairingUser(mContext);

						// 发送配对状态改变的广播
						BroadCastHelper.sendChangePairStatusBroadcast(mContext,
								lUser.getEmail());
						// After the success notice the hosting activity is closed, which needs
						// mContext to be a BaseActivity.
						NotificationHelper.showPairingNotify(mContext,
								mContext.getString(R.string.pairedsuccess));
						((BaseActivity) mContext).finish();
					} else {
						NotificationHelper.showPairingNotify(mContext,
								mContext.getString(R.string.failedtopair));
					}
					// Runs after either outcome, so a failed attempt leaves the button usable for
					// a retry.
					button.setEnabled(true);
				}
			});
		}

	}

	/**
	 * Holds a row's child views in the row tag so findViewById runs once per inflated row.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;
		private ImageView avatarIv;
		private TextView mailTv;
		private TextView nameTv;
		private Button agreeBt;

		public ImageView getAvatarIv() {
			return avatarIv;
		}

		public void setAvatarIv(ImageView avatarIv) {
			this.avatarIv = avatarIv;
		}

		public TextView getMailTv() {
			return mailTv;
		}

		public void setMailTv(TextView mailTv) {
			this.mailTv = mailTv;
		}

		public TextView getNameTv() {
			return nameTv;
		}

		public void setNameTv(TextView nameTv) {
			this.nameTv = nameTv;
		}

		public Button getAgreeBt() {
			return agreeBt;
		}

		public void setAgreeBt(Button agreeBt) {
			this.agreeBt = agreeBt;
		}

	}

}
