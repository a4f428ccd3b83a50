/*
 * Supplies ViewPager pages, one per Commodity in the list, each showing name, price and image with
 * buy, favourite and add-to-task buttons. Images come from the commodity's local file through an
 * LruCache keyed by file path. When there is no usable local file, a DownloadThread fetches the
 * image, stores the path on the commodity, and posts back to the creating thread to show and cache
 * the bitmap. Favourite clicks change the commodity and its button at once, save it with
 * CommodityHelper, and leave the server call to a CommodityFavThread.
 */
package com.zennovel.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.TaskHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	/**
	 * Decoded bitmaps keyed by local image path, measured in bytes by sizeOf; instantiateItem and
	 * DownloadThread both read and fill it.
	 */
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * Not copied: getCount and instantiateItem read this list directly, and click handlers change
	 * its Commodity objects in place, so later pages see the new flags.
	 */
	List<Commodity> mCommodityList;
	private Context mContext;
	private User mUser;

	public MyPagerAdapter(List<Commodity> pCommodityList, Context pContext) {
		this.mContext = pContext;
		mCommodityList = pCommodityList;
		// getMemoryClass gives the app's heap limit in megabytes, so the cache gets a sixteenth of
		// it in bytes: with a memory class of 64, 1024*1024*64/16 = 4,194,304 bytes.
		int memClass = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int cacheSize = 1024 * 1024 * memClass / 16;
		System.out.println("cacheSize=" + cacheSize);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes makes the constructor's limit a byte budget; a 400x300 bitmap
				// with 1600 row bytes weighs 480,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		mUser = ((PregnantApplication) mContext.getApplicationContext())
				.getCurrentUser();
	}

	@Override
	public int getCount() {
		return mCommodityList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void clearCache() {
	}

	/**
	 * 总是返回 POSITION_NONE，使刷新时重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Builds the page for position, adds it at child index 0 and returns the view itself as the
	 * page key, which isViewFromObject compares by identity and destroyItem removes. A null
	 * commodity still yields an empty inflated page.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		System.out.println("instantiateItem========" + position);
		final View lView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpageritem, null);
		final Commodity commodity = mCommodityList.get(position);
		if (commodity != null) {
			TextView nametv = (TextView) lView.findViewById(R.id.name_tv);
			TextView pricetv = (TextView) lView.findViewById(R.id.price_tv);
			ImageView commodityiv = (ImageView) lView
					.findViewById(R.id.commodity_iv);
			Button buybt = (Button) lView.findViewById(R.id.buy_bt);
			final Button favbt = (Button) lView.findViewById(R.id.fav_bt);
			Button addtotaskbt = (Button) lView
					.findViewById(R.id.addtotask_bt);

			if (commodity.getName() != null)
				nametv.setText(commodity.getName());
			pricetv.setText(commodity.getPrice() + "");

			// Only a non-empty path naming an existing file is read; anything else starts a
			// download. If the cache misses and decodeFile returns null, the image stays unset and
			// no download starts.
			if (commodity.getImageLocalPath() != null
					&& !commodity.getImageLocalPath().equals("")
					&& new File(commodity.getImageLocalPath()).isFile()) {
				Bitmap tempBitmap = mLruCache.get(commodity
						.getImageLocalPath());
				if (tempBitmap != null) {
					commodityiv.setImageBitmap(tempBitmap);
				} else {
					Bitmap lBitmap = BitmapFactory.decodeFile(commodity
							.getImageLocalPath());
					if (lBitmap != null) {
						// Cached only after a successful decode, so later pages for the same path
						// skip decoding.
						mLruCache
								.put(commodity.getImageLocalPath(), lBitmap);
						commodityiv.setImageBitmap(lBitmap);
					}
				}
			} else {
				new DownloadThread(commodityiv, commodity).start();
			}

			buybt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent lIntent = new Intent(mContext, BuyActivity.class);
					lIntent.putExtra("commodity", commodity);
					mContext.startActivity(lIntent);
					MobclickAgent.onEvent(mContext, "buy",
							mContext.getString(R.string.umengcommoditybuy));
				}
			});

			commodityiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent lIntent = new Intent(mContext, BuyActivity.class);
					lIntent.putExtra("commodity", commodity);
					mContext.startActivity(lIntent);
					MobclickAgent.onEvent(mContext, "buy");
				}
			});

			// Bookmarked icons come in two variants chosen by LightDBHelper.getIsFather; a null
			// flag counts as not bookmarked.
			if (commodity.getIsBookmarked() != null
					&& commodity.getIsBookmarked() == GobalConstants.CommodityIsBookmarked.YES) {
				if (LightDBHelper.getIsFather(mContext))
					favbt.setBackgroundResource(R.drawable.f_fav);
				else
					favbt.setBackgroundResource(R.drawable.m_fav);
			} else
				favbt.setBackgroundResource(R.drawable.favnormal);

			if (commodity.isAddToTask() != null && commodity.isAddToTask() == GobalConstants.AddToTask.YES) {
				if (LightDBHelper.getIsFather(mContext))
					addtotaskbt.setBackgroundResource(R.drawable.f_addtotask);
				else
					addtotaskbt.setBackgroundResource(R.drawable.m_addtotask);
			} else
				addtotaskbt.setBackgroundResource(R.drawable.addtotasknormal);

			favbt.invalidate();
			favbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles: null or NO becomes YES with a FAV request, anything else becomes NO
					// with CANCELFAV. Icon and local flag change before the request thread starts,
					// so the page does not wait on the network.
					if (commodity.getIsBookmarked() == null || commodity.getIsBookmarked() == GobalConstants.CommodityIsBookmarked.NO) {
						commodity.setIsBookmarked(GobalConstants.CommodityIsBookmarked.YES);

						if (LightDBHelper.getIsFather(mContext))
							favbt.setBackgroundResource(R.drawable.f_fav);
						else
							favbt.setBackgroundResource(R.drawable.m_fav);

						new CommodityFavThread(commodity, GobalConstants.CommodityFav.FAV).start();
					} else {
						commodity.setIsBookmarked(GobalConstants.CommodityIsBookmarked.NO);
						favbt.setBackgroundResource(R.drawable.favnormal);
						new CommodityFavThread(commodity, GobalConstants.CommodityFav.CANCELFAV).start();
					}
					// The bookmark time is stamped on both adding and removing, and the commodity
					// is saved locally whatever the server call later does.
					commodity.setBookmarkTime(DateHelper.getTextByDate(
							new Date(), "yyyy-MM-dd HH:mm:ss"));
					CommodityHelper.updateCommodity(mContext, commodity);
				}
			});

			addtotaskbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current user at click time rather than the mUser captured in the
					// constructor, so a token gained after the page was built is seen.
					if (((PregnantApplication) mContext
							.getApplicationContext()).getCurrentUser().getToken() == null) {
						DialogHelper.showRigisterDialog(mContext);
						return;
					}
					// Not yet added opens CreateTaskActivity; added but with no task for the
					// commodity id also opens it; an UNFINISH task opens UpdateTaskActivity and
					// any other status LookUpTaskActivity, both with the task extra.
					if (commodity.isAddToTask() == null || commodity.isAddToTask() == GobalConstants.AddToTask.NO) {
						Intent lIntent = new Intent();
						lIntent.setClass(mContext, CreateTaskActivity.class);
						lIntent.putExtra("commodity", commodity);
						mContext.startActivity(lIntent);
					} else {
						Task lTask = TaskHelper.getTaskByCommodityId(mContext,
								commodity.getCommodityId());
						Intent lIntent = new Intent();
						if (lTask == null) {
							lIntent.setClass(mContext,
									CreateTaskActivity.class);
							lIntent.putExtra("commodity", commodity);
						} else {
							lIntent.putExtra("task", lTask);
							if (lTask.getStatus() == GobalConstants.TaskStatus.UNFINISH)
								lIntent.setClass(mContext,
										UpdateTaskActivity.class);
							else
								lIntent.setClass(mContext,
										LookUpTaskActivity.class);
						}
						mContext.startActivity(lIntent);
					}
				}
			});
		}
		((ViewPager) container).addView(lView, 0);
		return lView;
	}

	/**
	 * Scales bm to newWidth with one factor on both axes, keeping the aspect ratio: 800x600 to
	 * width 400 gives factor 0.5 and a 400x300 bitmap.
	 */
	private Bitmap getBitmap(Bitmap bm, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		System.out.println("destroyItem===" + position);
		((ViewPager) collection).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * No pager state is saved, and restoreState ignores what it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Fetches one commodity's image off the UI thread. The Handler field is built during
	 * construction, so it binds to the Looper of the thread creating the DownloadThread, here the
	 * one running instantiateItem, and its posts run there.
	 */
	class DownloadThread extends Thread {
		private String imaLocalPath;
		private Handler handler = new Handler();
		private Commodity commodity;
		private ImageView imageView;

		public DownloadThread(ImageView imageView, Commodity commodity) {
			this.commodity = commodity;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			try {
				imaLocalPath = FileHelper
						.downloadImage(commodity.getImageUrl());
				// Only a non-empty result is recorded and persisted, so the next instantiateItem
				// for this commodity finds the file and uses the cache.
				if (imaLocalPath != null && !imaLocalPath.equals("")) {
					commodity.setImageLocalPath(imaLocalPath);
					CommodityHelper.updateCommodity(mContext, commodity);
				}

			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
			// Posted whether or not the download worked; with no path the runnable leaves the view
			// alone.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imaLocalPath != null && !imaLocalPath.equals("")) {
						// Sets the image on the view captured at construction, then caches a
						// bitmap under the commodity's new local path.
						imageView.setImageBitmap(BitmapFactory
								.decodeFile(imaLocalPath));
						Bitmap lBitmap = BitmapFactory.decodeFile(commodity
								.getImageLocalPath());
						if (lBitmap != null) {
							mLruCache.put(commodity.getImageLocalPath(),
									lBitmap);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends one favourite change, FAV or CANCELFAV, for a commodity in the background; exceptions
	 * from reading the user or connecting are logged and dropped.
	 */
	class CommodityFavThread extends Thread {
		private Handler handler = new Handler();
		byte status;
		private Commodity commodity;

		public CommodityFavThread(Commodity commodity, byte status) {
			this.commodity = commodity;
			this.status = status;
		}

		@Override
		public void run() {
			try {
				User lUser = ((PregnantApplication) mContext
						.getApplicationContext()).getCurrentUser();
				// A user without a token keeps favourites on the device only.
				if (lUser.getToken() != null) {
					new CommodityFav(mContext, lUser.getUid(), lUser.getToken(),
							commodity.getCommodityId(), status).connect();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}
	}
}
