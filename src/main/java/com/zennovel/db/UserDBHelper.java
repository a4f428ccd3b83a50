/*
 * Reads and writes rows of a user table through state inherited from BaseDBHelper. The read
 * methods open mSQLiteReader from mDBHelper on first use, query every column in userallColumn and
 * build User objects by column position. The write methods first set mValues, mWhereClaus and
 * mWhereArgs, then call the inherited insertDB, updateDB or delDB. Rows are selected by UID, or by
 * comparing the SELT column with GobalConstants.IsSelf values for self, paired, pair-other and
 * other-pair-me users. Some readers also parse the JSON in the XMPPUSERINFOGSON column into an
 * XMPPUserInfo with Gson.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.data.User;
import com.zennovel.data.XMPPUserInfo;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.GobalConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户表操作
 *
 */
public class UserDBHelper extends BaseDBHelper{
	
	/**
	 * 获取user所有成员
	 */
	private static final String[] userallColumn=new String[]{TableConstants.UserColumn.UID,TableConstants.UserColumn.NICKNAME,
		TableConstants.UserColumn.SEX,TableConstants.UserColumn.FID,
		TableConstants.UserColumn.PERINATAL,TableConstants.UserColumn.CURRENTWEEK,TableConstants.UserColumn.PROFILEIMAGE,
		TableConstants.UserColumn.EMAIL,TableConstants.UserColumn.BABYSEX,
		TableConstants.UserColumn.PASSWORD,TableConstants.UserColumn.PHONENUMBER,TableConstants.UserColumn.REGTIME,
		TableConstants.UserColumn.TOKEN,TableConstants.UserColumn.SELT,TableConstants.UserColumn.XMPPUSERINFOGSON};

	public UserDBHelper(){}
	
	public UserDBHelper(Context context,String table) {
		super(context,table);
	}
	
	/**
	 * Also hands initial ContentValues to the base class; being protected, it is reachable only
	 * from subclasses and classes in the same package.
	 */
	protected UserDBHelper(Context context,String table, ContentValues values) {
		super(context,table,values);
	}

	/**
	 * 获取当前登录用户
	 * @return
	 */
	public User getSelfUser(){
		// The reader is opened once and kept in the shared field, so every later read through any
		// method here reuses it.
		if (mSQLiteReader==null){
			mSQLiteReader=mDBHelper.getReadableDatabase();
		}
		User lUser=null;
		// Cursor indexes below follow userallColumn's order, so index 0 is UID, 13 is SELT and 14
		// is the XMPP JSON; reordering that array breaks every positional read in this class. The
		// SELT constant is concatenated into the where clause, not bound.
		Cursor lCursor=mSQLiteReader.query(mTable, userallColumn,TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.SELF, null, null, null, null);
		// With no matching row the method returns null; with several rows, only the first is used.
		if (lCursor.moveToFirst()){
			// The byte casts narrow SEX, BABYSEX and SELT to the constructor's byte parameters, so
			// stored values outside -128..127 would wrap.
			lUser=new User(lCursor.getLong(0), 
					lCursor.getString(1),
					(byte)lCursor.getInt(2), 
					lCursor.getLong(3), 
					lCursor.getString(4), 
					lCursor.getInt(5), 
					lCursor.getString(6), 
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					lCursor.getString(9), 
					lCursor.getString(10), 
					lCursor.getString(11), 
					lCursor.getString(12), 
					(byte)lCursor.getInt(13),
					lCursor.getString(14));
			// A null or empty JSON column skips parsing and setXmppUserInfo is not called;
			// otherwise Gson parses the string into an XMPPUserInfo.
			if (lCursor.getString(14)!=null && !lCursor.getString(14).equals("")){
				Gson gson = GsonFactory.getGsonInstance();
				Type type = new TypeToken<XMPPUserInfo>(){}.getType();
				XMPPUserInfo lXMPPUserInfo = gson.fromJson(lCursor.getString(14), type);
				lUser.setXmppUserInfo(lXMPPUserInfo);
			}
		}
		// The cursor is closed once its values have been read into the User.
		lCursor.close();
		return lUser;
	}
	
	/**
	 * 获取当前配对用户
	 * @return
	 */
	public User getPairedUser(){
		if (mSQLiteReader==null){
			mSQLiteReader=mDBHelper.getReadableDatabase();
		}
		User lUser=null;
		// Same row mapping as getSelfUser, selecting the row whose SELT is PAIRED.
		Cursor lCursor=mSQLiteReader.query(mTable, userallColumn,TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.PAIRED, null, null, null, null);
		if (lCursor.moveToFirst()){
			lUser=new User(lCursor.getLong(0), 
					lCursor.getString(1),
					(byte)lCursor.getInt(2), 
					lCursor.getLong(3), 
					lCursor.getString(4), 
					lCursor.getInt(5), 
					lCursor.getString(6), 
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					lCursor.getString(9), 
					lCursor.getString(10), 
					lCursor.getString(11), 
					lCursor.getString(12), 
					(byte)lCursor.getInt(13),
					lCursor.getString(14));
			if (lCursor.getString(14)!=null && !lCursor.getString(14).equals("")){
				Gson gson = GsonFactory.getGsonInstance();
				Type type = new TypeToken<XMPPUserInfo>(){}.getType();
				XMPPUserInfo lXMPPUserInfo = gson.fromJson(lCursor.getString(14), type);
				lUser.setXmppUserInfo(lXMPPUserInfo);
			}
		}
		lCursor.close();
		return lUser;
	}
	
	/**
	 * 获取配对用户另一方
	 * @return
	 */
	public User getPairOtherUser(){
		if (mSQLiteReader==null){
			mSQLiteReader=mDBHelper.getReadableDatabase();
		}
		User lUser=null;
		// Selects the PAIROTHER row and builds the User from its fifteen columns only.
		Cursor lCursor=mSQLiteReader.query(mTable, userallColumn,TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.PAIROTHER, null, null, null, null);
		if (lCursor.moveToFirst()){
			lUser=new User(lCursor.getLong(0), 
					lCursor.getString(1),
					(byte)lCursor.getInt(2), 
					lCursor.getLong(3), 
					lCursor.getString(4), 
					lCursor.getInt(5), 
					lCursor.getString(6), 
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					lCursor.getString(9), 
					lCursor.getString(10), 
					lCursor.getString(11), 
					lCursor.getString(12), 
					(byte)lCursor.getInt(13),
					lCursor.getString(14));
		}
		lCursor.close();
		return lUser;
	}
	
	/**
	 * 获取关注我的配对用户
	 * @return
	 */
	public List<User> getPairMeUsers(){
		if (mSQLiteReader==null){
			mSQLiteReader=mDBHelper.getReadableDatabase();
		}
		List<User> lUsers;
		// Collects every row whose SELT is OTHERPAIRME, in cursor order.
		Cursor lCursor=mSQLiteReader.query(mTable, userallColumn,TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.OTHERPAIRME, null, null, null, null);
		if (lCursor.moveToFirst()){
			lUsers=new ArrayList<User>();
			do{
				User lUser=new User(lCursor.getLong(0), 
						lCursor.getString(1),
						(byte)lCursor.getInt(2), 
						lCursor.getLong(3), 
						lCursor.getString(4), 
						lCursor.getInt(5), 
						lCursor.getString(6), 
						lCursor.getString(7), 
						(byte)lCursor.getInt(8), 
						lCursor.getString(9), 
						lCursor.getString(10), 
						lCursor.getString(11), 
						lCursor.getString(12), 
						(byte)lCursor.getInt(13),
						lCursor.getString(14));
				lUsers.add(lUser);
			}while(lCursor.moveToNext());
		}else{
			// No rows gives null rather than an empty list, so callers must check for null before
			// iterating.
			lUsers=null;
		}
		lCursor.close();
		return lUsers;
	}
	
	/**
	 * 通过uid获取用户信息
	 * @param uid
	 * @return
	 */
	public User getUserByUid(long uid){
		if (mSQLiteReader==null){
			mSQLiteReader=mDBHelper.getReadableDatabase();
		}
		User lUser=null;
		Cursor lCursor;
		// The uid is bound as a string argument; for uid 42 the query is UID=? with {"42"}.
		lCursor=mSQLiteReader.query(mTable, userallColumn, TableConstants.UserColumn.UID+"=?", 
				new String[]{String.valueOf(uid)}, null, null, null);
		if (lCursor.moveToFirst()){
			lUser=new User(lCursor.getLong(0), 
					lCursor.getString(1),
					(byte)lCursor.getInt(2), 
					lCursor.getLong(3), 
					lCursor.getString(4), 
					lCursor.getInt(5), 
					lCursor.getString(6), 
					lCursor.getString(7), 
					(byte)lCursor.getInt(8), 
					lCursor.getString(9), 
					lCursor.getString(10), 
					lCursor.getString(11), 
					lCursor.getString(12), 
					(byte)lCursor.getInt(13),
					lCursor.getString(14));
			if (lCursor.getString(14)!=null &&!lCursor.getString(14).equals("")){
				Gson gson = GsonFactory.getGsonInstance();
				Type type = new TypeToken<XMPPUserInfo>(){}.getType();
				XMPPUserInfo lXMPPUserInfo = gson.fromJson(lCursor.getString(14), type);
				lUser.setXmppUserInfo(lXMPPUserInfo);
			}
		}
		lCursor.close();
		return lUser;
	}
	
	/**
	 * 添加User到资料表
	 * @param lUser
	 * @return
	 */
	public long insert(User lUser){
		// ContentValuesUtil.convertUser maps the User into column values held in the inherited
		// mValues, which insertDB then writes; insertDB's result is returned unchanged.
		mValues=ContentValuesUtil.convertUser(lUser);
		return insertDB();
	}
	
	/**
	 * 更新user
	 * @param lUser
	 * @return
	 */
	public long update(User lUser){
		mValues=ContentValuesUtil.convertUser(lUser);
		// The where clause and its args must both be set before updateDB runs, so the update
		// targets only the row with this user's UID.
		mWhereClaus=TableConstants.UserColumn.UID+"=?";
		mWhereArgs=new String[]{String.valueOf(lUser.getUid())};
		return updateDB();
	}
	
	/**
	 * 删除当前user
	 * @param lUser
	 * @return
	 */
	public long delete(User lUser){
		// Only the UID of lUser is read; its other fields play no part in choosing the row.
		mWhereClaus=TableConstants.UserColumn.UID+"=?";
		mWhereArgs=new String[]{String.valueOf(lUser.getUid())};
		return delDB();	
	}
	
	/**
	 * 删除所有配对用户
	 * @return
	 */
	public long deleteAllPairingUser(){
		// Removes OTHERPAIRME and PAIROTHER rows, and leaves SELF and PAIRED rows in place.
		mWhereClaus=TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.OTHERPAIRME+" or "+
				TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.PAIROTHER;
		return delDB();
	}
	
	/**
	 * 删除配对用户另一方
	 * @return
	 */
	public long deletePairingOtherUser(){
		mWhereClaus=TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.PAIROTHER;
		return delDB();
	}
	
	public long deleteMeUser(){
		mWhereClaus=TableConstants.UserColumn.SELT+"="+GobalConstants.IsSelf.SELF;
		return delDB();
	}
	
	/**
	 * 删除所有用户
	 */
	public long deleteAllUser(){
		// A condition true for every row, so delDB is given no row filter at all.
		mWhereClaus="1=1";
		return delDB();
	}
	
	
	/**
	 * 判断user是否存在资料表中
	 * @param uid
	 * @return
	 */
	public boolean isExist(long uid){
		// Delegates to the inherited check with the UID column and the uid as text.
		return isExist(TableConstants.UserColumn.UID, String.valueOf(uid));
	}
	
}
