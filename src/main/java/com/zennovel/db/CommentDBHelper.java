/*
 * Loads, writes and deletes comment rows, which are keyed by comment ID and grouped by task ID.
 * After loading a task's rows, getCommentList looks up a User for each commentator through a
 * separate UserDBHelper and attaches it. Writes convert a Comment through ContentValuesUtil and
 * then reuse the base class insert, update and delete paths.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.Comment;
import com.zennovel.data.User;
import com.zennovel.util.LogFile;

import java.util.ArrayList;
import java.util.List;

public class CommentDBHelper extends BaseDBHelper {

	/**
	 * The order matters: getBasicCommentList reads cursor positions 0 to 5 in this order, with
	 * positions 3 and 5 read as long.
	 */
	private static final String[] commentallColumn = { 
			TableConstants.CommentColumn.COMMENTID,
			TableConstants.CommentColumn.TASKID, 
			TableConstants.CommentColumn.COMMENTTEXT,
			TableConstants.CommentColumn.COMMENTATORUID, 
			TableConstants.CommentColumn.COMMENTATORNAME,
			TableConstants.CommentColumn.COMMENTTIME
	};

	public CommentDBHelper() {

	}

	public CommentDBHelper(Context context, String table) {
		super(context, table);
	}

	protected CommentDBHelper(Context context, String table,
			ContentValues mValues) {
		super(context, table, mValues);
	}

	/**
	 * Returns null, not an empty list, when the task has no comments; getCommentList checks for
	 * this before doing any user lookups.
	 */
	private List<Comment> getBasicCommentList(String taskId) {

		// Falls back to DBHelper's readable database when no reader was stored.
		if (null == mSQLiteReader) {
			mSQLiteReader = mDBHelper.getReadableDatabase();
		}
		Cursor lCursor = mSQLiteReader.query(
				mTable,
				commentallColumn,
				TableConstants.CommentColumn.TASKID + "=?", new String[] { taskId }, null, null,
				null);
		List<Comment> mCommentList = null;

		if (lCursor.moveToFirst()) {
			mCommentList = new ArrayList<Comment>();
			do {
				Comment mComment = new Comment(
						lCursor.getString(0),
						lCursor.getString(1),
						lCursor.getString(2),
						lCursor.getLong(3),
						lCursor.getString(4),
						lCursor.getLong(5)
						);
				mCommentList.add(mComment);
			} while (lCursor.moveToNext());
		}
		lCursor.close();

		return mCommentList;
	}

	public List<Comment> getCommentList(Context context, String taskId){
	
		List<Comment> mCommentList = getBasicCommentList(taskId);
		if (null != mCommentList && mCommentList.size() > 0) {

			UserDBHelper mUserDBHelper = null;
			// If loading users throws, the exception is logged and the list is still returned,
			// with commentators set only on the comments handled before the failure; the user
			// helper is closed either way.
			try {
				mUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);

				for (int lI = 0; lI < mCommentList.size(); lI++) {
					Comment lComment = mCommentList.get(lI);
					User lCommentator = mUserDBHelper.getUserByUid(lComment.getCommentatorUid());
					lComment.setCommentator(lCommentator);
				}
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			} finally {
				if (mUserDBHelper != null) {
					mUserDBHelper.closeDB();
				}
			}
		}

		return mCommentList;
	}

	public long insert(Comment comment) {
		mValues = ContentValuesUtil.convertComment(comment);
		return insertDB();
	}

	/**
	 * Overwrites the matching row with every field converted from comment, matched by its comment
	 * ID, and returns the rows updated or -1.
	 */
	public long updateByCommentId(Comment comment) {
		mValues = ContentValuesUtil.convertComment(comment);
		mWhereClaus = TableConstants.CommentColumn.COMMENTID + "=?";
		mWhereArgs = new String[] { comment.getCommentId() };
		return updateDB();
	}

	/**
	 * Leaves mWhereClaus and mWhereArgs pointing at this comment ID after the call returns.
	 */
	public long delete(Comment comment) {
		mWhereClaus = TableConstants.CommentColumn.COMMENTID + "=?";
		mWhereArgs = new String[] { comment.getCommentId() };
		return delDB();
	}

}
