/*
 * Reads and writes Info rows through state inherited from BaseDBHelper. Each write stores its
 * values and where clause in the shared fields mValues, mWhereClaus and mWhereArgs, then calls
 * insertDB, updateDB or delDB, which consume them.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.Info;

import java.util.ArrayList;
import java.util.List;

public class InfoDBHelper extends BaseDBHelper {

	private static final String[] infoallColumn = { TableConstants.InfoColumn.INFOID,
			TableConstants.InfoColumn.SUBJECT, TableConstants.InfoColumn.CURRENTWEEK };

	public InfoDBHelper() {
		super();
	}

	public InfoDBHelper(Context context, String tab) {
		super(context,  tab);
	}

	protected InfoDBHelper(Context context, String table, ContentValues values) {
		super(context, table, values);
	}

	public List<Info> getInfoByWeek(int week) {
		List<Info> infoList = null;
		if (mSQLiteReader == null)
			mSQLiteReader = mDBHelper.getReadableDatabase();

		// The int week is concatenated straight into the selection; columns come back in
		// infoallColumn order, so indices 0, 1 and 2 map to infoId, subject and currentWeek.
		Cursor lCursor = mSQLiteReader.query(mTable, infoallColumn, TableConstants.InfoColumn.CURRENTWEEK + "=" + week, null, null, null, null);
		// No match returns null rather than an empty list.
		if (lCursor.moveToFirst()) {
			infoList = new ArrayList<Info>();
			do {
				Info info = new Info(lCursor.getLong(0), lCursor.getString(1), lCursor.getInt(2));
				infoList.add(info);
			} while (lCursor.moveToNext());
		}
		lCursor.close();

		return infoList;
	}

	public long insert(Info info) {
		mValues = ContentValuesUtil.convertInfo(info);
		return insertDB();
	}
	public long update(Info info) {
		mValues = ContentValuesUtil.convertInfo(info);
		mWhereClaus = TableConstants.InfoColumn.INFOID + "=?";
		// A null info makes convertInfo return null and this line throw.
		mWhereArgs = new String[] { String.valueOf(info.getInfoId()) };
		return updateDB();
	}
	

	public long delete(Info info) {
		mWhereClaus = TableConstants.InfoColumn.INFOID + "=?";
		mWhereArgs = new String[] { String.valueOf(info.getInfoId()) };
		return delDB();
	}

	public long deleteInfoByWeek(int week) {
		mWhereClaus = TableConstants.InfoColumn.CURRENTWEEK + "=?";
		mWhereArgs = new String[] { String.valueOf(week) };
		return delDB();
	}

	public boolean isExist(long infoId) {
		return isExist(TableConstants.InfoColumn.INFOID,String.valueOf(infoId));
	}

}
