/*
 * Shows the current week's commodities in a ViewPager, with a row of dots marking the selected
 * page, colored for the father or mother side. When the host activity is created, initdata binds
 * views, fills the pager from CommodityHelper's local lookup and registers a receiver. If a
 * network is available and the application is not already fetching, it starts GetCommodityThread,
 * which calls the service off the UI thread and posts back through a Handler to refresh.
 * GoneThread then hides the spinner after half a second. A "commodity" broadcast triggers the same
 * refresh, and the receiver is unregistered in onDestroy.
 */
package com.zennovel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zennovel.R;
import com.zennovel.activity.CommodityFavActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.MyPagerAdapter;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.defineview.DrawView;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.ConversionHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.TaskHelper;
import com.zennovel.util.UserHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class GoodsFragment extends Fragment {

	/**
	 * Registered only by setReceiver and cleared in onDestroy; the null checks in both places keep
	 * it from being registered or unregistered twice.
	 */
	private GoodsReceiver mGoodsReceiver;
	private MyPagerAdapter mMyPagerAdapter;
	//当前选中的位置
	private int selectedPositon;
	private ViewPager mViewPager;
	private LinearLayout dotLayout;
	/**
	 * The adapter gets this same list instance, so the list is only cleared and refilled, never
	 * replaced, and the adapter is notified after each change.
	 */
	private List<Commodity> mCommodityList;
	private RelativeLayout mGoodsTopLayout;
	private TextView goodsExplainTv;
	private ImageView tofavIv;
	private ImageView pbIv;
	private RelativeLayout pbLayout;
	//是否更新了商品
	private boolean isHave;
	/**
	 * GetCommodityThread reads its uid and token, so it must be set before changeToNormal can
	 * start that thread.
	 */
	private User mUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.goodsfragment,container,false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initdata();
		// Starts a timed analytics event for this page; the matching end event is sent in
		// onDestroy.
		MobclickAgent.onEventBegin(getActivity(),
				"pageDuration", getString(R.string.umengcommoditypage));
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGoodsReceiver!=null){
			// The receiver is unregistered from the activity it was registered on; nulling it lets
			// a later setReceiver register a fresh one.
			getActivity().unregisterReceiver(mGoodsReceiver);
			mGoodsReceiver=null;
		}
		MobclickAgent.onEventEnd(getActivity(), "pageDuration", getString(R.string.umengcommoditypage));
	}
	
	//注册广播
	private void setReceiver() {
		try {
			if (mGoodsReceiver==null){
				mGoodsReceiver=new GoodsReceiver();
				// Only intents with the action "commodity" reach the receiver; a failed
				// registration is logged, not thrown.
				getActivity().registerReceiver(mGoodsReceiver, new IntentFilter(
						"commodity"));
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	//改变颜色
	private void changeColor(){
		// The side is read from LightDBHelper on every call, so the colors and images follow
		// whichever side is stored at that moment.
		if(LightDBHelper.getIsFather(getActivity())){//在父亲端
			mGoodsTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			tofavIv.setImageResource(R.drawable.ftofav);
			pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
			pbIv.setImageResource(R.drawable.ftoploadingiv);
		}else{//母亲端
			mGoodsTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			tofavIv.setImageResource(R.drawable.mtofav);
			pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
			pbIv.setImageResource(R.drawable.mtoploadingiv);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initdata() {
		// Views are looked up on the activity, which works because the inflated layout is already
		// attached when onActivityCreated runs.
		pbIv = (ImageView) getActivity().findViewById(R.id.pb_iv);
		pbLayout = (RelativeLayout) getActivity().findViewById(R.id.pb_layout);
		mGoodsTopLayout = (RelativeLayout) getActivity().findViewById(R.id.goodstoplayout);
		dotLayout = (LinearLayout) getActivity().findViewById(R.id.dotlayout);
		goodsExplainTv = (TextView) getActivity().findViewById(R.id.goodsexplain_tv);
		tofavIv = (ImageView) getActivity().findViewById(R.id.tofav_iv);
		mViewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
		String format = getString(R.string.commodityweek);
		String text = String.format(format,UserHelper.getCurrentWeek(getActivity()));
		goodsExplainTv.setText(text);
		mCommodityList = new ArrayList<Commodity>();
		mMyPagerAdapter = new MyPagerAdapter(mCommodityList, getActivity());
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				System.out.println("onPageSelected==="+position);
				// Kept, so a refresh redraws the dots at the page shown.
				selectedPositon=position;
				changeDotLayout(mCommodityList.size(), position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// On a new fragment selectedPositon is 0, and the pager is still empty here, so the stored
		// position mostly decides which dot is drawn as selected.
		mViewPager.setCurrentItem(selectedPositon);
		changeColor();
		tofavIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到我的收藏
				Intent lIntent = new Intent(getActivity(),CommodityFavActivity.class);
				startActivity(lIntent);
			}
		});
		//获取当前用户信息
		mUser=((BaseActivity)getActivity()).getPregnantApplication().getCurrentUser();
		// Must run after mUser is set, because the thread it may start reads the user's uid and
		// token; the host is cast to BaseActivity above and to PregnantActivity inside.
		changeToNormal();
		//注册广播
		setReceiver();
	}
	
	/**
	 * 获取当前周所有商品
	 * @return
	 */
	private boolean getCurrentWeekAllCommodity(int week){
		// A null or empty local result keeps the current list and pager as they are.
		List<Commodity> lCommodityList = CommodityHelper.getCurrentWeekAll(getActivity(), week);
		if (lCommodityList!=null && lCommodityList.size()>0){
			mCommodityList.clear();
			mCommodityList.addAll(lCommodityList);
			mMyPagerAdapter.notifyDataSetChanged();
		}
		// Returns the isHave field, which only the fetch callback sets; neither caller here uses
		// the value.
		return isHave;
	}
	
	/**
	 * 加入任务
	 * @param commodity
	 */
	public void addToTask(Commodity commodity){
		// Builds a one-time purchase task named after the commodity, noticed to all and
		// unfinished, posted now as yyyy-MM-dd HH:mm:ss, with no end or finish time. The commodity
		// id and object are attached before TaskHelper.addTask receives it.
		Task lTask = new Task(UUID.randomUUID().toString(),
				commodity.getName(), GobalConstants.RecurrenceType.ONCE, GobalConstants.NoticeFor.ALL,
				DateHelper.getTextByDate(new Date(),
						"yyyy-MM-dd HH:mm:ss"),
				null, null, GobalConstants.TaskStatus.UNFINISH, GobalConstants.FinishBy.UNFINISH, GobalConstants.TaskType.PURCHASE,
				GobalConstants.NoticeTimeSet.OFF);
		lTask.setCommodityId(commodity.getCommodityId());
		lTask.setCommodity(commodity);
		TaskHelper.addTask(getActivity(), lTask);
	}
	
	private void changeDotLayout(int size,int currtItem){
		// Rebuilds every dot on each call. For example, size 4 and currtItem 1 give four dots, the
		// second in the side color and the rest gray; a currtItem at or past size leaves every dot
		// gray, and size 0 leaves the row empty.
		dotLayout.removeAllViewsInLayout();
		// Sizes are given in dip and converted to pixels for this device: 3 and 13 for the
		// DrawView bounds, and 20 for each dot's square layout slot.
		int left=ConversionHelper.dipToPx(3, getActivity());
		int right=ConversionHelper.dipToPx(13, getActivity());
		int layoutsize=ConversionHelper.dipToPx(20, getActivity());
		for (int i = 0; i < size; i++) {
			if (i==currtItem) {
				int color;
				if(LightDBHelper.getIsFather(getActivity())){
					color=getResources().getColor(R.color.fathercolor);
				}else{
					color=getResources().getColor(R.color.mothercolor);
				}
				DrawView lDrawView=new DrawView(getActivity(),left,left,right,right,color);
				lDrawView.setSweep(360);
				LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(layoutsize, layoutsize);
				layoutParam.gravity=Gravity.CENTER;
				lDrawView.setLayoutParams(layoutParam);
				dotLayout.addView(lDrawView);
			}else {
				DrawView lDrawView=new DrawView(getActivity(),left,left,right,right,Color.parseColor("#999999"));
				lDrawView.setSweep(360);
				LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(layoutsize, layoutsize);
				layoutParam.gravity=Gravity.CENTER;
				lDrawView.setLayoutParams(layoutParam);
				dotLayout.addView(lDrawView);
			}
		}
		dotLayout.invalidate();
	}
	
	//每次启动商品界面时，先从本地获取当前周的商品，有网络时再从网络获取
	private void changeToNormal(){
		// Local data is loaded first, so the pager is filled even when there is no network.
		int currentWeek=UserHelper.getCurrentWeek(getActivity());
		getCurrentWeekAllCommodity(currentWeek);
		//如果没有网络就不去网上找
		if(NetworkStatus.getNetWorkStatus(getActivity())>0){
			//主界面正在获取商品时不再重复获取
			if(!((PregnantActivity)getActivity()).getPregnantApplication().isGettingCommodity()){
				// The thread is created on the UI thread, so its constructor can start the spinner
				// and its Handler is bound to the main looper.
				GetCommodityThread lGetCommodityThread=new GetCommodityThread(currentWeek);
				lGetCommodityThread.start();
			}
		}
		// Dots are drawn from the local list at once; a successful fetch redraws them later
		// through refreshCommodity.
		changeDotLayout(mCommodityList.size(),selectedPositon);
	}
	
	class GetCommodityThread extends Thread {
		private List<Commodity> commodityList = null;
		/**
		 * Created when the thread object is constructed, not inside run, so posts go to the
		 * constructing thread's looper, which here is the UI thread.
		 */
		private Handler handler = new Handler();
		private int week;

		public GetCommodityThread(int week) {
			super();
			this.week = week;
			if(LightDBHelper.getIsFather(getActivity())){
				pbLayout.setBackgroundResource(R.drawable.ftoploadingbg);
			}else{
				pbLayout.setBackgroundResource(R.drawable.mtoploadingbg);
			}
			Animation lRotateAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
			lRotateAnimation.setInterpolator(new LinearInterpolator());
			pbIv.startAnimation(lRotateAnimation);
			pbIv.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void run() {
			// If the fragment is detached, no fetch happens and commodityList stays null, but the
			// posted block still starts GoneThread to clear the spinner.
			if (getActivity() != null)
				commodityList = CommodityHelper.getServiceCurrentWeekCommoditys(mUser.getUid(),
						mUser.getToken(),week, getActivity());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A non-empty result refreshes through CommodityHelper.getCurrentWeekAll
					// rather than showing commodityList directly, and only while the host is
					// attached and reports a goods fragment.
					if (commodityList != null && commodityList.size()>0) {
						isHave=true;
						if (getActivity() != null&& ((PregnantActivity)getActivity()).getGoodsFragment() != null&&commodityList!=null&&commodityList.size()>0) {
							refreshCommodity();
						}
					}
					// Started from the UI thread, so GoneThread's Handler also posts back to the
					// UI thread.
					GoneThread lGoneThread=new GoneThread();
					lGoneThread.start();
				}
			});
		}
	}
	
	class GoneThread extends Thread{
		private Handler handler = new Handler();
		public GoneThread() {
			super();
		}
		@Override
		public void run() {
			try {
				// A 500 ms pause before the spinner is hidden; an interruption is logged and the
				// hide still happens.
				Thread.sleep(500);
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					pbIv.clearAnimation();
					pbIv.setVisibility(View.GONE);
					// The animation and visibility are reset even when the fragment is detached;
					// only choosing the background needs the activity, to pick the side.
					if(getActivity()!=null){
						if(LightDBHelper.getIsFather(getActivity())){
							pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
						}else{
							pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
						}
					}
				}
			});
		}
	}
	
	//刷新商品
	private void refreshCommodity(){
		// Shared by the fetch callback and the receiver: reloads for the week that is current now
		// and redraws the dots at the remembered page.
		int currentWeek=UserHelper.getCurrentWeek(getActivity());
		getCurrentWeekAllCommodity(currentWeek);
		changeDotLayout(mCommodityList.size(),selectedPositon);
	}
	
	/**
	 * commodity广播接收器
	 */
	public class GoodsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("TaskReceiver-------");
			// Only the operate extra "refreshcommodity" triggers a refresh, and other or missing
			// extras are ignored; onReceive runs on the main thread, so it may update views.
			if (intent!=null&&intent.getStringExtra("operate")!=null&&intent.getStringExtra("operate").equals("refreshcommodity")) {
				refreshCommodity();
			}
		}
	}
}
