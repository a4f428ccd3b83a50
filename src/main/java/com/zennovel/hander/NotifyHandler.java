/*
 * Drives one ongoing download notification and, when the download is done, opens the package
 * installer on the saved file. It holds the download state (total length, bytes so far, local
 * path), which DownloadThread writes and NotifyThread reads. handleMessage renders that state for
 * the codes NotifyThread sends: -1 failed, 0 started, 1 progress, 2 done. Every update reuses the
 * same Notification and RemoteViews under GobalConstants.NotificationID.PROGRESS, so each post
 * replaces the one before it.
 */
package com.zennovel.hander;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.zennovel.R;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.GobalConstants;

import java.io.File;
import java.math.BigDecimal;

public class NotifyHandler extends Handler {

	Notification notification;
	private int downloadFileLength;
	private int filelength;
	private String localFilePath;
	NotificationManager manager;
	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	private Context mContext;


	public NotifyHandler(Context pContext) {
		super();
		mContext = pContext;
		
		notification = new Notification(R.drawable.logo,
				mContext.getString(R.string.download_file),
				System.currentTimeMillis());
		manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_NO_CLEAR stops the user from swiping the notification away during the download. The
		// failure case replaces it with FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(mContext
				.getApplicationContext().getPackageName(),
				R.layout.notifyprogresslayout);
		// 当点出通知栏时想要执行的intent
		Intent notificationIntent = new Intent();
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentItent;
	}

	public int getDownloadFileLength() {
		return downloadFileLength;
	}

	public void setDownloadFileLength(int downloadFileLength) {
		this.downloadFileLength = downloadFileLength;
	}

	public int getFilelength() {
		return filelength;
	}

	public void setFilelength(int filelength) {
		this.filelength = filelength;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!Thread.currentThread().isInterrupted()){
		switch (msg.what) {
		// On failure the progress bar is hidden and the failed text is shown.
		// LightDBHelper.setIsDownloadApk is called with false, as it is on success.
		case -1:
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView.setInt(R.id.pb, "setVisibility",
					View.GONE);
			notification.contentView.setTextViewText(R.id.progresscounttv,
					mContext.getString(R.string.file_download_failed));
			manager.notify(GobalConstants.NotificationID.PROGRESS, notification);
			LightDBHelper.setIsDownloadApk(mContext, false);
			break;
		case 0:
			notification.contentView.setProgressBar(R.id.pb, filelength,
					downloadFileLength, false);
			notification.contentView.setTextViewText(R.id.progresscounttv, "0%");
			notification.contentView.setTextViewText(R.id.appname, mContext.getString(R.string.title_activity_pregnant));
			manager.notify(GobalConstants.NotificationID.PROGRESS, notification);
			break;
		case 1:
			notification.contentView.setProgressBar(R.id.pb, filelength,
					downloadFileLength, false);
			// NotifyThread sends code 1 only while 0 < downloadFileLength < filelength, so the
			// divisor is positive. For example, 512000 of 1024000 bytes gives 50%.
			int count = downloadFileLength * 100 / filelength;
			notification.contentView.setTextViewText(R.id.progresscounttv, (count)
					+ "%");
			notification.contentView.setTextViewText(R.id.appname, mContext.getString(R.string.title_activity_pregnant)+"("+getSize(filelength)+")");
			manager.notify(GobalConstants.NotificationID.PROGRESS, notification);
			break;
		case 2:
			// 下载完毕后变换通知形式
			notification.contentView.setInt(R.id.pb, "setVisibility",
					View.GONE);
			// 移除进度条
			notification.contentView.setTextViewText(R.id.progresscounttv,
					mContext.getString(R.string.file_download_success));
			manager.notify(GobalConstants.NotificationID.PROGRESS, notification);
			// The finished notification is posted and then cancelled at once, so it leaves the
			// status bar before the installer opens.
			manager.cancel(GobalConstants.NotificationID.PROGRESS);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(localFilePath)),
					"application/vnd.android.package-archive"); 
			// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity; without it
			// startActivity throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			LightDBHelper.setIsDownloadApk(mContext, false);
			break;
		}

		}
		super.handleMessage(msg);
	}
	/**
	 * Formats a byte count in 1024-based units, rounded half-up to two decimals, and prints the
	 * double as-is. For example, 1572864 gives 1.5M, 1536 gives 1.5K and 500 gives 500B.
	 */
	private String getSize(long size){
		String fileSize="";
		if(size>=1048576){
			double l=(double)size/1048576;
			BigDecimal bigDecimal=new BigDecimal(l);
			double f=bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			fileSize=f +"M";
		}else if(size<1048576&&size>=1024){
			double l=(double)size/1024;
			BigDecimal bigDecimal=new BigDecimal(l);
			double f=bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			fileSize=f +"K";
		}else if(size<1024){
			fileSize=size + "B";
		}
		return fileSize;
	}

}
