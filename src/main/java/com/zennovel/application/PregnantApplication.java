/*
 * Holds process-wide state: the signed-in user loaded at start, plus page and loading flags that
 * other components set and read. On start it also clears the apk-download flag and installs the
 * crash handler, which sends earlier reports. Every alarm is a broadcast with the same action and
 * a clockType extra. The heartbeat alarm repeats every five minutes under heartAlarmID, and a task
 * alarm fires once at its notice time under the task's row id. cancelClock rebuilds a matching
 * PendingIntent from the action and request code to stop either kind.
 */
package com.zennovel.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zennovel.crash.CrashHandler;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.UserHelper;

import java.util.Calendar;
import java.util.Date;

public class PregnantApplication extends Application {
    private boolean isTaskPage;
    public boolean isTaskPage() {
        return isTaskPage;
    }

    public void setTaskPage(boolean isTaskPage) {
        this.isTaskPage = isTaskPage;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Loaded from UserHelper in onCreate and replaced through setUser, so getCurrentUser may
     * return whatever the helper produced, including null.
     */
    private User user;
    
    /**
     * These two flags are only stored here; callers set them to mark a load in progress.
     */
    private boolean isGettingCommodity;
    private boolean isGettingInfo;
    public boolean isGettingCommodity() {
        return isGettingCommodity;
    }

    public void setGettingCommodity(boolean isGettingCommodity) {
        this.isGettingCommodity = isGettingCommodity;
    }

    public boolean isGettingInfo() {
        return isGettingInfo;
    }

    public void setGettingInfo(boolean isGettingInfo) {
        this.isGettingInfo = isGettingInfo;
    }

    
    /**
     * Fetched lazily by whichever alarm method runs first, then reused.
     */
    private AlarmManager mAlarmManager;

    @Override
    public void onCreate() {
        super.onCreate();  
        user=UserHelper.getSelfUser(getApplicationContext());
        LightDBHelper.setIsDownloadApk(getApplicationContext(), false);
        
        // The handler is initialised before earlier reports are sent, since sending relies on that
        // setup.
        CrashHandler crashHandler=CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        crashHandler.sendPreviousReportsToServer();
    }

    public void setHeartClock()
    {
        //cancel first
        cancelClock(GobalConstants.heartAlarmID);
        
        Intent intent = new Intent("im.todo.service.alarm");
        // clock type 2: heartbeat
        intent.putExtra("clockType", GobalConstants.ClockType.HEART);
        //set a special code 10,000,000
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 
                GobalConstants.heartAlarmID, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first heartbeat fires immediately, at the current time.
        Calendar c=Calendar.getInstance();
        if(mAlarmManager == null)
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // repeat every five minutes
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),  300000L, alarmPendingIntent);
    }
    
    
    public void cancelClock(int clockId)
    {
        // No extras are needed: PendingIntent matching ignores extras, so the action and request
        // code alone find the heartbeat or task alarm.
        Intent intent = new Intent("im.todo.service.alarm");
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 
                clockId, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        if(mAlarmManager == null)
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(alarmPendingIntent);
    }
    
    public void setClock(Task lTask)
    {
        // Only tasks whose notice flag equals ON get an alarm. Other values leave any existing
        // alarm in place.
        if(lTask.getIsNoticeTimeSet().byteValue() == GobalConstants.NoticeTimeSet.ON)
        {
            String noticeTime=lTask.getNoticeTime();
            if(noticeTime!=null&&!noticeTime.equals(""))
            {
                //cancel intending clock first
                cancelClock(lTask.getId());
                
                //set a new clock
                long alarmtime=DateHelper.getDateByPattern(noticeTime, "yyyy-MM-dd HH:mm:ss").getTime();
                // The old alarm is cancelled before this check, so a notice time in the past
                // removes the alarm and sets none. A task due at 09:00 and edited at 10:00
                // therefore ends up with no alarm.
                long currentTime=new Date().getTime();
                if(alarmtime>currentTime)
                {
                    Intent intent = new Intent("im.todo.service.alarm");
                    // clock type 1: task notice
                    intent.putExtra("clockType", GobalConstants.ClockType.NORMAL);
                    // The extra carries the server task id, while the request code uses the local
                    // row id from getId().
                    intent.putExtra("taskId", lTask.getTaskId());
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 
                            lTask.getId(), 
                            intent, 
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if(mAlarmManager == null)
                        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // A one-shot alarm that wakes the device at the notice time.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime, alarmPendingIntent);
                }
            }  
        }
    }
}
