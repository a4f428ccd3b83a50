/*
 * Wraps one table of the app's SQLite database for subclasses. A constructor stores a table name
 * and the reader and writer databases from DBHelper. Subclasses then fill mValues, mWhereClaus and
 * mWhereArgs before calling insertDB, updateDB or delDB. These fields stay on the instance between
 * calls, so each write uses whatever the last setter or subclass method left in them. Queries
 * close their cursors before returning, and the transaction methods all act on the writer
 * database.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennovel.util.LogFile;

import java.util.List;

public abstract class BaseDBHelper {
	
	protected static final byte baselock[] = new byte[0];
	
	protected ContentValues mValues;
	protected DBHelper mDBHelper;
	/**
	 * This is the table used by every write and isExist query; when it is null, the three write
	 * methods log the state and return -1 without touching the database.
	 */
	protected String mTable;

	
	protected SQLiteDatabase mSQLiteWriter;
	protected SQLiteDatabase mSQLiteReader;

	protected Cursor mCursor;
	/**
	 * Together with mWhereArgs this forms the selection for updateDB and delDB; a null clause
	 * makes SQLite update or delete every row of the table.
	 */
	protected String mWhereClaus =null;
	protected String mWhereArgs[] =null;
	
	protected Context mContext;
	
	public BaseDBHelper(){}
	
	public BaseDBHelper(Context context,String table){
		this.mContext = context;
		mDBHelper = DBHelper.getDBHelper(context);
		mTable = table;
		mSQLiteReader = mDBHelper.getSQLiteReaderDatabase();
		mSQLiteWriter = mDBHelper.getSQLiteWriterDatabase();
	}
	
	public BaseDBHelper(Context context,String table,ContentValues mValues){
		mDBHelper = DBHelper.getDBHelper(context);
		mTable = table;
		this.mValues = mValues;
		mSQLiteReader = mDBHelper.getSQLiteReaderDatabase();
		mSQLiteWriter = mDBHelper.getSQLiteWriterDatabase();
	}
	


	protected String getTable() {
		return mTable;
	}


	protected void setTable(String mTable) {
		this.mTable = mTable;
	}


	protected ContentValues getValues() {
		return mValues;
	}

	protected void setValues(ContentValues mValues) {
		this.mValues = mValues;
	}
	
	protected String getWhereClaus() {
		return mWhereClaus;
	}
	

	protected void setWhereClaus(String mWhereClaus) {
		this.mWhereClaus = mWhereClaus;
	}
	
	protected String[] getWhereArgs() {
		return mWhereArgs;
	}


	protected void setWhereArgs(String[] mWhereArgs) {
		this.mWhereArgs = mWhereArgs;
	}

	/**
	 * Returns the row ID that SQLiteDatabase.insert gives, which is -1 on a failed insert, or -1
	 * when the table or values are missing; the where fields play no part here.
	 */
	public long insertDB() {
		long result;
		if ((mTable == null) || (mValues == null)) {
			LogFile.SaveLog("重要 insert 数据库失\ufffd?------"+"mTable="+mTable+"     mValues="+mValues);
			return -1;
		} else {
			SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
			result = db.insert(mTable, null, mValues);
			LogFile.SaveLog("mTable="+mTable+"     mValues="+mValues+ "   insertDB="+result);
		}
		return result;
	}

	public long updateDB() {
		long result;
		if ((mTable == null)  || (mValues == null)) {
			LogFile.SaveLog("重要 update 数据库失\ufffd?------"+"mTable="+mTable+"     mValues="+mValues
					+"   mWhereClaus="+mWhereClaus);
			result = -1;
		} else {
			SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
			// Returns the number of rows changed; mWhereArgs fill the ? placeholders of
			// mWhereClaus in order.
			result = db.update(mTable, mValues, mWhereClaus, mWhereArgs);
			LogFile.SaveLog("mTable="+mTable+"     mValues="+mValues
					+"   mWhereClaus="+mWhereClaus+ " updateDB="+result);
		}
		
		return result;
	}

	public long delDB() {
		long result;
		// Only the table is required, so a null mWhereClaus is passed straight to delete.
		if (mTable == null) {
			LogFile.SaveLog("重要 delete 数据库失\ufffd?------"+"mTable="+mTable+"     mWhereClaus="+mWhereClaus
					+"  mWhereArgs="+mWhereArgs);
			result = -1;
		} else {
			SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
			result = db.delete(mTable, mWhereClaus, mWhereArgs);
			LogFile.SaveLog("mTable="+mTable+"     mWhereClaus="+mWhereClaus
					+"  mWhereArgs="+mWhereArgs + "  delDB="+result);
		}
		return result;
	}



	public long deleteAll(String username) {
		// every row of this helper's table, whatever an earlier delete left in the where fields
		mWhereClaus = "1=1";
		mWhereArgs = null;
		return delDB();
	}

	/**
	 * Binds s as the ? argument for column and returns true if the cursor has a first row, so any
	 * number of matches above zero gives true.
	 */
	public boolean isExist(String column, String s) {
		boolean result = false;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor mcursor = db.query(this.mTable, new String[] { column }, column
				+ "=?", new String[] { s }, null, null, null);
		if (mcursor.moveToFirst()) {
			result = true;
		}
		mcursor.close();
		return result;
	}

	/**
	 * Same test on two columns joined with and, e.g. ("a","b","1","2") matches rows where a is 1
	 * and b is 2.
	 */
	public boolean isExist(String fristName, String scondName, String fristType, String scondType) {
		
		boolean result = false;
		SQLiteDatabase db = mDBHelper.getSQLiteReaderDatabase();
		Cursor mcursor = db.query(mTable, new String[] { fristName, scondName }, fristName
				+ "=? and " + scondName + "=?", new String[] { fristType,
				scondType }, null, null, null);
		if (mcursor.moveToFirst()) {
			result = true;
		}
		mcursor.close();
		return result;
	}

	/**
	 * Use these in the order begin, writes, setTransactionSuccessful, endTransaction; under
	 * Android's rules endTransaction rolls the writes back unless setTransactionSuccessful came
	 * first.
	 */
	public void beginTransaciton(){
		SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
		db.beginTransaction();
	}
	public void setTransactionSuccessful(){
		SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
		db.setTransactionSuccessful();
	}
	public void endTransaction(){
		SQLiteDatabase db = mDBHelper.getSQLiteWriterDatabase();
		db.endTransaction();
	}
	
	
	/**
	 * Inlines each value as a quoted literal, e.g. ("tag", ["a","b'c"]) gives tag='a' OR
	 * tag='b''c'; an empty list gives an empty string.
	 */
	public String getOrWhereSting(String columeName,List<String> selection){
		
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < selection.size(); i++) {
			String value = selection.get(i);
			where.append(columeName);
		    where.append("='");
		    // double single quotes so a value cannot close the SQL literal
		    where.append(value == null ? null : value.replace("'", "''"));
		    where.append("'");
		    if (i < selection.size() - 1) {  
		        where.append(" OR ");  
		    } 
		}
		
		return where.toString();
	}
	
	/**
	 * getCommentList calls this in a finally block for the UserDBHelper it creates.
	 */
	public void closeDB(){
		DBHelper.decrease();
	}
	
	
}
