/*
 * Owns one SQLite database file shared by the app through a single lazily created static helper,
 * which builds seven tables on first open and hands out writer and reader handles cached in static
 * fields. getDBHelper and increase add to a reference count and decrease removes one. At zero,
 * decrease closes every handle and drops the helper, so each getDBHelper should be matched by one
 * decrease. After any close the next getDBHelper builds a new helper, and the handle getters
 * reopen databases found null or closed. getDBHelper, decrease and both handle getters hold the
 * dblock monitor.
 */
package com.zennovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yunwuyu.db";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteDatabase mSQLiteWriter;
	private static SQLiteDatabase mSQLiteReader;
	/**
	 * Zero-length array used only as the monitor for the static state.
	 */
	private static final byte[] dblock = new byte[0];
	/**
	 * Example: two getDBHelper calls raise it to 2; the first decrease leaves 1 and nothing
	 * closes, the second reaches 0 and runs closeDB.
	 */
	private static int refCount = 0;

	/**
	 * Types such as LONG fall under SQLite's NUMERIC affinity and FLOAT under REAL; none of the
	 * tables declares foreign keys, so the creation order in onCreate is free.
	 */
	private static final String SQL_TASK = "CREATE TABLE " + TableConstants.TABLE_TASK
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "taskId TEXT  NOT NULL, subject TEXT NOT NULL, recurrenceType INTEGER, noticeFor INTEGER, postTime TEXT, noticeTime TEXT, "
			+ "finishTime TEXT, status INTEGER, finishBy INTEGER, taskType INTEGER,  "
			+ " isNoticeTimeSet INTEGER,commodityId LONG,isRead INTEGER,isExpedite INTEGER)";

	
	private static final String SQL_USER = "CREATE TABLE " + TableConstants.TABLE_USER
			+ " (uid LONG PRIMARY KEY NOT NULL, nickname TEXT , sex INTEGER, "
			+ "fid LONG, perinatal TEXT, currentWeek INTEGER, profileImage TEXT, email TEXT, babySex INTEGER, "
			+ "password TEXT, phoneNumber TEXT,"
			+ "regTime TEXT,token TEXT ,self INTEGER,xmppUserInfoGson TEXT)";

	private static final String SQL_COMMODITY = "CREATE TABLE " + TableConstants.TABLE_COMMODITY
			+ " (commodityId LONG PRIMARY KEY  NOT NULL, name TEXT NOT NULL, description TEXT,"
			+ " price FLOAT, imageUrl TEXT, buyLink TEXT, isBookmarked INTEGER,  "
			+ "imageLocalPath TEXT,isAddToTask INTEGER,bookmarkTime TEXT)";

	private static final String SQL_INFO = "CREATE TABLE " + TableConstants.TABLE_INFO
			+ " (infoId LONG PRIMARY KEY NOT NULL, subject TEXT NOT NULL,currentWeek INTEGER)";

	private static final String SQL_COMMENT = "CREATE TABLE " + TableConstants.TABLE_COMMENT
			+ " (commentId TEXT PRIMARY KEY NOT NULL, taskId TEXT NOT NULL, commentText TEXT, "
			+ "commentatorUid LONG, commentatorName TEXT, commentTime LONG)";
	
	
	
	private static final String SQL_COMMODITYWEEK = "CREATE TABLE " + TableConstants.TABLE_COMMODITYWEEK
			+ " (commodityWeekId TEXT PRIMARY KEY NOT NULL,"
			+ " commodityId LONG NOT NULL, week INTEGER NOT NULL)";

	
	private static final String SQL_REQUESTFAIL = "CREATE TABLE " + TableConstants.TABLE_REQUESTFAILED
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, failedType TEXT, dataId TEXT "
			+ ",connectCount INTEGER,successOrNot INTEGER)";
	
	private static DBHelper mDBHelper = null;

	/**
	 * The context only matters on the call that creates the helper; later calls return the
	 * existing one and just count the new reference.
	 */
	public static DBHelper getDBHelper(Context context) {
		synchronized (dblock) {
			if(mDBHelper==null)
				mDBHelper = new DBHelper(context);
			increase(context);
			return mDBHelper;
		}

	}

	public static void increase(Context context) {
		refCount++;
		if(mDBHelper==null)
			mDBHelper = new DBHelper(context);
	}

	public static void decrease() {
		synchronized (dblock) {
			refCount--;
			if (refCount == 0) {
				closeDB();
			}
		}
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Called when no database exists in disk and the helper class needs
	// to create a new one.
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("db onCreate-------------");
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
		// half-built schema.
		db.execSQL(SQL_TASK);
		db.execSQL(SQL_USER);
		db.execSQL(SQL_COMMODITY);
		db.execSQL(SQL_COMMODITYWEEK);
		db.execSQL(SQL_COMMENT);
		db.execSQL(SQL_INFO);
		db.execSQL(SQL_REQUESTFAIL);
	}

	// Called when there is a database version mismatch meaning the
	// version of the database on disk needs to be upgraded to the latest.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With DATABASE_VERSION at 1 this never runs; raising the version would reach here and
		// leave every existing table as it is.
		System.out.println("db onUpgrade-------------");
	}

	public SQLiteDatabase getSQLiteWriterDatabase() {
		synchronized (dblock) {
			if (mSQLiteWriter == null || !mSQLiteWriter.isOpen())
				mSQLiteWriter = getWritableDatabase();
			return mSQLiteWriter;
		}
	}

	public SQLiteDatabase getSQLiteReaderDatabase() {
		synchronized (dblock) {
			if (mSQLiteReader == null || !mSQLiteReader.isOpen())
				mSQLiteReader = getReadableDatabase();
			return mSQLiteReader;
		}
	}
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}
	/**
	 * The non-null clause "1=1" matches every row. It ends with closeDB, which drops the helper
	 * whatever the reference count is; a helper still held reopens its own database when asked.
	 */
	public static void deleteAllData() {
		// Needs a live helper from getDBHelper or increase since the last closeDB; with mDBHelper
		// null this first delete throws NullPointerException.
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_COMMENT, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_COMMODITY, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_COMMODITYWEEK, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_INFO, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_REQUESTFAILED, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_TASK, "1=1", null);
		mDBHelper.getSQLiteWriterDatabase().delete(TableConstants.TABLE_USER, "1=1", null);
		closeDB();
	}

	
	public static void closeDB() {
		if(mSQLiteWriter!=null){
			mSQLiteWriter.close();
			mSQLiteWriter = null;
		}

		if(mSQLiteReader!=null){
			mSQLiteReader.close();
			mSQLiteReader = null;
		}
		if(mDBHelper!=null)
		mDBHelper.close();
		// Cleared even when it was already null, so the next getDBHelper or increase always
		// constructs a fresh helper.
		mDBHelper = null;
		
	}

}
