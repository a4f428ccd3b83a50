/*
 * Shows the current user's name, role, due date and pairing state, and routes taps to the screens
 * and dialogs that change them. onActivityCreated reads the user from the application, looks up
 * the views in the activity's layout, fills them, sets the click handlers and registers
 * SettingReceiver for "setting" broadcasts. The receiver redraws one part of the screen when
 * another screen reports a change, and it is unregistered in onDestroy. Logout clears stored data
 * and flags, stops the service and replaces every open screen with FirstActivity.
 */
package com.zennovel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activity.AboutUsActivity;
import com.zennovel.activity.ChangePwActivity;
import com.zennovel.activity.FirstActivity;
import com.zennovel.activity.PerinatalActivity;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.data.User;
import com.zennovel.db.DBHelper;
import com.zennovel.db.LightDBHelper;
import com.zennovel.service.PregnantService;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.UserHelper;

/**
 * The settings tab: the user's name, role, due date and pairing, and the ways to change them,
 * the password, the about and privacy pages, and log out.
 */
public class SettingFragment extends Fragment {

	/**
	 * Set in onActivityCreated and cleared in onDestroy; the null check there keeps a second
	 * unregister from throwing.
	 */
	private SettingReceiver mSettingReceiver;
	private RelativeLayout mTopLayout;
	private TextView mNameTv, mRoleTv, mPerinatalTv, mPairTv, mChangePwTv, mAboutTv, mPrivacyTv;
	private Button mLogoutBt;
	/**
	 * The application's current user, read once; showUser and the click handlers dereference it,
	 * so it must not be null when the fragment starts.
	 */
	private User mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settingfragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a BaseActivity; any other host fails this cast.
		mUser = ((BaseActivity) getActivity()).getPregnantApplication().getCurrentUser();
		// The views are looked up in the activity rather than in the inflated view; this works
		// because onActivityCreated runs after onCreateView and the fragment's view is attached by
		// then.
		mTopLayout = (RelativeLayout) getActivity().findViewById(R.id.settingtoplayout);
		mNameTv = (TextView) getActivity().findViewById(R.id.name_tv);
		mRoleTv = (TextView) getActivity().findViewById(R.id.role_tv);
		mPerinatalTv = (TextView) getActivity().findViewById(R.id.perinatal_tv);
		mPairTv = (TextView) getActivity().findViewById(R.id.pair_tv);
		mChangePwTv = (TextView) getActivity().findViewById(R.id.changepw_tv);
		mAboutTv = (TextView) getActivity().findViewById(R.id.about_tv);
		mPrivacyTv = (TextView) getActivity().findViewById(R.id.privacy_tv);
		mLogoutBt = (Button) getActivity().findViewById(R.id.logout_bt);
		showUser();
		showPerinatal(mUser.getPerinatal());
		// With null the pairing text falls back to the stored state, and to the partner's mail
		// when already paired.
		showPair(null);
		initListener();
		mSettingReceiver = new SettingReceiver();
		// Registered only after every view is bound, since any broadcast handled here writes to
		// those views.
		getActivity().registerReceiver(mSettingReceiver, new IntentFilter("setting"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSettingReceiver != null) {
			getActivity().unregisterReceiver(mSettingReceiver);
			mSettingReceiver = null;
		}
	}

	private void initListener() {
		View.OnClickListener lPerinatalListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// due date and role are chosen again, then saved and the main screen restarts
				Intent lIntent = new Intent(getActivity(), PerinatalActivity.class);
				lIntent.putExtra("user", mUser);
				startActivity(lIntent);
			}
		};
		mPerinatalTv.setOnClickListener(lPerinatalListener);
		// Role and due date share one handler because both are chosen on the same screen.
		mRoleTv.setOnClickListener(lPerinatalListener);
		mPairTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null token means the user has no registered account, so they are asked to
				// register instead of pairing.
				if (mUser.getToken() == null) {
					DialogHelper.showRigisterDialog(getActivity());
				} else {
					DialogHelper.showPairDialog(getActivity());
				}
			}
		});
		mChangePwTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as pairing: without a token there is no account password to change.
				if (mUser.getToken() == null) {
					DialogHelper.showRigisterDialog(getActivity());
				} else {
					startActivity(new Intent(getActivity(), ChangePwActivity.class));
				}
			}
		});
		mAboutTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(GobalConstants.URL.ABOUTUSURL, GobalConstants.Towhere.ABOUTUS);
			}
		});
		mPrivacyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(GobalConstants.URL.PRIVACYURL, GobalConstants.Towhere.PRIVACY);
			}
		});
		mLogoutBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	/**
	 * Both pages open in the same activity; towhere tells it which page it shows, and the URL is
	 * the base address joined with the page path.
	 */
	private void openPage(String page, byte towhere) {
		Intent lIntent = new Intent(getActivity(), AboutUsActivity.class);
		lIntent.putExtra("url", GobalConstants.URL.PHPBASICURL + page);
		lIntent.putExtra("towhere", towhere);
		startActivity(lIntent);
	}

	/**
	 * Order matters: stored data and flags are reset and the application's user is cleared before
	 * the service stops and the screens close.
	 */
	private void logout() {
		Context lContext = getActivity().getApplicationContext();
		DBHelper.getDBHelper(lContext);
		DBHelper.deleteAllData();
		// deleteAllData closes the database but leaves the count taken above
		DBHelper.decrease();
		// Resets the flags so the next user starts unpaired, as a mother, with the task list still
		// to fetch and a delete count of 0.
		LightDBHelper.setPairStatus(lContext, GobalConstants.PairStatus.UNPAIR);
		LightDBHelper.setIsFather(lContext, false);
		LightDBHelper.setIsGetTaskList(lContext, false);
		LightDBHelper.setDeleteCount(lContext, 0);
		((BaseActivity) getActivity()).getPregnantApplication().setUser(null);
		getActivity().stopService(new Intent(lContext, PregnantService.class));
		// startActivity returns before FirstActivity is created, so popAllActivity finishes the
		// screens already on the stack, this one included.
		startActivity(new Intent(getActivity(), FirstActivity.class));
		ActivityManager.getScreenManager().popAllActivity();
	}

	/**
	 * Builds "nickname  email", dropping the nickname when null and showing the no-account text
	 * when the email is null; the role text and header colour follow the stored father flag.
	 */
	private void showUser() {
		StringBuilder lName = new StringBuilder();
		if (mUser.getNickname() != null) {
			lName.append(mUser.getNickname()).append("  ");
		}
		lName.append(mUser.getEmail() != null ? mUser.getEmail() : getString(R.string.noaccount));
		mNameTv.setText(lName);
		if (LightDBHelper.getIsFather(getActivity())) {
			mRoleTv.setText(getString(R.string.role) + ":" + getString(R.string.father));
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
		} else {
			mRoleTv.setText(getString(R.string.role) + ":" + getString(R.string.mother));
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		}
	}

	private void showPerinatal(String perinatal) {
		// The week number comes from UserHelper.getCurrentWeek applied to the same date text, so
		// both parts always describe the same due date.
		mPerinatalTv.setText(getString(R.string.perinataldate) + ":" + perinatal + "  "
				+ String.format(getString(R.string.infoweek), UserHelper.getCurrentWeek(perinatal)));
	}

	/** Shows the pairing state, with the partner's mail when known. */
	private void showPair(String pairMail) {
		// Reads the state once, so the label and the partner lookup never disagree.
		int lStatus = LightDBHelper.getPairStauts(getActivity());
		// A lookup is made only when paired and no mail was passed; a mail from a broadcast is
		// shown as given, even while still pairing.
		if (pairMail == null && lStatus == GobalConstants.PairStatus.PAIRED) {
			User lPaired = UserHelper.getPairedUser(getActivity());
			pairMail = lPaired == null ? null : lPaired.getEmail();
		}
		String lText;
		if (lStatus == GobalConstants.PairStatus.PAIRED) {
			lText = getString(R.string.paired);
		} else if (lStatus == GobalConstants.PairStatus.PAIRING) {
			lText = getString(R.string.pairing);
		} else {
			lText = getString(R.string.unpaired);
		}
		mPairTv.setText(pairMail == null ? lText : lText + ":" + pairMail);
	}

	/**
	 * Inner class, so it reaches the fragment's views directly; it must only be live while the
	 * fragment is, which the register and unregister pair ensures.
	 */
	public class SettingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An unknown or missing operate value is ignored.
			String lOperate = intent.getStringExtra("operate");
			if ("changepairstatus".equals(lOperate)) {
				showPair(intent.getStringExtra("pairmail"));
			} else if ("changePerinatal".equals(lOperate)) {
				// Redraws the due date from the broadcast's value, not from mUser, which may still
				// hold the old date.
				showPerinatal(intent.getStringExtra("perinatal"));
			} else if ("changeSex".equals(lOperate)) {
				// Rereads the stored father flag, so the role and colour follow a changed sex.
				showUser();
			}
		}
	}
}
