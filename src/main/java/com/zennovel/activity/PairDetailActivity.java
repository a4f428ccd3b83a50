/*
 * Shows the pairing screen: when the stored pair status is PAIRING it fills a card with the
 * partner from UserHelper and lists the users who sent pair requests, and later "pairdetail"
 * broadcasts add to that list. onCreate hands the layout to the template, findView wires the
 * views, applies the role colours and loads the data, and initListener sends both pair controls to
 * PairActivity. The receiver is registered once in findView and unregistered in onDestroy.
 */
package com.zennovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.PairAdapter;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.UserDTO;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PairDetailActivity extends BaseActivity {

	private RelativeLayout mPairOtherLayout;
	private TextView mUserNameTv;
	private TextView mMailTv;
	private ImageView mAvatarIv;
	private ListView mPairListView;
	private PairAdapter mPairAdapter;
	private List<User> mPairList;
	private User mUser, mOtherUser;
	private Button mReInputButton;
	private ImageView mAddPairIv;
	private UserDTO mOtherUserDTO;
	private PairDetailReceiver mPairDetailReceiver;
	private RelativeLayout mTopLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.pairdetailactivity);
	}

	public void findView() {
		super.findView();
		mPairOtherLayout = (RelativeLayout) findViewById(R.id.pairotherlayout);
		mUserNameTv = (TextView) findViewById(R.id.username_tv);
		mMailTv = (TextView) findViewById(R.id.mail_tv);
		mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
		mAddPairIv = (ImageView) findViewById(R.id.addpair_iv);
		mPairListView = (ListView) findViewById(R.id.pair_listview);
		mReInputButton = (Button) findViewById(R.id.reinput_bt);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		// Must come after the lookups above, since it writes to the top bar, the re-input button
		// and the add icon.
		changeColor();
		mUser = getPregnantApplication().getCurrentUser();

		// In any other status mPairList and mPairAdapter stay null and the list view gets no
		// adapter, so the receiver below ignores incoming requests.
		if (LightDBHelper.getPairStauts(this) == GobalConstants.PairStatus.PAIRING) {
			mOtherUser = UserHelper.getPairOtherUser(this);
			if (mOtherUser != null) {
				mPairOtherLayout.setVisibility(View.VISIBLE);
				mUserNameTv.setText(mOtherUser.getNickname());
				mMailTv.setText(mOtherUser.getEmail());
				// The stored image is used only when the path is non-null, non-empty and names an
				// existing regular file. Otherwise a default avatar is chosen: the father one for
				// Sex.FATHER and the mother one for anything else.
				if (mOtherUser.getProfileImage() != null
						&& !mOtherUser.getProfileImage().equals("")
						&& new File(mOtherUser.getProfileImage()).isFile()) {
					mAvatarIv.setImageBitmap(BitmapFactory
							.decodeFile(mOtherUser.getProfileImage()));
				} else {
					if (mOtherUser.getSex() == GobalConstants.Sex.FATHER) {
						mAvatarIv.setImageResource(R.drawable.fdefaultavatar);
					} else {
						mAvatarIv.setImageResource(R.drawable.mdefaultavatar);
					}
				}
			} else {
				mPairOtherLayout.setVisibility(View.GONE);
			}
			mPairList = new ArrayList<User>();
			// The adapter holds this same list object, so both the addAll below and later
			// additions from the receiver appear after notifyDataSetChanged.
			mPairAdapter = new PairAdapter(mPairList, this);
			mPairListView.setAdapter(mPairAdapter);
			List<User> userList = UserHelper.getPairMeUsers(this);
			if (userList != null && userList.size() > 0) {
				mPairList.addAll(userList);
			}
			mPairAdapter.notifyDataSetChanged();
		}
		// Runs whatever the pair status is, so the receiver is registered even when no list
		// exists.
		setReceiver();
	}

	private void changeColor() {
		if (LightDBHelper.getIsFather(this)) {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			mReInputButton.setTextColor(getResources().getColor(
					R.color.fathercolor));
			mAddPairIv.setImageResource(R.drawable.f_addpair);
		} else {
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			mReInputButton.setTextColor(getResources().getColor(
					R.color.mothercolor));
			mAddPairIv.setImageResource(R.drawable.m_addpair);
		}
	}

	public void initListener() {
		super.initListener();
		// Both controls open PairActivity and finish this screen, so it is not left on the back
		// stack behind it.
		mReInputButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(PairActivity.class);
				finish();
			}
		});

		mAddPairIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(PairActivity.class);
				finish();
			}
		});
	}

	public class PairDetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("PAIRDETAIL-------");
			if (intent != null) {
				// Only intents whose "operate" extra equals "receivepair" are handled; the user
				// parcel is appended unless a user with the same uid is already listed.
				if (intent.getStringExtra("operate") != null
						&& intent.getStringExtra("operate").equals(
								"receivepair")) {
					User user = intent.getParcelableExtra("user");
					// The list exists only while a request is pending (pair status 1).
					if (mPairList != null && !isExist(mPairList, user)) {
						mPairList.add(user);
						mPairAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void setReceiver() {
		try {
			// The null check keeps a repeated findView from registering a second receiver;
			// onDestroy clears the field after unregistering.
			if (mPairDetailReceiver == null) {
				mPairDetailReceiver = new PairDetailReceiver();
				IntentFilter filter = new IntentFilter("pairdetail");
				registerReceiver(mPairDetailReceiver, filter);
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}

	/**
	 * Scans the list in order by uid; a null or empty list always gives false. Example: with
	 * listed uids 3 and 7 and an incoming uid 7 it returns true, so the duplicate is not added.
	 */
	private boolean isExist(List<User> userList, User pUser) {
		if (userList != null && userList.size() > 0) {
			for (User user : userList) {
				if (user.getUid() == pUser.getUid()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPairDetailReceiver != null) {
			unregisterReceiver(mPairDetailReceiver);
			mPairDetailReceiver = null;
		}
	}
}
