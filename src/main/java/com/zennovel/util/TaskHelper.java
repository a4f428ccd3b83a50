/*
 * Keeps stored tasks and their reminder alarms in step. The completion handlers cancel a task's
 * alarm and stamp who finished it and when. For repeating tasks they instead move the notice time
 * forward, set a new alarm and write the row back. Each public method opens its own database
 * helper and closes it in a finally block, logging and swallowing any exception, so callers see
 * null, false or nothing on failure. Notice times are kept as "yyyy-MM-dd HH:mm:ss" text and
 * turned into milliseconds for the private date arithmetic at the bottom.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Task;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;

import java.util.Date;
import java.util.List;

public class TaskHelper {
	
	/**
	 * 主动做任务
	 * @param context
	 */
	public static void handleInitiativeFinishTask(Task mTask,Context context){
		((PregnantApplication)context.getApplicationContext()).cancelClock(mTask.getId());
		TaskDBHelper mClockDBHelper = null;
		try {
			mClockDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			byte recurrenceType = mTask.getRecurrenceType();
			PregnantApplication mPregnantApplication = (PregnantApplication)context.getApplicationContext();
			// The finisher comes from the current user's sex, and any value other than FATHER is
			// recorded as MOTHER.
			byte sex = mPregnantApplication.getCurrentUser().getSex();
			if(sex == GobalConstants.Sex.FATHER){
				mTask.setFinishBy(GobalConstants.FinishBy.FATHER);
			}else{
				mTask.setFinishBy(GobalConstants.FinishBy.MOTHER);
			}
			// Without a notice time there is nothing to roll forward, so the task is finished
			// outright whatever its recurrence type.
			if(mTask.getIsNoticeTimeSet() == GobalConstants.NoticeTimeSet.OFF){
				mTask.setStatus(GobalConstants.TaskStatus.FINISH);
				mTask.setFinishTime(DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				mClockDBHelper.updateByTaskId(mTask);
			}else{
				// A once-only task is finished; a repeating task keeps its status and gets a new
				// notice time and alarm instead.
				if(recurrenceType == GobalConstants.RecurrenceType.ONCE){
					mTask.setStatus(GobalConstants.TaskStatus.FINISH);
					mTask.setFinishTime(DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					mClockDBHelper.updateByTaskId(mTask);
				}else{
					long noticetime;
					long nextNoticeTime;
					noticetime = DateHelper.getDateByPattern(mTask.getNoticeTime(), "yyyy-MM-dd HH:mm:ss").getTime();
					// The next time is built from the stored notice time, not from now, so a daily
					// task due at 08:00 and done at 15:30 is next due at 08:00 the following day.
					nextNoticeTime = getNextNoticeTime(mTask.getRecurrenceType(),noticetime);
					String newNoticeTime = DateHelper.getTextByDate(new Date(nextNoticeTime), "yyyy-MM-dd HH:mm:ss");
					mTask.setNoticeTime(newNoticeTime);
					mTask.setFinishTime(DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					((PregnantApplication)context.getApplicationContext()).setClock(mTask);
					mClockDBHelper.updateByTaskId(mTask);
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mClockDBHelper != null){
				mClockDBHelper.closeDB();
			}
		}
	}
	
	/**
	 * 被动触发了完成动作
	 * 重复任务会设置下一次提醒时间
	 * @param context
	 * @return 始终为false
	 */
	public static boolean handlePassiveFinishTask(Task mTask,Context context){
		// Nothing in the method changes this flag, so the result is false on every path.
		boolean isNextNoticeTime = false;
		((PregnantApplication)context.getApplicationContext()).cancelClock(mTask.getId());
		TaskDBHelper mClockDBHelper = null;
		try {
			mClockDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			byte recurrenceType = mTask.getRecurrenceType();
			// A once-only task only loses its alarm here; its status and finish time are left for
			// other code to set.
			if(recurrenceType != GobalConstants.RecurrenceType.ONCE){
				long noticetime;
				long nextNoticeTime;
				noticetime = DateHelper.getDateByPattern(mTask.getNoticeTime(), "yyyy-MM-dd HH:mm:ss").getTime();
				nextNoticeTime = getNextNoticeTime(mTask.getRecurrenceType(),noticetime);
				String newNoticeTime = DateHelper.getTextByDate(new Date(nextNoticeTime), "yyyy-MM-dd HH:mm:ss");
				mTask.setNoticeTime(newNoticeTime);
				((PregnantApplication)context.getApplicationContext()).setClock(mTask);
				mClockDBHelper.updateByTaskId(mTask);
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mClockDBHelper != null){
				mClockDBHelper.closeDB();
			}
		}
		return isNextNoticeTime;
	}
	
	/**
	 * 在其它地方改变了任务完成状态
	 * @param context
	 */
	public static void changeFinishTask(Task mTask,Context context){
		// Unlike the two handlers above, this one neither cancels nor resets the alarm, and a
		// repeating task keeps its notice time.
		TaskDBHelper mClockDBHelper = null;
		try {
			mClockDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			byte recurrenceType = mTask.getRecurrenceType();
			PregnantApplication mPregnantApplication = (PregnantApplication)context.getApplicationContext();
			byte sex = mPregnantApplication.getCurrentUser().getSex();
			if(sex == GobalConstants.Sex.FATHER){
				mTask.setFinishBy(GobalConstants.FinishBy.FATHER);
			}else{
				mTask.setFinishBy(GobalConstants.FinishBy.MOTHER);
			}
			//一次性任务直接设为完成，重复任务状态不变
			if(recurrenceType == GobalConstants.RecurrenceType.ONCE){
				mTask.setStatus(GobalConstants.TaskStatus.FINISH);
			}
			// The finish time is stamped for both kinds of task, so a repeating task records its
			// latest completion while staying open.
			mTask.setFinishTime(DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			mClockDBHelper.updateByTaskId(mTask);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mClockDBHelper != null){
				mClockDBHelper.closeDB();
			}
		}
	}
	
	
	
	/**
	 * 更新所有任务的提醒时间并重新设置闹钟
	 * @param context
	 */
	public static void changeAllTaskNoticeTime(Context context){
		TaskDBHelper mClockDBHelper = null;
		try {
			mClockDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			List<Task> mClocks = mClockDBHelper.getAllClock();
			if(mClocks != null && mClocks.size() > 0){
				for (Task mTask : mClocks) {
					byte recurrenceType = mTask.getRecurrenceType();
					// Now is read afresh for each task, so a long list is compared against a
					// moving clock.
					long nowtimelong = new Date().getTime();
					long noticetime = DateHelper.getDateByPattern(mTask.getNoticeTime(), "yyyy-MM-dd HH:mm:ss").getTime();
					// Future reminders are only re-armed, with no write. Past once-only tasks get
					// no alarm. Past repeating tasks are moved forward, re-armed and saved.
					if(noticetime > nowtimelong){
						((PregnantApplication)context.getApplicationContext()).setClock(mTask);
					}else{
						if(recurrenceType != GobalConstants.RecurrenceType.ONCE){
							long nextNoticeTime = getNextNoticeTime(mTask.getRecurrenceType(),noticetime);
							String newNoticeTime = DateHelper.getTextByDate(new Date(nextNoticeTime), "yyyy-MM-dd HH:mm:ss");
							mTask.setNoticeTime(newNoticeTime);
							((PregnantApplication)context.getApplicationContext()).setClock(mTask);
							mClockDBHelper.updateByTaskId(mTask);
						}
					}
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mClockDBHelper != null){
				mClockDBHelper.closeDB();
			}
		}
	}
	
	
	/**
	 * 根据循环类型计算出晚于当前时间的下一次提醒时间
	 * 如果原提醒时间为0，则会返回0
	 * @param recurrenceType
	 * @return
	 */
	private static long getNextNoticeTime(byte recurrenceType,long oldNoticeTime){
		long returnnoticetimelong = 0;
		// Zero is returned for a zero input without looking at the recurrence type.
		if(oldNoticeTime == 0){
			return returnnoticetimelong;
		}
		long nowtimelong = new Date().getTime();
		long periodtimelong = 0;
		if(recurrenceType == GobalConstants.RecurrenceType.EVERYDAY){
			periodtimelong = 24 * 60 * 60 * 1000;
			returnnoticetimelong = oldNoticeTime + periodtimelong;
		}else if(recurrenceType == GobalConstants.RecurrenceType.EVERYWEEK){
			// The product is 604,800,000, which still fits in an int, so the weekly period does
			// not overflow before it is widened to long.
			periodtimelong = 24 * 60 * 60 * 1000 * 7;
			returnnoticetimelong = oldNoticeTime + periodtimelong;
		}else if(recurrenceType == GobalConstants.RecurrenceType.EVERYMONTH){
			returnnoticetimelong = getNextMonthDate(oldNoticeTime);
		}else{
			returnnoticetimelong = oldNoticeTime;
		}
		// Each call adds one period and recurses until the result is later than now. For example,
		// a daily notice 2.5 days overdue becomes 1.5 days and then 0.5 days overdue, and then 0.5
		// days ahead, which is returned after three calls.
		if(returnnoticetimelong > nowtimelong){
			return returnnoticetimelong;
		}else{
			return getNextNoticeTime(recurrenceType,returnnoticetimelong);
		}
	}
	
	/**
	 * 找出下月的这一天
	 * @param oldtimelong
	 * @return
	 */
	private static long getNextMonthDate(long oldtimelong){
		String oldtimetext = DateHelper.getTextByDate(new Date(oldtimelong), "yyyy-MM-dd HH:mm:ss");
		// Splitting the formatted text on "-" gives the year, the month and a "dd HH:mm:ss" tail,
		// and the day is the part of that tail before the space.
		int oldyear = Integer.parseInt(oldtimetext.split("-")[0]);
		int oldmonth = Integer.parseInt(oldtimetext.split("-")[1]);
		String olddata = oldtimetext.split("-")[2];
		int oldday = Integer.parseInt(olddata.split(" ")[0]);
		
		// Months too short for the day are skipped. For example, day 31 in January skips February
		// and lands on March.
		int nextmonth = getNextMonth(oldyear,oldmonth,oldday);
		
		// The year is bumped here only for December, because the year that getNextMonth increments
		// is its own local copy.
		if(oldmonth == 12){
			oldyear = oldyear + 1;
		}
		
		// The month is written without zero padding, and the original day-and-time tail is reused
		// as it stands, so the hour and minute carry over.
		String nextmonthtime = oldyear + "-" + nextmonth + "-" + olddata;
		
		Date nextMonthDate = DateHelper.getDateByPattern(nextmonthtime, "yyyy-MM-dd HH:mm:ss");
		return nextMonthDate.getTime();
	}
	
	/**
	 * 找出每个月的最大天数
	 * @param year
	 * @param month
	 * @return
	 */
	private static int getMonthMaxDay(int year,int month){
		// Months outside 1 to 12 give -1, but getNextMonth only ever passes 1 to 12.
		int maxday = -1;
		if(month == 1 || month == 3 || month == 5|| month == 7|| month == 8|| month == 10|| month == 12){
			maxday = 31;
		}else if(month == 4|| month == 6|| month == 9|| month == 11){
			maxday = 30;
		}else if(month == 2){
			// This is the Gregorian rule: years divisible by 4 are leap years except centuries,
			// unless the century is divisible by 400, so 2000 is a leap year and 1900 is not.
			if((year % 4 == 0 && year % 100 != 0) ||(year % 400 == 0)){
				maxday = 29;
			}else{
				maxday = 28;
			}
		}
		return maxday;
	}
	
	/**
	 * 算出最近的一个月，与天数正确相匹配的月
	 * @param year
	 * @param oldmonth
	 * @param day
	 * @return
	 */
	private static int getNextMonth(int year,int oldmonth,int day){
		int newmonth;
		// Walks forward month by month until one has at least the given day. For example, day 30
		// from January finds February too short and returns 3.
		if(oldmonth < 12){
			newmonth = oldmonth + 1;
			int maxday = getMonthMaxDay(year,newmonth);
			if(maxday >= day){
				return newmonth;
			}else{
				return getNextMonth(year,newmonth,day);
			}
		}else{
			// December wraps to January of the next year, and that incremented year is used for
			// the February leap check if the walk continues.
			newmonth = 1;
			year = year + 1;
			int maxday = getMonthMaxDay(year,newmonth);
			if(maxday >= day){
				return newmonth;
			}else{
				return getNextMonth(year,newmonth,day);
			}
		}
	}
	


	/**
	 * Returns null both when no row matches and when the lookup throws.
	 */
	public static Task getTaskByTaskId(Context context,String taskId){
		Task mTask = null;
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTask = mTaskDBHelper.getTaskByTaskId(taskId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
		return mTask;
	}

	public static void addTask(Context context, Task task) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTaskDBHelper.insert(task);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}		
	}	
	
	/**
	 * The answer comes from the request-failed table rather than the task table, and it is false
	 * when the lookup fails.
	 */
	public static boolean isTaskDelete(Context context, String taskId) {
		RequestFailedDBHelper mRequestFailedDBHelper = null;
		try {
			mRequestFailedDBHelper = new RequestFailedDBHelper(context, TableConstants.TABLE_REQUESTFAILED);
			return mRequestFailedDBHelper.isTaskDelete(taskId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mRequestFailedDBHelper != null){
				mRequestFailedDBHelper.closeDB();
			}
		}		
		return false;
	}

	/**
	 * 本地插入或者更新任务
	 * 若更新，不判断内容是否一致，都更新
	 * @param context
	 * @param task
	 * @return   true:更新任务   false:插入任务或出错
	 */
	public static boolean insertOrUpdateTask(Context context, Task task) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			// Existence is checked by the task id, not by the row id used for alarms.
			if(!mTaskDBHelper.isExist(task.getTaskId())){
				mTaskDBHelper.insert(task);
				return false;
			}else{
				// The update goes through updateTask, which opens a second helper while this one
				// is still open.
				updateTask(context,task);
				return true;
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
			// An exception gives false, the same result as a fresh insert, so callers cannot tell
			// the two apart.
			return false;
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
	}

	public static void insertOrUpdateTaskList(Context context, List<Task> taskList){
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			// All inserts and updates in the list share one transaction. If any of them throws,
			// the success mark below is skipped.
			mTaskDBHelper.beginTransaciton();
			for(Task t:taskList){
				if(!mTaskDBHelper.isExist(t.getTaskId())){
					mTaskDBHelper.insert(t);
				}else{
					mTaskDBHelper.updateByTaskId(t);
				}
			}
			mTaskDBHelper.setTransactionSuccessful();
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				// The transaction is ended before the helper is closed; this runs whenever the
				// helper was created, even if beginning the transaction failed.
				mTaskDBHelper.endTransaction();
				mTaskDBHelper.closeDB();
			}
		}
	}


	/**
	 * False means either that no row matches or that the check itself failed.
	 */
	public static boolean isExist(Context context, Task task) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			return mTaskDBHelper.isExist(task.getTaskId());
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
		return false;
	}

	public static void updateTask(Context context, Task task) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTaskDBHelper.updateByTaskId(task);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
	}

	/**
	 * Removes by the Task object, while deleteByTaskId below removes by its task id string.
	 */
	public static void deleteTask(Context context, Task task) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTaskDBHelper.delete(task);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
	}
	
	public static void deleteByTaskId(Context context, String taskId) {
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTaskDBHelper.deleteByTaskId(taskId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
	}

	/**
	 * The context is passed on to the helper as well, and null is returned when nothing matches or
	 * the query fails.
	 */
	public static Task getTaskByCommodityId(Context context,long commodityId) {
		Task mTask = null;
		TaskDBHelper mTaskDBHelper = null;
		try {
			mTaskDBHelper = new TaskDBHelper(context, TableConstants.TABLE_TASK);
			mTask = mTaskDBHelper.getTaskByCommodityId(context, commodityId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}finally{
			if(mTaskDBHelper != null){
				mTaskDBHelper.closeDB();
			}
		}
		return mTask;
	}	

}
