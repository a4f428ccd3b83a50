/*
 * Backs a list of favourited commodities, binding each row's image, name and price and wiring
 * three actions: open or create a task, open the buy screen, and drop the favourite. Row views are
 * reused through a HolderView kept in the view tag. Images come from a local file when one exists,
 * through an LruCache keyed by file path. Otherwise a DownloadThread fetches the file, records its
 * path on the commodity, and hands the bitmap back to the UI thread. Dropping a favourite changes
 * the list and the local store at once, then calls CommodityFav on a worker thread for a user with
 * a token.
 */
package com.zennovel.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zennovel.R;
import com.zennovel.activity.BuyActivity;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.activity.LookUpTaskActivity;
import com.zennovel.activity.UpdateTaskActivity;
import com.zennovel.appinterface.CommodityFav;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.TaskHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 商品数据适配器
 */
public class GoodsFavAdapter extends BaseAdapter{
	/**
	 * Decoded bitmaps keyed by their local file path; getView fills it directly and DownloadThread
	 * fills it from a step posted to the UI thread.
	 */
	private LruCache<String,Bitmap> mLruCache;
	private Context mContext;//父组件上下文
	/**
	 * Held by reference, so removing an entry when a favourite is cancelled also shrinks the
	 * caller's list.
	 */
	private List<Commodity> mCommodityList;
	private User mUser;
	
	public GoodsFavAdapter(List<Commodity> pCommodityList,Context pContext){
		this.mCommodityList = pCommodityList;
		this.mContext = pContext;
		
		ActivityManager lActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass gives the app heap limit in megabytes, so the cache gets 1/16 of it in
		// bytes: a memory class of 64 yields 65536 * 64 = 4194304 bytes, 4 MB; 1024 * 1024 / 16
		// divides evenly, so nothing is lost to integer division.
		int lMaxMemory = lActivityManager.getMemoryClass();
		int cacheSize = 1024 * 1024 / 16 * lMaxMemory;
		System.out.println("cacheSize="+cacheSize);
		// 创建LruCache实例，大小为可用内存的1/16
		mLruCache = new LruCache<String,Bitmap>(cacheSize){
			// Size is counted in bytes to match the byte budget above; a 100 x 100 ARGB_8888
			// bitmap has 400 row bytes, so it counts as 40000.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				//按Bitmap占用的字节数计算
				return value.getRowBytes()*value.getHeight();
			}
		};
		
		this.mUser = ((PregnantApplication)mContext.getApplicationContext()).getCurrentUser();
	}

	@Override
	public int getCount() {
		return mCommodityList.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mCommodityList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// Positions double as ids, so an id does not follow its commodity once rows are removed.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		HolderView lHolderView = null;;
		final Commodity lCommodity = mCommodityList.get(pPosition);
		
		// A new row inflates the layout once and stores its children in a HolderView on the view's
		// tag; a recycled row reads them back from the tag.
		if(pConvertView == null){
			pConvertView = LayoutInflater.from(mContext).inflate(R.layout.goodsfavadapter, null);
			lHolderView = new HolderView();
			lHolderView.setCommodityIv((ImageView)pConvertView.findViewById(R.id.commodity_iv));//商品图片
			lHolderView.setDescribeTv((TextView)pConvertView.findViewById(R.id.describe_tv));//商品名称
			lHolderView.setPriceTv((TextView)pConvertView.findViewById(R.id.price_tv));//商品价格
			lHolderView.setCancelFavIv((ImageView)pConvertView.findViewById(R.id.fav_iv));
			lHolderView.setCancelFavLayout((LinearLayout)pConvertView.findViewById(R.id.fav_layout));//取消收藏
			lHolderView.setBuyIv((ImageView)pConvertView.findViewById(R.id.buy_iv));
			lHolderView.setBuyLayout((LinearLayout)pConvertView.findViewById(R.id.buy_layout));//购买
			lHolderView.setToTaskIv((ImageView)pConvertView.findViewById(R.id.totask_iv));
			lHolderView.setToTaskLayout((LinearLayout)pConvertView.findViewById(R.id.totask_layout));//添加任务
			
			pConvertView.setTag(lHolderView);
		}else{
			lHolderView = (HolderView)pConvertView.getTag();
		}
		
		// Tells a late download whether the row still shows its commodity.
		lHolderView.getCommodityIv().setTag(lCommodity.getCommodityId());
		lHolderView.getDescribeTv().setText(lCommodity.getName());
		// Concatenation turns the price into a CharSequence; an int passed to setText on its own
		// would be read as a string resource id.
		lHolderView.getPriceTv().setText(lCommodity.getPrice()+"");
		// A null, empty or no-longer-existing local path starts a background download; the image
		// arrives later, and only if this row still shows the same commodity.
		if(lCommodity.getImageLocalPath() == null || lCommodity.getImageLocalPath().equals("") || new File(lCommodity.getImageLocalPath()).isFile() == false){
			DownloadThread lDownloadThread = new DownloadThread(lHolderView.getCommodityIv(),lCommodity);
			lDownloadThread.start();
		}else{
    		// A cache hit reuses the bitmap; on a miss the file is decoded and, when decoding
    		// succeeds, cached under its path before being shown.
    		Bitmap mBitmap = mLruCache.get(lCommodity.getImageLocalPath());
    		if(mBitmap != null){
    			lHolderView.getCommodityIv().setImageBitmap(mBitmap);
    		}else{
    			mBitmap = BitmapFactory.decodeFile(lCommodity.getImageLocalPath());
    			if(mBitmap!=null){
    				mLruCache.put(lCommodity.getImageLocalPath(), mBitmap);
    				lHolderView.getCommodityIv().setImageBitmap(mBitmap);
    			}
    		}
		}
		
		// The to-task icon shows whether a task exists and, when it does, which of two themes
		// LightDBHelper.getIsFather selects.
		if(lCommodity.isAddToTask() == GobalConstants.AddToTask.YES){//已经添加过任务
			if(LightDBHelper.getIsFather(mContext) == true){//男版
				lHolderView.getToTaskIv().setImageResource(R.drawable.ffav_totask);
			}else{
				lHolderView.getToTaskIv().setImageResource(R.drawable.mfav_totask);
			}
		}else{
			lHolderView.getToTaskIv().setImageResource(R.drawable.favtotask_normal);
		}
		
		// Bookmarked rows take a themed icon chosen the same way as the to-task icon.
		if(lCommodity.getIsBookmarked() == GobalConstants.CommodityIsBookmarked.YES){//已经收藏
			if(LightDBHelper.getIsFather(mContext) == true){//男版
				lHolderView.getCancelFavIv().setImageResource(R.drawable.ffav_fav);
			}else{
				lHolderView.getCancelFavIv().setImageResource(R.drawable.mfav_fav);
			}
		}
		
		// Click handlers are attached again on every bind so each closes over the commodity this
		// recycled row now shows.
		lHolderView.getToTaskLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current user is fetched at click time rather than taken from mUser; a null
				// token shows the registration dialog instead of any task screen.
				if (((PregnantApplication)mContext.getApplicationContext()).getCurrentUser().getToken() == null) {
					DialogHelper.showRigisterDialog(mContext);
				}else{
					// Flag NO opens task creation for this commodity. Otherwise the stored task
					// decides: none found falls back to CreateTaskActivity, UNFINISH opens
					// UpdateTaskActivity, and any other status opens LookUpTaskActivity.
					if(lCommodity.isAddToTask() == GobalConstants.AddToTask.NO ){//还没有添加过任务
						Intent lIntent = new Intent();
						lIntent.setClass(mContext, CreateTaskActivity.class);
						lIntent.putExtra("commodity", lCommodity);
						mContext.startActivity(lIntent);
					}else{
						Task lTask = TaskHelper.getTaskByCommodityId(mContext, lCommodity.getCommodityId());
						Intent lIntent = new Intent();
						if(lTask == null){
							lIntent.setClass(mContext,CreateTaskActivity.class);
							lIntent.putExtra("commodity", lCommodity);
						}else{
							lIntent.putExtra("task", lTask);
							if(lTask.getStatus() == GobalConstants.TaskStatus.UNFINISH){//未完成
								lIntent.setClass(mContext, UpdateTaskActivity.class);
							}else{
								lIntent.setClass(mContext, LookUpTaskActivity.class);
							}
						}
						mContext.startActivity(lIntent);
					}
				}
			}
		});
		
		// The buy area and the image both open BuyActivity with the commodity; only this one adds
		// a label string to the analytics event.
		lHolderView.getBuyLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(mContext,BuyActivity.class);
				lIntent.putExtra("commodity", lCommodity);
				mContext.startActivity(lIntent);
				//umeng统计购买次数
				MobclickAgent.onEvent(mContext,"buy",mContext.getString(R.string.umengfavbuy));
			}
		});
		
		lHolderView.getCommodityIv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(mContext,BuyActivity.class);
				lIntent.putExtra("commodity", lCommodity);
				mContext.startActivity(lIntent);
				//umeng统计买次数
				MobclickAgent.onEvent(mContext,"buy");
			}
		});
		
		lHolderView.getCancelFavLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: the commodity leaves the list before notifyDataSetChanged so its
				// row disappears on redraw, the local record is saved with the NO flag, other
				// screens get a refresh broadcast, and the remote update runs last, off the UI
				// thread.
				lCommodity.setIsBookmarked(GobalConstants.CommodityIsBookmarked.NO);//取消收藏
				mCommodityList.remove(lCommodity);
				CommodityHelper.updateCommodity(mContext, lCommodity);//更新收藏我表
				notifyDataSetChanged();//通知更新
				BroadCastHelper.sendReflushCommodityBroadcast(mContext);//刷新商品
				
				CommodityFavThread lCommodityFavThread = new CommodityFavThread(lCommodity,GobalConstants.CommodityFav.CANCELFAV);
				lCommodityFavThread.start();
			}
		});
		return pConvertView;
	}
	
	/**
	 * Holds a row's child views so binding a recycled row skips every findViewById.
	 */
	public class HolderView implements Serializable{
		private static final long serialVersionUID = 8202294968497901240L;
		private ImageView commodityIv;
		private TextView describeTv;
		private TextView priceTv;
		private LinearLayout cancelFavLayout;
		private LinearLayout buyLayout;
		private LinearLayout toTaskLayout;
		
		private ImageView toTaskIv;
		private ImageView buyIv;
		private ImageView cancelFavIv;
		
		
		public ImageView getCommodityIv() {
			return commodityIv;
		}
		public void setCommodityIv(ImageView pCommodityIv) {
			this.commodityIv = pCommodityIv;
		}
		public TextView getDescribeTv() {
			return describeTv;
		}
		public void setDescribeTv(TextView pDescribeTv) {
			this.describeTv = pDescribeTv;
		}
		public TextView getPriceTv() {
			return priceTv;
		}
		public void setPriceTv(TextView pPriceTv) {
			this.priceTv = pPriceTv;
		}
		public LinearLayout getToTaskLayout() {
			return toTaskLayout;
		}
		public void setToTaskLayout(LinearLayout pToTaskLayout) {
			this.toTaskLayout = pToTaskLayout;
		}
		public LinearLayout getBuyLayout() {
			return buyLayout;
		}
		public void setBuyLayout(LinearLayout pBuyLayout) {
			this.buyLayout = pBuyLayout;
		}
		public LinearLayout getCancelFavLayout() {
			return cancelFavLayout;
		}
		public void setCancelFavLayout(LinearLayout pCancelFavLayout) {
			this.cancelFavLayout = pCancelFavLayout;
		}
		public ImageView getToTaskIv() {
			return toTaskIv;
		}
		public void setToTaskIv(ImageView pToTaskIv) {
			this.toTaskIv = pToTaskIv;
		}
		public ImageView getBuyIv() {
			return buyIv;
		}
		public void setBuyIv(ImageView pBuyIv) {
			this.buyIv = pBuyIv;
		}
		public ImageView getCancelFavIv() {
			return cancelFavIv;
		}
		public void setCancelFavIv(ImageView pCancelFavIv) {
			this.cancelFavIv = pCancelFavIv;
		}
	}
	
	/**
	 * Fetches one commodity image off the UI thread and saves the new path on the commodity and in
	 * local storage, then on the UI thread shows the image and caches the bitmap.
	 */
	class DownloadThread extends Thread{
		private String imaLocalPath;
		/**
		 * Built in the field initialiser, so it binds to the looper of the thread that constructs
		 * the DownloadThread, the one running getView; posted steps run there, not on the download
		 * thread.
		 */
		private Handler handler = new Handler();
		private Commodity commodity;
		private ImageView imageView;
		
		public DownloadThread(ImageView imageView,Commodity commodity){
			this.commodity = commodity;
			this.imageView = imageView;
		}
		
		@Override
		public void run(){
			// An exception from the download leaves imaLocalPath null, so the posted step below
			// does nothing.
			try {
				imaLocalPath = FileHelper.downloadImage(commodity.getImageUrl());
				if(imaLocalPath!=null &&!imaLocalPath.equals("")){
					commodity.setImageLocalPath(imaLocalPath);
					//更新商品图片路径
					CommodityHelper.updateCommodity(mContext, commodity);
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
			// The step is posted whether or not the download worked; its empty-path check is what
			// turns a failure into a no-op.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(imaLocalPath!=null &&!imaLocalPath.equals("")){
						// A row recycled for another commodity keeps that one's image.
						if(commodity.getCommodityId().equals(imageView.getTag())){
							imageView.setImageBitmap(BitmapFactory.decodeFile(imaLocalPath));
						}
						// The bitmap is cached under the commodity's new local path, the same key
						// getView looks up on the next bind.
						Bitmap mBitmap = BitmapFactory.decodeFile(commodity.getImageLocalPath());
						if(mBitmap!=null){
		    				mLruCache.put(commodity.getImageLocalPath(), mBitmap);
		    			}
					}
				}
			});
		}
	}
	
	/**
	 * Carries one favourite change to CommodityFav; status is the GobalConstants.CommodityFav
	 * value, such as CANCELFAV from the cancel handler.
	 */
	class CommodityFavThread extends Thread{
		private Handler handler;
		private Commodity commodity;
		byte status;
		
		public CommodityFavThread(Commodity commodity,byte status){
			// Created in the constructor, so it binds to the thread that builds this object, here
			// the one running the click handler.
			this.handler = new Handler();
			this.commodity = commodity;
			this.status = status;
		}
		
		@Override
		public void run(){
			// Any exception, including one from CommodityFav, is logged and swallowed; the local
			// change made before the thread started stays in place.
			try{
				User lUser=((PregnantApplication)mContext.getApplicationContext()).getCurrentUser();
				// A user without a token keeps favourites on the device only.
				if(lUser.getToken()!=null){
					new CommodityFav(mContext,lUser.getUid(),lUser.getToken(),commodity.getCommodityId(),status).connect();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}catch(Exception e){
				LogFile.SaveExceptionLog(e);
			}
		}
	}
}
