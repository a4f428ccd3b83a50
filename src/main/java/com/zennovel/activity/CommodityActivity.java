/*
 * Shows one commodity chosen by a numeric id in the "commodityId" string extra. It uses the
 * locally stored copy when there is one; otherwise, when online, it fetches the detail from the
 * server, stores it and then draws it. refreshCommodity fills in the name, price and image and
 * sets the bookmark and add-to-task buttons from the commodity's flags and the father/mother
 * colour setting. The buttons open the buy screen, toggle a bookmark both locally and on the
 * server, or route to task creation, editing or viewing. Worker threads build their Handlers on
 * the UI thread, so their posted results update the views on the main thread.
 */
package com.zennovel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.CommodityFav;
import com.zennovel.appinterface.GetCommodityDetail;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.DtoToObject;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.TaskHelper;

import java.io.File;
import java.util.Date;

public class CommodityActivity extends BaseActivity{


	/**
	 * Parsed from the extra. It is also the key for the local lookup and the server request.
	 */
	private long commodityId;
	/**
	 * Null until a local or server copy is found. Button handlers dereference it.
	 */
	private Commodity mCommodity;

	private LinearLayout mCommodityLayout;
	private TextView nameTextView;
	private TextView priceTextView;
	private ImageView imageView;
	
	private RelativeLayout mTopLayout;

	private Button buyButton;
	private Button favButton;
	private Button toTaskButton;
	private User mUser;

	private ImageView pbIv;
	private RelativeLayout pbLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.commodityactivity);
		
		// Must run after doInActivity, because it uses mTopLayout, pbLayout and pbIv, which
		// findView binds.
		changeColor();
		
		mUser=getPregnantApplication().getCurrentUser();

		if (getIntent() != null) {
			if(getIntent().getStringExtra("commodityId")!= null){
		      // Long.parseLong throws NumberFormatException if the extra is not a valid decimal
		      // long.
		      commodityId=Long.parseLong(getIntent().getStringExtra("commodityId"));
		     if((mCommodity=CommodityHelper.getCommodityById(this, commodityId))!=null){
		    	 refreshCommodity();
		     }
		     else{
		    	 // With no local copy and no network, nothing is loaded and refreshCommodity is
		    	 // never called.
		    	 if(NetworkStatus.getNetWorkStatus(this)>0){
		    		 new GetCommodityDetailThread(commodityId).start();
		    	 }
		     }
				
			}
		}
		
	}

	private void refreshCommodity(){
			mCommodityLayout.setVisibility(View.VISIBLE);
			nameTextView.setText(mCommodity.getName());
			// Appending the empty string turns the price into its text form.
			priceTextView.setText(mCommodity.getPrice()+"");
						
	     // A download is started when the stored path is null, empty, or does not name an existing
	     // regular file, such as a cached image that was deleted.
	     if (mCommodity.getImageLocalPath() == null || mCommodity.getImageLocalPath().equals("")||(!new File(mCommodity.getImageLocalPath())
		.isFile())) {
			
			new DownloadThread(imageView, mCommodity).start();
		}
		else {
			
			Bitmap bm = BitmapFactory.decodeFile(mCommodity.getImageLocalPath());
			// decodeFile returns null for an unreadable file, in which case the current image is
			// left unchanged.
			if (bm != null) {
				imageView.setImageBitmap(bm);
			}
		}
		// A null flag is treated like "not bookmarked" and gets the plain button.
		if(mCommodity.getIsBookmarked()!=null&&mCommodity.getIsBookmarked()==GobalConstants.CommodityIsBookmarked.YES){
			if(LightDBHelper.getIsFather(this)){
				favButton.setBackgroundResource(R.drawable.f_fav);
			}
			else{
				favButton.setBackgroundResource(R.drawable.m_fav);
			}
		}
		else{
			favButton.setBackgroundResource(R.drawable.favnormal);	
		}
		
		// The same rule applies as for bookmarks: only an explicit YES gets the coloured
		// add-to-task background.
		if(mCommodity.isAddToTask()!=null&&mCommodity.isAddToTask()==GobalConstants.AddToTask.YES){
			if(LightDBHelper.getIsFather(this)){
				toTaskButton.setBackgroundResource(R.drawable.f_addtotask);
			}
			else{
				toTaskButton.setBackgroundResource(R.drawable.m_addtotask);
			}
		}
		else{
			toTaskButton.setBackgroundResource(R.drawable.addtotasknormal);	
		}
	}

	@Override
	public void findView() {
		super.findView();
		mTopLayout=(RelativeLayout)findViewById(R.id.toplayout);
		nameTextView= (TextView) findViewById(R.id.name_tv);
		priceTextView = (TextView) findViewById(R.id.price_tv);
		imageView = (ImageView) findViewById(R.id.commodity_iv);
		buyButton = (Button) findViewById(R.id.buy_bt);
		favButton = (Button) findViewById(R.id.fav_bt);
		toTaskButton=(Button)findViewById(R.id.addtotask_bt);
		mCommodityLayout=(LinearLayout)findViewById(R.id.commodity_layout);
		pbIv=(ImageView)findViewById(R.id.pb_iv);
		pbLayout=(RelativeLayout)findViewById(R.id.pb_layout);
	}

	@Override
	public void initListener() {
		super.initListener();
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent lIntent = new Intent(CommodityActivity.this,
						BuyActivity.class);
				lIntent.putExtra("commodity", mCommodity);
				startActivity(lIntent);

			}
		});
		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null flag counts as NO, so the first tap on a never-set commodity bookmarks
				// it. The button changes before the server call, which runs in the background.
				if(mCommodity.getIsBookmarked()==null||mCommodity.getIsBookmarked().byteValue()==GobalConstants.CommodityIsBookmarked.NO){
					mCommodity.setIsBookmarked(GobalConstants.CommodityIsBookmarked.YES);
					if(LightDBHelper.getIsFather(CommodityActivity.this)){
						favButton.setBackgroundResource(R.drawable.f_fav);
					}
					else{
						favButton.setBackgroundResource(R.drawable.m_fav);
					}
					new CommodityFavThread(mCommodity, GobalConstants.CommodityFav.FAV).start();
				}
				else{
					mCommodity.setIsBookmarked(GobalConstants.CommodityIsBookmarked.NO);
					favButton.setBackgroundResource(R.drawable.favnormal);
					new CommodityFavThread(mCommodity, GobalConstants.CommodityFav.CANCELFAV).start();
				}
				// The bookmark time is stamped in both directions, and the local record is saved
				// whatever the server request later does.
				mCommodity.setBookmarkTime(DateHelper.getTextByDate(
						new Date(),"yyyy-MM-dd HH:mm:ss"));
				CommodityHelper.updateCommodity(CommodityActivity.this, mCommodity);
			}	
		});
		toTaskButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a token, the user is sent to registration instead of any task screen.
				if (getPregnantApplication().getCurrentUser().getToken() == null) {
					DialogHelper.showRigisterDialog(CommodityActivity.this);
				} else {
					// A commodity not yet added to a task always opens CreateTaskActivity with the
					// commodity.
					if(mCommodity.isAddToTask()==null||mCommodity.isAddToTask().byteValue()==GobalConstants.AddToTask.NO){
						Intent lIntent = new Intent();
						lIntent.setClass(CommodityActivity.this,
								CreateTaskActivity.class);
						lIntent.putExtra("commodity", mCommodity);
						startActivity(lIntent);
					}
					else{
					// If the flag says the commodity was added but no local task matches its id,
					// it falls back to creating a task. A task with status UNFINISH opens
					// UpdateTaskActivity; any other status opens LookUpTaskActivity.
					Task lTask = TaskHelper.getTaskByCommodityId(
							CommodityActivity.this, mCommodity.getCommodityId());
						Intent lIntent = new Intent();
					if (lTask == null) {
						
						lIntent.setClass(CommodityActivity.this,
								CreateTaskActivity.class);
						lIntent.putExtra("commodity", mCommodity);
						
					} else {
						lIntent.putExtra("task", lTask);
						if (lTask.getStatus() == GobalConstants.TaskStatus.UNFINISH) {
							lIntent.setClass(CommodityActivity.this,
									UpdateTaskActivity.class);
						} else {
							lIntent.setClass(CommodityActivity.this,
									LookUpTaskActivity.class);
						}
						
					}
					startActivity(lIntent);
					}
				}
			}
		});

	}
	private void changeColor(){
		if(LightDBHelper.getIsFather(this)){
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
			pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
			pbIv.setImageResource(R.drawable.ftoploadingiv);
		}
		else{
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
			pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
			pbIv.setImageResource(R.drawable.mtoploadingiv);
		}
	}

	class CommodityFavThread extends Thread {
		private Handler handler = new Handler();
		private Commodity commodity;
		/**
		 * Either CommodityFav.FAV or CommodityFav.CANCELFAV, as chosen by the fav button handler.
		 */
		byte status;

		public CommodityFavThread(Commodity _commodity,byte _status) {
			commodity = _commodity;
			status=_status;
		}

		public void run() {
			try {
				User lUser = getPregnantApplication().getCurrentUser();
				// A user without a token keeps favourites on the device only.
				if (lUser.getToken() != null) {
					new CommodityFav(CommodityActivity.this, lUser.getUid(), lUser.getToken(),
							commodity.getCommodityId(), status).connect();
				}
				handler.post(new Runnable() {
					public void run() {
						
					}

				});
			} catch (Exception e) {
				// Any failure, including in the network call, is logged only. The local bookmark
				// state set by the click handler is not rolled back.
				LogFile.SaveExceptionLog(e);
			}
		}
	}

	class DownloadThread extends Thread {

		private Handler handler = new Handler();
		private ImageView imageView;
		private Commodity commodity;
		private String imaLocalPath;

		public DownloadThread(ImageView _imageView, Commodity _commodity) {
			commodity = _commodity;
			imageView = _imageView;
		}

		public void run() {
			try {

				// The download runs on this worker thread. A path is stored only when it is
				// non-null and non-empty.
				imaLocalPath = FileHelper.downloadImage(commodity
						.getImageUrl());
				if(imaLocalPath!=null&&!imaLocalPath.equals("")){
					commodity.setImageLocalPath(imaLocalPath);
					CommodityHelper.updateCommodity(
							CommodityActivity.this, commodity);
				}
			} catch (Exception e) {

				LogFile.SaveExceptionLog(e);
			}
			// Posted outside the try, so it runs even after an exception. With no path, the image
			// view is left as it was.
			handler.post(new Runnable() {
				public void run() {
					if(imaLocalPath!=null&&!imaLocalPath.equals("")){
						imageView.setImageBitmap(BitmapFactory
							.decodeFile(imaLocalPath));
					}
				}

			});
		}
	}

	/**
	 * The constructor runs on the UI thread and starts the rotating loading indicator before run
	 * begins.
	 */
	class GetCommodityDetailThread extends Thread {
		private Handler handler = new Handler();
		private long commodityId;
		public GetCommodityDetailThread(long _commodityId) {
			
			commodityId=_commodityId;
			if(LightDBHelper.getIsFather(CommodityActivity.this)){
				pbLayout.setBackgroundResource(R.drawable.ftoploadingbg);
			}
			else{
				pbLayout.setBackgroundResource(R.drawable.mtoploadingbg);
			}
			Animation lRotateAnimation = AnimationUtils.loadAnimation(
					CommodityActivity.this, R.anim.rotate);
			lRotateAnimation.setInterpolator(new LinearInterpolator());
			pbIv.startAnimation(lRotateAnimation);
			pbIv.setVisibility(View.VISIBLE);
		}

		public void run() {
			try {
				CommodityDTO lCommodityDTO=null;
				if(mUser!=null){
					 lCommodityDTO=new GetCommodityDetail(
						mUser.getUid(), mUser.getToken(),commodityId).connect();
				}
				else{
					 // Without a current user, the request is sent with uid 0 and an empty token.
					 lCommodityDTO=new GetCommodityDetail(
							0L, "",commodityId).connect();
				}
				if(lCommodityDTO!=null){
					// mCommodity is replaced here on the worker thread, and the posted runnable
					// reads it on the UI thread. If the DTO is null, mCommodity stays null.
					mCommodity=DtoToObject.transferCommodity(lCommodityDTO, CommodityActivity.this);
					CommodityHelper.addCommodity(CommodityActivity.this, mCommodity);
				}
				handler.post(new Runnable() {
					public void run() {
						if(mCommodity!=null){
							refreshCommodity();
						}
						// Started whether or not a commodity was loaded, so the indicator is
						// hidden in both cases.
						new GoneThread().start();
					}
				});
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}
	}
	// hides the loading indicator after a short delay
	class GoneThread extends Thread {
		private Handler handler = new Handler();

		public GoneThread() {

		}

		public void run() {
			try {
				// The 500 ms wait keeps the indicator briefly visible before it is hidden.
				Thread.sleep(500);
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}

			handler.post(new Runnable() {
				public void run() {
					
					// The animation is cleared before hiding, and the idle background matching the
					// colour setting is restored.
					pbIv.clearAnimation();
					pbIv.setVisibility(View.GONE);
					if(LightDBHelper.getIsFather(CommodityActivity.this)){
						pbLayout.setBackgroundResource(R.drawable.ftoploadbg);
					}
					else{
						pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
					}
				}
			});
		}

	}

}
