/*
 * Keeps links between commodity IDs and week numbers. Callers can list one week's entries, add
 * links, and remove links by week or by commodity. The deletes set the base class's where fields
 * and return delDB's row count.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.CommodityWeek;

import java.util.ArrayList;
import java.util.List;

public class CommodityWeekDBHelper extends BaseDBHelper {

	
	/**
	 * getCurrentWeekAll reads these positions as string, long and int, in that order.
	 */
	private static final String[] commodityweekallColumn = { 
		TableConstants.CommodityWeekColumn.COMMODITYWEEKID,
		TableConstants.CommodityWeekColumn.COMMODITYID, 
		TableConstants.CommodityWeekColumn.WEEK, 
	}; 

	public CommodityWeekDBHelper() {

	}

	public CommodityWeekDBHelper(Context context, String table) {
		super(context, table);
	}

	protected CommodityWeekDBHelper(Context context, String table,
			ContentValues mValues) {
		super(context, table, mValues);
	}
	
	/**
	 * The week is bound as a string, e.g. 12 as "12"; returns null rather than an empty list when
	 * no row has that week.
	 */
	public List<CommodityWeek> getCurrentWeekAll(int week) {
	
		if (null == mSQLiteReader) {
			mSQLiteReader = mDBHelper.getReadableDatabase();
		}
		Cursor lCursor = mSQLiteReader.query(mTable, commodityweekallColumn,
				TableConstants.CommodityWeekColumn.WEEK + "=?",
				new String[] { String.valueOf(week)}, null, null, null);
		List<CommodityWeek> lCommodityWeekList = null;
		if (lCursor.moveToFirst()) {
			lCommodityWeekList = new ArrayList<CommodityWeek>();
			do {
				CommodityWeek lCommodityWeek = new CommodityWeek(
						lCursor.getString(0),
						lCursor.getLong(1),
						lCursor.getInt(2)
				);
				lCommodityWeekList.add(lCommodityWeek);
			} while (lCursor.moveToNext());
		}
		lCursor.close();
		return lCommodityWeekList;
	}

	
	public long insert(CommodityWeek mCommodityWeek) {
		mValues = ContentValuesUtil.convertCommodityWeek(mCommodityWeek);
		return insertDB();
	}
	
	public long deleteByWeek(int week){
		mWhereClaus = TableConstants.CommodityWeekColumn.WEEK +"=?";
		mWhereArgs = new String[]{ String.valueOf(week) };
		return delDB();
	}
	
	/**
	 * Removes this commodity's rows for every week.
	 */
	public long deleteByCommidityId(long commodityId){
		mWhereClaus = TableConstants.CommodityWeekColumn.COMMODITYID +"=?";
		mWhereArgs = new String[]{ String.valueOf(commodityId) };
		return delDB();
	}
	
}
