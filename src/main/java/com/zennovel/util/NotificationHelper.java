/*
 * Posts app notifications with default sound and vibration and removes each one two seconds later.
 * Every show method builds a Notification using the logo and the text as ticker, title and body,
 * then hands it to sendNotification. That method replaces any notice with the same id and starts a
 * GoneThread, which sleeps and then cancels on the main thread only if no later post reused the
 * id. The NotificationManager is cached in a static field on first use and shared with GoneThread.
 */
package com.zennovel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zennovel.R;
import com.zennovel.activity.PregnantActivity;

import java.util.concurrent.ConcurrentHashMap;

/** 
 * 通知管理类，一般功能：发送通知，取消通知 
 */  
public class NotificationHelper {
	/**
	 * The three plain notices share NORMALID, so each replaces the previous one; new-task notices
	 * use NEWTASK and stand apart.
	 */
	private static final int NORMALID=0;
	private static final int NEWTASK=1;
	/**
	 * GoneThread reads this field directly; sendNotification fills it before any thread starts.
	 */
	static NotificationManager mNotificationManager=null;
	
	private static NotificationManager getNotificationManager(Context context){
		if(mNotificationManager==null){
			mNotificationManager=(NotificationManager)context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
	
	public static void sendNotification(Context context,int id,Notification notif){
 		 // This assignment overwrites any defaults the caller had set on notif.
 		 notif.defaults = Notification.DEFAULT_SOUND 
                | Notification.DEFAULT_VIBRATE;//Notification的默认值  声音与震动  
 		 // Cancelling and re-posting the same id makes a repeated notice replace the old one
 		 // instead of stacking.
 		 getNotificationManager(context).cancel(id);
 		 getNotificationManager(context).notify(id, notif);
 		 new GoneThread(id).start();

	}
	
	static class GoneThread extends  Thread{
		/**
		 * The last GoneThread of each id: only it cancels, so a notice posted again under the same
		 * id keeps its own two seconds.
		 */
		static ConcurrentHashMap<Integer, GoneThread> latest=new ConcurrentHashMap<Integer, GoneThread>();
		/**
		 * The cancel is posted to the main thread, as pushes notify from the XMPP listener's
		 * thread, which has no Looper.
		 */
		private Handler handler=new Handler(Looper.getMainLooper());
		int notificationId;
		public GoneThread(int mnotificationId){
			notificationId=mnotificationId;
			// Registering in the constructor, before start, replaces any older thread for this id,
			// so that thread's conditional remove later fails.
			latest.put(mnotificationId, this);
		}
		
		public void run(){
			try {
				// An interrupt only cuts the wait short; the cancel is still posted.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Example: A posts id 0 at 0s and B posts it again at 1s; A wakes at 2s, its
					// remove fails and the notice stays, then B cancels it at 3s.
					if(latest.remove(notificationId, GoneThread.this)){
						mNotificationManager.cancel(notificationId);
					}
				}
			});		 
		}
	}
	
	/**
	 * 接受配对
	 * @param contenttext
	 */
	public static void showAcceptPairNotify(Context context,String contenttext){
		Notification lNotification=new Notification(R.drawable.logo,contenttext,System.currentTimeMillis());
		// Tapping fires a PendingIntent over an empty Intent with request code 1, the same for all
		// three plain notices.
		PendingIntent pdIntent=PendingIntent.getActivity(context, 1, new Intent(),PendingIntent.FLAG_UPDATE_CURRENT);
		lNotification.setLatestEventInfo(context,contenttext,contenttext, pdIntent);  
		// AUTO_CANCEL removes the notice when tapped; plain assignment drops any other flags.
		lNotification.flags = Notification.FLAG_AUTO_CANCEL;  
		sendNotification(context,NORMALID, lNotification);
	}
	
	/**
	 * 配对中
	 * @param contenttext
	 */
	public static void showPairingNotify(Context context,String contenttext){
		Notification lNotification=new Notification(R.drawable.logo,contenttext,System.currentTimeMillis());
		PendingIntent pdIntent=PendingIntent.getActivity(context, 1, new Intent(),PendingIntent.FLAG_UPDATE_CURRENT);
		lNotification.setLatestEventInfo(context,contenttext,contenttext, pdIntent);  
		lNotification.flags = Notification.FLAG_AUTO_CANCEL;  
		sendNotification(context,NORMALID, lNotification);
	}
	
	
	/**
	 * 普通消消息提示
	 * @param contenttext
	 */
	public static void showNormalNotify(Context context,String contenttext){
		 	Notification lNotification=new Notification(R.drawable.logo,contenttext,System.currentTimeMillis());
		 	PendingIntent pdIntent=PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		 	lNotification.setLatestEventInfo(context,contenttext,contenttext, pdIntent);  
		 	lNotification.flags = Notification.FLAG_AUTO_CANCEL;  
		    sendNotification(context,NORMALID, lNotification);
	}
	
	/**
	 * 新任务推送
	 * @param contenttext
	 */
	public static void showNewTaskNotify(Context context,String contenttext){
	 	Notification lNotification=new Notification(R.drawable.logo,contenttext,System.currentTimeMillis());
	 	Intent lIntent=new Intent(context,PregnantActivity.class);
		// CLEAR_TOP removes activities above an existing PregnantActivity, and the towhere extra
		// tells it which screen to show.
		lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 	lIntent.putExtra("towhere", GobalConstants.Towhere.TASKFRAGMENT);
	 	// Request code 100 keeps this PendingIntent apart from the code 1 ones.
	 	PendingIntent pdIntent=PendingIntent.getActivity(context, 100, lIntent, 
	 			PendingIntent.FLAG_UPDATE_CURRENT);
	 	lNotification.setLatestEventInfo(context,contenttext,contenttext, pdIntent);  
		lNotification.flags = Notification.FLAG_AUTO_CANCEL;  
	   sendNotification(context,NEWTASK, lNotification);
	}
}
