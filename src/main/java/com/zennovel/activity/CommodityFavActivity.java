/*
 * Shows the commodities whose bookmarked status is YES as a list, and refreshes it whenever a
 * broadcast with action "commodity" carries the extra operate="refreshcommodity". findView creates
 * the backing list and adapter and does the first load. getFavCommodity then refills that same
 * list from the commodity table and notifies the adapter. The receiver is registered in onCreate
 * and unregistered in onDestroy. The top bar colour and back icon follow the father/mother flag
 * from LightDBHelper.
 */
package com.zennovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.GoodsFavAdapter;
import com.zennovel.data.Commodity;
import com.zennovel.db.CommodityDBHelper;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class CommodityFavActivity extends BaseActivity {
	private GoodsFavAdapter mGoodsFavAdapter;
	private ImageView toRecommendIv;
	private ListView mFavListView;
	private RelativeLayout mGoodsTopLayout;
	private TextView goodsExplainTv;
	/**
	 * Shared with mGoodsFavAdapter, which was built on this instance, so refreshes refill it in
	 * place with clear and addAll instead of replacing it.
	 */
	private List<Commodity> mCommodityFavList;
	/**
	 * Non-null only while registered, so onDestroy can tell whether there is anything to
	 * unregister.
	 */
	private GoodsReceiver mGoodsReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.commodityfavactivity);
		setReceiver();
	}
	
	@Override
	public void findView() {
		super.findView();
		toRecommendIv=(ImageView)findViewById(R.id.torecommend_iv);
		mGoodsTopLayout=(RelativeLayout)findViewById(R.id.goodstoplayout);
		mFavListView=(ListView)findViewById(R.id.goodslistview);
		goodsExplainTv=(TextView)findViewById(R.id.goodsexplain_tv);
		// Label text is the current week number followed by 周.
		goodsExplainTv.setText(UserHelper.getCurrentWeek(this) + "周");
		mCommodityFavList=new ArrayList<Commodity>();
		mGoodsFavAdapter=new GoodsFavAdapter(mCommodityFavList,this);
		mFavListView.setAdapter(mGoodsFavAdapter);
		// A cache colour hint of 0 is transparent, so the layout background stays visible while
		// the list scrolls.
		mFavListView.setCacheColorHint(0);
		// Must come after the adapter is set, because getFavCommodity writes into
		// mCommodityFavList and notifies mGoodsFavAdapter.
		getFavCommodity();
		changeColor();
	}
	
	@Override
	public void initListener() {
		super.initListener();
		toRecommendIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	public void onDestroy(){
		super.onDestroy();
		if(mGoodsReceiver!=null){
			unregisterReceiver(mGoodsReceiver);
			mGoodsReceiver=null;
		}
	}
	 
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may update the
	 * adapter directly.
	 */
	public class GoodsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("TaskReceiver-------");
			// The null check on the extra comes before equals; a missing extra or any other
			// operate value does nothing.
			if(intent!=null&&intent.getStringExtra("operate")!=null&&intent.getStringExtra("operate").equals("refreshcommodity")){
				getFavCommodity();
			}
		}

	}
	
	private void setReceiver() {
		try {
			// Repeated calls register only one receiver.
			if (mGoodsReceiver == null) {
				mGoodsReceiver = new GoodsReceiver();
				registerReceiver(mGoodsReceiver, new IntentFilter(
						"commodity"));
			}

		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}
	
	private void changeColor() {
		if (LightDBHelper.getIsFather(this)) {
			mGoodsTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			toRecommendIv.setImageResource(R.drawable.ftorecommend);
		} else {
			mGoodsTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			toRecommendIv.setImageResource(R.drawable.mtorecommend);
		}
	}
	/**
	 * Opens a CommodityDBHelper on the commodity table for a single query and closes it in
	 * finally, even when the query throws.
	 */
	private void getFavCommodity(){
		long begin=System.currentTimeMillis();
		System.out.println("begin----"+begin);
		CommodityDBHelper lCommodityDBHelper=null;
		try {
			lCommodityDBHelper = new CommodityDBHelper(this,
					TableConstants.TABLE_COMMODITY);
			List<Commodity> lCommodityList = lCommodityDBHelper
					.getAllByStatus(GobalConstants.CommodityIsBookmarked.YES);
			// An empty result empties the list too.
			mCommodityFavList.clear();
			// A null or empty result leaves the list cleared, so the adapter shows no rows.
			if (lCommodityList != null && lCommodityList.size() > 0) {
				mCommodityFavList.addAll(lCommodityList);
			}
			mGoodsFavAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (lCommodityDBHelper != null) {
				lCommodityDBHelper.closeDB();
			}
		}
		long end=System.currentTimeMillis();
		System.out.println("end----"+end+"    (end-begin)"+(end-begin));
	}
}
