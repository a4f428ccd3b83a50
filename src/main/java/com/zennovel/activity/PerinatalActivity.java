/*
 * Lets the user set the due date on three cyclic wheels and shows the week and the last menstrual
 * date derived from it as the wheels turn. initData seeds the wheels from the user's due date or a
 * 280-day default. One listener keeps the day wheel sized and the text current. The wheels hold
 * indexes, not values: getPerinatal turns them into a yyyy-MM-dd string, which the next button
 * saves into the user with its week before passing the user on to ChooseRoleActivity.
 */
package com.zennovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.ActivityManager;
import com.zennovel.util.ConversionHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.UserHelper;
import com.zennovel.wheelview.NumericWheelAdapter;
import com.zennovel.wheelview.OnWheelChangedListener;
import com.zennovel.wheelview.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * The due date step: the user picks the expected due date and sees the pregnancy week and the
 * last menstrual date it implies, then goes on to choose the role.
 */
public class PerinatalActivity extends BaseActivity {
	private RelativeLayout mTopLayout;
	private WheelView mYearWv, mMonthWv, mDayWv;
	private TextView mWeekTv, mMenstrualTv;
	private Button mNextBt;
	private User mUser;
	private int mStartYear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// closed with the others by popAllActivity when the main screen opens
		ActivityManager.getScreenManager().pushActivity(this);
		getTemplate().doInActivity(this, R.layout.perinatalactivity);
	}

	@Override
	public void findView() {
		super.findView();
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
		mYearWv = (WheelView) findViewById(R.id.year);
		mMonthWv = (WheelView) findViewById(R.id.month);
		mDayWv = (WheelView) findViewById(R.id.day);
		mWeekTv = (TextView) findViewById(R.id.week_tv);
		mMenstrualTv = (TextView) findViewById(R.id.menstrual_tv);
		mNextBt = (Button) findViewById(R.id.next_bt);
		int lCenter;
		if (LightDBHelper.getIsFather(this)) {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			lCenter = R.drawable.f_timecenter;
		} else {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			lCenter = R.drawable.m_timecenter;
		}
		// All three wheels share row height, text size and the role's centre marker.
		for (WheelView lWheel : new WheelView[] { mYearWv, mMonthWv, mDayWv }) {
			lWheel.setCyclic(true);
			lWheel.setItemHeight(ConversionHelper.dipToPx(50, this));
			lWheel.setCenterDrawable(lCenter);
			lWheel.TEXT_SIZE = ConversionHelper.dipToPx(14, this);
		}
		mYearWv.setLabel("年");
		mMonthWv.setLabel("月");
		mDayWv.setLabel("日");
	}

	@Override
	public void initListener() {
		super.initListener();
		mNextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The week is computed from the same string that is stored, so the two stay
				// consistent.
				String lPerinatal = getPerinatal();
				mUser.setPerinatal(lPerinatal);
				mUser.setCurrentWeek(UserHelper.getCurrentWeek(lPerinatal));
				Intent lIntent = new Intent(PerinatalActivity.this, ChooseRoleActivity.class);
				lIntent.putExtra("user", mUser);
				startActivity(lIntent);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		mUser = getIntent().getParcelableExtra("user");
		// Without a "user" extra, a fresh user marked as self is started.
		if (mUser == null) {
			mUser = new User();
			mUser.setSelf(GobalConstants.IsSelf.SELF);
		}
		// a user without a due date starts 280 days from today, as at login
		Date lDate = DateHelper.getDateByPattern(mUser.getPerinatal(), "yyyy-MM-dd");
		if (lDate == null) {
			// The long literal keeps the product from overflowing: 280 days are 24,192,000,000 ms,
			// far past the int range.
			lDate = new Date(new Date().getTime() + 280L * 24 * 60 * 60 * 1000);
		}
		Calendar lCalendar = Calendar.getInstance();
		// This is read before setTime, so it is the current year; the year wheel then spans four
		// years, from Y-1 to Y+2 when today is in year Y.
		mStartYear = lCalendar.get(Calendar.YEAR) - 1;
		lCalendar.setTime(lDate);
		mYearWv.setAdapter(new NumericWheelAdapter(mStartYear, mStartYear + 3));
		mMonthWv.setAdapter(new NumericWheelAdapter(1, 12));
		mYearWv.setCurrentItem(lCalendar.get(Calendar.YEAR) - mStartYear);
		// Calendar.MONTH is 0-based, the same as the month wheel's index.
		mMonthWv.setCurrentItem(lCalendar.get(Calendar.MONTH));
		// The day wheel is sized for the chosen month before its item is set, so a 31st is a valid
		// index.
		setDays();
		mDayWv.setCurrentItem(lCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		showWeek();

		OnWheelChangedListener lListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only year and month changes alter the day count; for example, switching to
				// February of a leap year gives 29 days.
				if (wheel != mDayWv) {
					setDays();
				}
				showWeek();
			}
		};
		mYearWv.addChangingListener(lListener);
		mMonthWv.addChangingListener(lListener);
		mDayWv.addChangingListener(lListener);
	}

	/** Sizes the day wheel for the month and year shown. */
	private void setDays() {
		// Setting the day to 1 keeps a day such as 31 from rolling the date into the next month
		// before getActualMaximum reads the length.
		Calendar lCalendar = Calendar.getInstance();
		lCalendar.set(mStartYear + mYearWv.getCurrentItem(), mMonthWv.getCurrentItem(), 1);
		mDayWv.setAdapter(new NumericWheelAdapter(1, lCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Indexes become values by adding the start year, 1 and 1, zero-padded: month index 0 and day
	 * index 4 end the string in -01-05.
	 */
	private String getPerinatal() {
		return String.format("%d-%02d-%02d", mStartYear + mYearWv.getCurrentItem(),
				mMonthWv.getCurrentItem() + 1, mDayWv.getCurrentItem() + 1);
	}

	/**
	 * Recomputes both texts from the formatted date on every wheel change, so they always match
	 * what the wheels show.
	 */
	private void showWeek() {
		String lPerinatal = getPerinatal();
		mWeekTv.setText(String.format(getString(R.string.infoweek), UserHelper.getCurrentWeek(lPerinatal)));
		mMenstrualTv.setText(getString(R.string.menstrualdate) + ":" + UserHelper.getMenstrualStr(lPerinatal));
	}
}
