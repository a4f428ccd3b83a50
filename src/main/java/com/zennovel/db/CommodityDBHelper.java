/*
 * Stores and fetches commodity rows keyed by commodity ID, with a bookmark flag and a bookmark
 * time used for listing. Both readers pass the columns of commodityallColumn, in that order, to
 * the Commodity constructor. Writes set the base class's shared values and where fields, then hand
 * off to its insert, update and delete.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.Commodity;

import java.util.ArrayList;
import java.util.List;

public class CommodityDBHelper extends BaseDBHelper {
	
	/**
	 * These positions are the cursor indexes for both readers: position 3 is read as float, and
	 * positions 6 and 8 are read as int and cast to byte.
	 */
	private static final String[] commodityallColumn = { 
		TableConstants.CommodityColumn.COMMODITYID,
		TableConstants.CommodityColumn.NAME, 
		TableConstants.CommodityColumn.DESCRIPTION,
		TableConstants.CommodityColumn.PRICE, 
		TableConstants.CommodityColumn.IMAGEURL,
		TableConstants.CommodityColumn.BUYLINK,
		TableConstants.CommodityColumn.ISBOOKMARKED,
		TableConstants.CommodityColumn.IMAGELOCALPATH,
		TableConstants.CommodityColumn.ISADDTOTASK,
		TableConstants.CommodityColumn.BOOKMARKTIME
	}; 

	public CommodityDBHelper() {
		
	}
	
	public CommodityDBHelper(Context context, String table) {
		super(context, table);
	}

	protected CommodityDBHelper(Context context, String table, ContentValues mValues) {
		super(context, table, mValues);
	}
	

	/**
	 * The flag is joined into the selection as text rather than bound, e.g. 1 gives a where of the
	 * bookmark column = 1. Rows come newest bookmark time first, and null is returned when none
	 * match.
	 */
	public List<Commodity> getAllByStatus(byte isbookmarked) {

		if (null == mSQLiteReader) {
			mSQLiteReader = mDBHelper.getReadableDatabase();
		}
	    Cursor lCursor = mSQLiteReader.query(mTable, commodityallColumn, 
	    		TableConstants.CommodityColumn.ISBOOKMARKED + " = " + isbookmarked,
	    		null, null, null, TableConstants.CommodityColumn.BOOKMARKTIME + " DESC");
	    List<Commodity> lCommodityList = null;
	    if (lCursor.moveToFirst()) {
	    	lCommodityList = new ArrayList<Commodity>();
	    	do {
	    		Commodity lCommodity = new Commodity(
	   			 lCursor.getLong(0),
	   			 lCursor.getString(1),
	   			 lCursor.getString(2),
	   			 lCursor.getFloat(3),
	   			 lCursor.getString(4),
	   			 lCursor.getString(5),
	   			 (byte)lCursor.getInt(6),
	   			 lCursor.getString(7),
	   			 (byte)lCursor.getInt(8),
	   			 lCursor.getString(9)
	    		);
	    		lCommodityList.add(lCommodity);
	    	} while (lCursor.moveToNext());
	    }
	    lCursor.close();
		
		return lCommodityList;
	}
	
	/**
	 * The ID is bound as text; returns null when no row matches, and the first row otherwise.
	 */
	public Commodity getCommodityById(long commodityId) {
		if (null == mSQLiteReader) {
			mSQLiteReader = mDBHelper.getReadableDatabase();
		}
	    Cursor cursor=mSQLiteReader.query(mTable, commodityallColumn, 
	    		TableConstants.CommodityColumn.COMMODITYID + " = ? ",  new String[] { String.valueOf(commodityId)},null,null,null);
	    Commodity commodity = null;
	    if(cursor.moveToFirst()){
	    	commodity = new Commodity(
	    			 cursor.getLong(0),
	    			 cursor.getString(1),
	    			 cursor.getString(2),
	    			 cursor.getFloat(3),
	    			 cursor.getString(4),
	    			 cursor.getString(5),
	    			 (byte)cursor.getInt(6),
	    			 cursor.getString(7),
	    			 (byte)cursor.getInt(8),
	    			 cursor.getString(9)
		    			);
	    }
	    cursor.close();
		return commodity;
	}
	
	
	/**
	 * Passes the ID as a string to the base single-column check.
	 */
	public boolean isExist(long id){
		return isExist(TableConstants.CommodityColumn.COMMODITYID, String.valueOf(id));
	}

	public long insert(Commodity commodity) {
		mValues = ContentValuesUtil.convertCommodity(commodity);
		return insertDB();
	}
	

	
	/**
	 * Replaces every converted column of the row that has this commodity's ID; returns the rows
	 * changed or -1.
	 */
	public long updateByCommodityId(Commodity commodity){
		
		mValues = ContentValuesUtil.convertCommodity(commodity);
		mWhereClaus = TableConstants.CommodityColumn.COMMODITYID +"=?";
		mWhereArgs = new String[]{String.valueOf(commodity.getCommodityId())};
		return updateDB();
	}

	/**
	 * Leaves the where fields set to this ID after the call.
	 */
	public long delete(Commodity commodity){
		
		mWhereClaus = TableConstants.CommodityColumn.COMMODITYID +"=?";
		mWhereArgs = new String[]{String.valueOf(commodity.getCommodityId())};
		return delDB();
	}

	
}
