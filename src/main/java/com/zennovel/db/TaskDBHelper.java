/*
 * Reads and writes rows of a SQLite task table and turns each row into a Task. The private readers
 * run one query with a fixed 15-column projection and build Task objects from the cursor by column
 * index. The public list readers then open a separate CommodityDBHelper, attach the matching
 * Commodity to each task that has a nonzero commodityId, and close that helper in finally. Write
 * methods set the inherited mValues, mWhereClaus and mWhereArgs fields, then call insertDB,
 * updateDB or delDB. Every query method returns null, not an empty list, when no row matches.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.util.ArrayList;
import java.util.List;

public class TaskDBHelper extends BaseDBHelper {

	/**
	 * The order here is a contract: each Task constructor call below reads cursor columns 0 to 14
	 * by position. Inserting or reordering a column shifts every field unless all of those calls
	 * change too.
	 */
	private final static String[] taskallColumn = { TableConstants.TaskColumn.ID,TableConstants.TaskColumn.TASKID,TableConstants.TaskColumn.SUBJECT,
		TableConstants.TaskColumn.RECURRENCETYPE,TableConstants.TaskColumn.NOTICEFOR,TableConstants.TaskColumn.POSTTIME,TableConstants.TaskColumn.NOTICETIME,
		TableConstants.TaskColumn.FINISHTIME,TableConstants.TaskColumn.STATUS,TableConstants.TaskColumn.FINISHBY,TableConstants.TaskColumn.TASKTYPE,TableConstants.TaskColumn.ISNOTICETIMESET,
		TableConstants.TaskColumn.COMMODITYID,TableConstants.TaskColumn.ISREAD,TableConstants.TaskColumn.ISEXPEDITE };

	/**
	 * Returns tasks for one status, with their commodities attached, or null when none match. If a
	 * commodity lookup throws partway through, the exception is logged. The list still comes back,
	 * with commodities set only on the tasks before the failure.
	 */
	public List<Task> getAllByStatus(Context context,byte status) {
		
		List<Task> taskList = getAllBasicByStatus(status);
		
		if(taskList != null && taskList.size() > 0){
		
			CommodityDBHelper lCommodityDBHelper = null;
			try {
				lCommodityDBHelper = new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
			
				Task lTask;
				for ( int i = 0; i < taskList.size(); i++) {
					
					lTask = taskList.get(i);
					
					// A commodityId of 0 means no linked commodity, so the lookup is skipped and
					// the task's commodity stays unset.
					if(lTask.getCommodityId() != 0){
						Commodity mCommodity = lCommodityDBHelper.getCommodityById(lTask.getCommodityId());
						lTask.setCommodity(mCommodity);
					}
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			} finally {
				// The null check covers a failure inside the CommodityDBHelper constructor, when
				// there is nothing to close.
				if (lCommodityDBHelper != null)
					lCommodityDBHelper.closeDB();
			}
		}
		
		return taskList;		
	}
	
	private List<Task> getAllBasicByStatus(byte status) {
		
		// The reader is opened on first use and reused by every later query on this helper.
		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		Cursor lCursor = null;
		// status 0: recurring or unfinished tasks; otherwise finished tasks
		if (status == GobalConstants.TaskStatus.UNFINISH) {		
			
			// Recurring tasks count as unfinished whatever their finishTime is, and the newest
			// posted come first. For example, a task with recurrenceType 1 and a set finishTime
			// matches both this query and the finished query below.
			lCursor = mSQLiteReader.query(mTable, taskallColumn,"recurrenceType>0 or (finishTime is  null or finishTime ='')",
					null, null, null, "postTime  DESC");
		
		} else {
		
			// An empty-string finishTime is treated the same as NULL, so only tasks with a real
			// finish time are listed, latest first.
			lCursor = mSQLiteReader.query(mTable, taskallColumn," finishTime is not null and finishTime !='' "
					, null, null, null,"finishTime DESC");
		
		}
		
		List<Task> taskList = null;
		Task task;
		// On an empty result moveToFirst is false, so taskList stays null. Callers must check for
		// null before using it.
		if (lCursor.moveToFirst()) {
			taskList = new ArrayList<Task>();
		
			do {
				// Each int column is narrowed to a byte by the cast, so values outside -128..127
				// wrap. Column 12, commodityId, is read as a long.
				task = new Task(lCursor.getInt(0),
						lCursor.getString(1),
						lCursor.getString(2), 
						(byte)lCursor.getInt(3), 
						(byte)lCursor.getInt(4),
						lCursor.getString(5), 
						lCursor.getString(6),
						lCursor.getString(7), 
						(byte)lCursor.getInt(8), 
						(byte)lCursor.getInt(9), 
						(byte)lCursor.getInt(10), 
						(byte)lCursor.getInt(11), 
						lCursor.getLong(12),
						(byte)lCursor.getInt(13),
						(byte)lCursor.getInt(14));
				
				taskList.add(task);
			
			} while (lCursor.moveToNext());
	
		}
		lCursor.close();
		return taskList;
	}

	/**
	 * Works like getAllByStatus, but for tasks that have a reminder set. It returns null when
	 * there are none.
	 */
	public List<Task> getAllNotice(Context context) {
		
		List<Task> taskList = getAllNoticeBasic();
		
		if(taskList != null && taskList.size() > 0){
		
			CommodityDBHelper lCommodityDBHelper = null;
			try {
				lCommodityDBHelper = new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
			
				Task lTask;
				for ( int i = 0; i < taskList.size(); i++) {
					
					lTask = taskList.get(i);
					
					if(lTask.getCommodityId() != 0){
						Commodity mCommodity = lCommodityDBHelper.getCommodityById(lTask.getCommodityId());
						lTask.setCommodity(mCommodity);
					}
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			} finally {
				if (lCommodityDBHelper != null)
					lCommodityDBHelper.closeDB();
			}
		}
		
		return taskList;		
	}
	
	private List<Task> getAllNoticeBasic() {

		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();
		
		Cursor lCursor = null;
		// Uses the same unfinished-or-recurring rule as the UNFINISH list, narrowed to rows with
		// isNoticeTimeSet 1 and a non-NULL noticeTime. Unlike getAllClock, an empty noticeTime is
		// not excluded.
		String query = "(recurrenceType>0 or (finishTime is  null or finishTime ='')) and noticeTime is not null and isNoticeTimeSet = 1 ";
				
		// Rows come back in ascending noticeTime order.
		lCursor = mSQLiteReader.query(mTable, taskallColumn,query, null, null, null,
					"noticeTime");
		
		List<Task> taskList = null;
		Task task;
		if (lCursor.moveToFirst()) {
			taskList = new ArrayList<Task>();
		
			do {
				task = new Task(lCursor.getInt(0),
						lCursor.getString(1),
						lCursor.getString(2), 
						(byte)lCursor.getInt(3), 
						(byte)lCursor.getInt(4),
						lCursor.getString(5), 
						lCursor.getString(6),
						lCursor.getString(7), 
						(byte)lCursor.getInt(8), 
						(byte)lCursor.getInt(9), 
						(byte)lCursor.getInt(10), 
						(byte)lCursor.getInt(11), 
						lCursor.getLong(12),
						(byte)lCursor.getInt(13),
						(byte)lCursor.getInt(14));
				
				taskList.add(task);
			
			} while (lCursor.moveToNext());
	
		}
		lCursor.close();
		return taskList;

	}

	/**
	 * Attaches commodities to unread tasks the same way as getAllByStatus. It returns null when no
	 * task is unread.
	 */
	public List<Task> getAllUnRead(Context context) {
		
		List<Task> taskList = getAllUnReadBasic();
		
		if(taskList != null && taskList.size() > 0){
		
			CommodityDBHelper lCommodityDBHelper = null;
			try {
				lCommodityDBHelper = new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
			
				Task lTask;
				for ( int i = 0; i < taskList.size(); i++) {
					
					lTask = taskList.get(i);
					
					if(lTask.getCommodityId() != 0){
						Commodity mCommodity = lCommodityDBHelper.getCommodityById(lTask.getCommodityId());
						lTask.setCommodity(mCommodity);
					}
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			} finally {
				if (lCommodityDBHelper != null)
					lCommodityDBHelper.closeDB();
			}
		}
		
		return taskList;		
	}

	private List<Task> getAllUnReadBasic() {
		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		Cursor lCursor = null;
		
		// The selection is built by concatenating the IsRead.NO constant. No ordering is given, so
		// rows come back in whatever order SQLite returns them.
		lCursor = mSQLiteReader.query(mTable, taskallColumn, TableConstants.TaskColumn.ISREAD + " = " + GobalConstants.IsRead.NO, null, null, null, null);
		
		List<Task> taskList = null;
		Task task;
		if (lCursor.moveToFirst()) {
			taskList = new ArrayList<Task>();
		
			do {
				task = new Task(lCursor.getInt(0),
						lCursor.getString(1),
						lCursor.getString(2), 
						(byte)lCursor.getInt(3), 
						(byte)lCursor.getInt(4),
						lCursor.getString(5), 
						lCursor.getString(6),
						lCursor.getString(7), 
						(byte)lCursor.getInt(8), 
						(byte)lCursor.getInt(9), 
						(byte)lCursor.getInt(10), 
						(byte)lCursor.getInt(11), 
						lCursor.getLong(12),
						(byte)lCursor.getInt(13),
						(byte)lCursor.getInt(14));
				
				taskList.add(task);
			
			} while (lCursor.moveToNext());
	
		}
		lCursor.close();
		return taskList;
	}

	/**
	 * Unlike the other list readers, this returns bare tasks with no commodity attached.
	 */
	public List<Task> getAllClock() {

		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		Cursor lCursor = null;
		// Filters on the status column rather than on recurrenceType and finishTime. It also
		// rejects both NULL and empty noticeTime, so its result can differ from getAllNotice for
		// the same data.
		String query = TableConstants.TaskColumn.STATUS + " = " + GobalConstants.TaskStatus.UNFINISH + " and isNoticeTimeSet=" + GobalConstants.NoticeTimeSet.ON
							+ " and noticeTime is not null and noticeTime!=''";

		lCursor = mSQLiteReader.query(mTable, taskallColumn, query, null, null, null, null);

		List<Task> taskList = null;
		Task task;
		if (lCursor.moveToFirst()) {
			taskList = new ArrayList<Task>();
		
			do {
				task = new Task(lCursor.getInt(0),
						lCursor.getString(1),
						lCursor.getString(2), 
						(byte)lCursor.getInt(3), 
						(byte)lCursor.getInt(4),
						lCursor.getString(5), 
						lCursor.getString(6),
						lCursor.getString(7), 
						(byte)lCursor.getInt(8), 
						(byte)lCursor.getInt(9), 
						(byte)lCursor.getInt(10), 
						(byte)lCursor.getInt(11), 
						lCursor.getLong(12),
						(byte)lCursor.getInt(13),
						(byte)lCursor.getInt(14));
				
				taskList.add(task);
			
			} while (lCursor.moveToNext());
	
		}
		lCursor.close();
		return taskList;
	}

	/**
	 * The taskId is bound as a query argument. Only the first matching row is used, no commodity
	 * is attached, and null is returned when nothing matches.
	 */
	public Task getTaskByTaskId(String taskId) {
		
		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		Cursor lCursor = mSQLiteReader.query(mTable, taskallColumn, "taskId = ?",
				new String[] { taskId }, null, null, null);
		Task task = null;
		if (lCursor.moveToFirst()) {
			task = new Task(lCursor.getInt(0),
					lCursor.getString(1),
					lCursor.getString(2), 
					(byte)lCursor.getInt(3), 
					(byte)lCursor.getInt(4),
					lCursor.getString(5), 
					lCursor.getString(6),
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					(byte)lCursor.getInt(9), 
					(byte)lCursor.getInt(10), 
					(byte)lCursor.getInt(11), 
					lCursor.getLong(12),
					(byte)lCursor.getInt(13),
					(byte)lCursor.getInt(14));
		}
		lCursor.close();
		return task;
	}
	
	/**
	 * The commodity is looked up by the commodityId argument, not by the id stored on the task. If
	 * no task row matches, lTask is null and setCommodity throws. The catch logs that exception
	 * and the method returns null.
	 */
	public Task getTaskByCommodityId(Context context, long commodityId) {
		
		Task lTask = getBasicTaskByCommodityId(commodityId);
		
		CommodityDBHelper lCommodityDBHelper = null;
		try {
			lCommodityDBHelper = new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
		
			Commodity lCommodity = lCommodityDBHelper.getCommodityById(commodityId);
			lTask.setCommodity(lCommodity);
			
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (lCommodityDBHelper != null)
				lCommodityDBHelper.closeDB();
		}
		
		return lTask;
	}

	private Task getBasicTaskByCommodityId(long commodityId) {
		
		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		// The id is bound as its decimal string, and only the first row with that commodityId is
		// returned.
		Cursor lCursor = mSQLiteReader.query(mTable, taskallColumn, "commodityId = ?",
				new String[] { String.valueOf(commodityId) }, null, null, null);
		Task lTask = null;
		if (lCursor.moveToFirst()) {
			lTask = new Task(lCursor.getInt(0),
					lCursor.getString(1),
					lCursor.getString(2), 
					(byte)lCursor.getInt(3), 
					(byte)lCursor.getInt(4),
					lCursor.getString(5),
					lCursor.getString(6),
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					(byte)lCursor.getInt(9), 
					(byte)lCursor.getInt(10), 
					(byte)lCursor.getInt(11), 
					lCursor.getLong(12),
					(byte)lCursor.getInt(13),
					(byte)lCursor.getInt(14));
		}
		lCursor.close();
		return lTask;
	}
	
	public boolean isExist(String _taskid) {
		// Delegates to the inherited column/value existence check. Appending "" turns a null id
		// into the text "null".
		return isExist(TableConstants.TaskColumn.TASKID, _taskid + "");
	}

	/**
	 * Converts the whole task into mValues and returns whatever insertDB returns.
	 */
	public long insert(Task task) {

		mValues = ContentValuesUtil.convertTask(task);

		return insertDB();

	}

	/**
	 * Overwrites every converted column on the rows whose taskId equals the task's own taskId.
	 */
	public long updateByTaskId(Task task) {

		mValues = ContentValuesUtil.convertTask(task);

		// updateDB reads these shared fields, so all three must be assigned before the call.
		mWhereClaus = TableConstants.TaskColumn.TASKID + "=?";

		mWhereArgs = new String[] { task.getTaskId() };

		return updateDB();

	}

	public long delete(Task task) {

		// Only the taskId of the given task matters. Its other fields play no part in the delete.
		mWhereClaus = TableConstants.TaskColumn.TASKID + "=?";

		mWhereArgs = new String[] { task.getTaskId() };

		return delDB();

	}
	
	public long deleteByTaskId(String taskId) {

		mWhereClaus = TableConstants.TaskColumn.TASKID + "=?";

		mWhereArgs = new String[] { taskId };

		return delDB();

	}

	public long deleteAll() {

		// "1=1" matches every row, so the whole table is emptied. mWhereArgs is null because the
		// clause has no placeholders.
		mWhereClaus = "1=1";
		mWhereArgs = null;

		return delDB();

	}

	public TaskDBHelper() {
		
	}

	/**
	 * The table name goes to BaseDBHelper, and every query and write in this class targets mTable.
	 */
	public TaskDBHelper(Context context, String table) {
		super(context, table);
	}

	protected TaskDBHelper(Context context, String table, ContentValues values) {
		super(context, table, values);
	}
	
}
