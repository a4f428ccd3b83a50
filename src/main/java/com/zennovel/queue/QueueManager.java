/*
 * Runs queued alarms one at a time on a single background thread, started when the class is first
 * used. addAlarm adds to the AlarmHanderQueue and wakes the thread. The thread looks only at the
 * head: it starts a handler whose status is NOSTART and removes it once its status is FINISH. In
 * any other state the loop keeps checking the same head, so later alarms wait behind it.
 */
package com.zennovel.queue;

import android.content.Context;
import android.os.Handler;

import com.zennovel.data.Task;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

public class QueueManager {
	private static QueueManager instance = new QueueManager();
	private static AlarmHanderQueue alarmHanderQueue;
	private static AlarmHandler alarmHander;
	private Handler handler = new Handler();
	private static HandleThread handleThread;
	
	
	private QueueManager(){
		alarmHanderQueue = AlarmHanderQueue.getInstance();
		handleThread = new HandleThread();
		handleThread.start();
	}
	
	
	public static void addAlarm(Context context,Task task){
		alarmHanderQueue.addAlarm(context,task);
		// The notify runs under the HandleThread monitor, the same one the thread waits on, so a
		// waiting thread wakes for the new alarm.
		synchronized (handleThread) {
			handleThread.notify();
		}
	}
	
	public static AlarmHandler getFirstAlarmHandler(){
		return alarmHanderQueue.getFirst();
	}
	
	 class HandleThread extends Thread{
		public HandleThread(){
		}
		@Override
			public void run() {
				while(true)
					try {
						while(true){
							if(alarmHanderQueue.getFirst()!=null){
								if(alarmHanderQueue.getFirst() != null){
									alarmHander = alarmHanderQueue.getFirst();
									if(alarmHander.getAlarmStatus() == GobalConstants.AlarmStatus.NOSTART){
										System.out.println("getFirst     handler   alarm");
										alarmHander.handle(handler);
									}else if(alarmHander.getAlarmStatus() == GobalConstants.AlarmStatus.FINISH){
										System.out.println("removeFirst==============");
										alarmHanderQueue.removeFirst();
									}
								}
							}else {
								// Checked again under the lock that addAlarm notifies on, so an alarm
								// added since the check above is not missed.
								synchronized (this) {
									if(alarmHanderQueue.getFirst()==null){
										wait();
									}
								}
								
							}
						}
					} catch (Exception e) {
						// Any exception is logged and the outer loop starts again from the current
						// head.
						LogFile.SaveExceptionLog(e);
					}
			}
	 }
}
