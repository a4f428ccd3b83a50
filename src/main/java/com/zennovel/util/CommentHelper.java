/*
 * Stores and reads comments through a CommentDBHelper that is opened on the comment table for each
 * call and closed in finally. Errors are logged rather than thrown: a failed add is dropped
 * without notice, and a failed read returns null.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.data.Comment;
import com.zennovel.db.CommentDBHelper;
import com.zennovel.db.TableConstants;

import java.util.List;

public class CommentHelper {
	/**
	 * 添加评论
	 * 
	 * @param context
	 *            应用上下文
	 * @param comment
	 *            评论
	 */
	public static void addComment(Context context, Comment comment) {
		CommentDBHelper dbhelper = null;
		try {
			dbhelper = new CommentDBHelper(context, TableConstants.TABLE_COMMENT);
			dbhelper.insert(comment);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (dbhelper != null) {
				// Closing in finally runs even after a failed insert; the null check covers a
				// constructor that threw.
				dbhelper.closeDB();
			}
		}

	}

	/**
	 * 获取由TaskId关联的评论列表
	 * 
	 * @param context
	 *            应用上下文
	 * @param taskId
	 *            任务ID
	 * @return 评论列表，出错时为null
	 */
	public static List<Comment> getCommentList(Context context, String taskId) {
		CommentDBHelper dbhelper = null;
		List<Comment> ret = null;
		try {
			dbhelper = new CommentDBHelper(context, TableConstants.TABLE_COMMENT);
			ret = dbhelper.getCommentList(context, taskId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (dbhelper != null) {
				dbhelper.closeDB();
			}
		}
		// Callers must handle null here, which means the read failed rather than that no comments
		// exist.
		return ret;
	}

}
