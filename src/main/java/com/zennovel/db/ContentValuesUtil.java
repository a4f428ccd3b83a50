/*
 * Turns each data object into a ContentValues map keyed by the TableConstants column names, ready
 * for SQLite insert or update calls such as those in InfoDBHelper. Every converter returns null
 * when handed null and otherwise builds a fresh map. Values behind a null check are put only when
 * present. A missing key leaves the column unchanged on update; on insert the column takes its
 * default or breaks a NOT NULL rule. Values put without a check are always present as keys, so
 * every update rewrites those columns.
 */
package com.zennovel.db;

import android.content.ContentValues;

import com.zennovel.data.Comment;
import com.zennovel.data.Commodity;
import com.zennovel.data.CommodityWeek;
import com.zennovel.data.Info;
import com.zennovel.data.RequestFailed;
import com.zennovel.data.Task;
import com.zennovel.data.User;

/**
 * Stateless holder of static converters; nothing here touches the database itself.
 */
public class ContentValuesUtil {
	/**
	 * No key is put for the table's id column, which SQLite fills through AUTOINCREMENT on insert.
	 */
	public static ContentValues convertTask(Task task) {
		ContentValues lContentValues = null;
		if (task != null) {
			lContentValues = new ContentValues();
			// taskId and subject are NOT NULL in the task table, so inserting a Task with either
			// one null fails, while an update simply keeps the stored value.
			if (task.getTaskId() != null)
				lContentValues.put(TableConstants.TaskColumn.TASKID, task.getTaskId());

			if (task.getSubject() != null)
				lContentValues.put(TableConstants.TaskColumn.SUBJECT, task.getSubject());
			
			lContentValues.put(TableConstants.TaskColumn.RECURRENCETYPE, task.getRecurrenceType());
			lContentValues.put(TableConstants.TaskColumn.NOTICEFOR, task.getNoticeFor());

			if (task.getPostTime() != null)
				lContentValues.put(TableConstants.TaskColumn.POSTTIME, task.getPostTime());
			
			if (task.getNoticeTime() != null)
				lContentValues.put(TableConstants.TaskColumn.NOTICETIME, task.getNoticeTime());
			
			if (task.getFinishTime() != null)
				lContentValues.put(TableConstants.TaskColumn.FINISHTIME, task.getFinishTime());
			
			lContentValues.put(TableConstants.TaskColumn.STATUS, task.getStatus());
			lContentValues.put(TableConstants.TaskColumn.FINISHBY, task.getFinishBy());
			lContentValues.put(TableConstants.TaskColumn.TASKTYPE, task.getTaskType());

			lContentValues.put(TableConstants.TaskColumn.ISNOTICETIMESET, task.getIsNoticeTimeSet());
			
			lContentValues.put(TableConstants.TaskColumn.COMMODITYID, task.getCommodityId());
			
			lContentValues.put(TableConstants.TaskColumn.ISREAD, task.getIsRead());
			lContentValues.put(TableConstants.TaskColumn.ISEXPEDITE, task.getIsExpedite());
		}

		return lContentValues;
	}
	/**
	 * The auto-increment id column is left to SQLite; only dataId is optional, and the remaining
	 * three values are always written.
	 */
	public static ContentValues convertSynFail(RequestFailed requestfailed) {
		ContentValues lContentValues = null;
		if (requestfailed != null) {
			lContentValues = new ContentValues();
			if (requestfailed.getDataId() != null)
				lContentValues.put(TableConstants.RequestFailed.DATAID, requestfailed.getDataId());

			lContentValues.put(TableConstants.RequestFailed.FAILEDTYPE, requestfailed.getFailedType());
			lContentValues.put(TableConstants.RequestFailed.CONNECTCOUNT, requestfailed.getConnectCount());
			lContentValues.put(TableConstants.RequestFailed.SUCCESSORNOT, requestfailed.getSuccessOrNot());
			
		}

		return lContentValues;
	}
	public static ContentValues convertInfo(Info info) {
		ContentValues lContentValues = null;
		if (info != null) {
			lContentValues = new ContentValues();
			// infoId is always put because it is the primary key; InfoDBHelper.update also matches
			// rows on it, so an update rewrites the key with the same value.
			lContentValues.put(TableConstants.InfoColumn.INFOID, info.getInfoId());

			// subject is NOT NULL in the info table, so a null subject makes an insert fail but
			// leaves an updated row's subject as it was.
			if (info.getSubject() != null)
				lContentValues.put(TableConstants.InfoColumn.SUBJECT, info.getSubject());				
			
			lContentValues.put(TableConstants.InfoColumn.CURRENTWEEK, info.getCurrentWeek());				
		}

		return lContentValues;
	}
	public static ContentValues convertUser(User user) {
		ContentValues lContentValues = null;
		if (user != null) {
			lContentValues = new ContentValues();
			// uid is the user table's primary key and is always written.
			lContentValues.put(TableConstants.UserColumn.UID, user.getUid());

			// Optional user fields such as nickname, email, password and token are put only when
			// non-null, so an update with them unset keeps what the row already holds.
			if (user.getNickname() != null)
				lContentValues.put(TableConstants.UserColumn.NICKNAME, user.getNickname());
			lContentValues.put(TableConstants.UserColumn.SEX, user.getSex());

			if (user.getFid() != null)
				lContentValues.put(TableConstants.UserColumn.FID, user.getFid());

			if (user.getPerinatal() != null)
				lContentValues.put(TableConstants.UserColumn.PERINATAL, user.getPerinatal());
			
			lContentValues.put(TableConstants.UserColumn.CURRENTWEEK, user.getCurrentWeek());
			
			if (user.getProfileImage() != null)
				lContentValues.put(TableConstants.UserColumn.PROFILEIMAGE, user.getProfileImage());
			
			if (user.getEmail() != null)
				lContentValues.put(TableConstants.UserColumn.EMAIL, user.getEmail());
			
			lContentValues.put(TableConstants.UserColumn.BABYSEX, user.getBabySex());

			if (user.getPassword() != null)
				lContentValues.put(TableConstants.UserColumn.PASSWORD, user.getPassword());

			if (user.getPhoneNumber() != null)
				lContentValues.put(TableConstants.UserColumn.PHONENUMBER, user.getPhoneNumber());

			if (user.getRegTime() != null)
				lContentValues.put(TableConstants.UserColumn.REGTIME, user.getRegTime());

			if (user.getToken() != null)
				lContentValues.put(TableConstants.UserColumn.TOKEN, user.getToken());
			
			lContentValues.put(TableConstants.UserColumn.SELT, user.getSelf());
			
			lContentValues.put(TableConstants.UserColumn.XMPPUSERINFOGSON, user.getXmppUserInfoGson());

		}

		return lContentValues;
	}

	public static ContentValues convertCommodity(Commodity commodity) {
		ContentValues lContentValues = null;
		if (commodity != null) {
			lContentValues = new ContentValues();
			// commodityId is the commodity table's primary key; name is NOT NULL there, so a
			// Commodity without a name can be updated but not inserted.
			lContentValues.put(TableConstants.CommodityColumn.COMMODITYID, commodity.getCommodityId());
			if (commodity.getName() != null)
				lContentValues.put(TableConstants.CommodityColumn.NAME, commodity.getName());

			if (commodity.getDescription() != null)
				lContentValues.put(TableConstants.CommodityColumn.DESCRIPTION, commodity.getDescription());

			// price lands in a FLOAT column, which SQLite gives REAL affinity.
			lContentValues.put(TableConstants.CommodityColumn.PRICE, commodity.getPrice());

			if (commodity.getImageUrl() != null)
				lContentValues.put(TableConstants.CommodityColumn.IMAGEURL, commodity.getImageUrl());

			if (commodity.getBuyLink() != null)
				lContentValues.put(TableConstants.CommodityColumn.BUYLINK, commodity.getBuyLink());

			lContentValues.put(TableConstants.CommodityColumn.ISBOOKMARKED, commodity.getIsBookmarked());

			if (commodity.getImageLocalPath() != null)
				lContentValues.put(TableConstants.CommodityColumn.IMAGELOCALPATH, commodity.getImageLocalPath());

			lContentValues.put(TableConstants.CommodityColumn.ISADDTOTASK, commodity.isAddToTask());
			if (commodity.getBookmarkTime() != null)
				lContentValues.put(TableConstants.CommodityColumn.BOOKMARKTIME, commodity.getBookmarkTime());

		}

		return lContentValues;
	}
	public static ContentValues convertCommodityWeek(CommodityWeek commodityweek) {
		ContentValues lContentValues = null;
		if (commodityweek != null) {
			lContentValues = new ContentValues();
			// commodityWeekId is the TEXT primary key of its table and declared NOT NULL, so only
			// a CommodityWeek with an id can be inserted; commodityId and week are NOT NULL too
			// and are always written.
			if (commodityweek.getCommodityWeekId() != null)
				lContentValues.put(TableConstants.CommodityWeekColumn.COMMODITYWEEKID, commodityweek.getCommodityWeekId());
			lContentValues.put(TableConstants.CommodityWeekColumn.COMMODITYID, commodityweek.getCommodityId());
			lContentValues.put(TableConstants.CommodityWeekColumn.WEEK, commodityweek.getWeek());

		}

		return lContentValues;
	}
	public static ContentValues convertComment(Comment comment) {
		ContentValues lContentValues = null;
		if (comment != null) {
			lContentValues = new ContentValues();
			// commentId is the primary key and taskId is NOT NULL in the comment table, so both
			// must be set before an insert; commentatorUid and commentTime are always written.
			if (comment.getCommentId() != null)
				lContentValues.put(TableConstants.CommentColumn.COMMENTID, comment.getCommentId());
			
			if (comment.getTaskId() != null)
				lContentValues.put(TableConstants.CommentColumn.TASKID, comment.getTaskId());
			
			if (comment.getCommentText() != null)
				lContentValues.put(TableConstants.CommentColumn.COMMENTTEXT, comment.getCommentText());
			
			lContentValues.put(TableConstants.CommentColumn.COMMENTATORUID, comment.getCommentatorUid());
			
			if (comment.getCommentatorName() != null)
				lContentValues.put(TableConstants.CommentColumn.COMMENTATORNAME, comment.getCommentatorName());
			
			lContentValues.put(TableConstants.CommentColumn.COMMENTTIME, comment.getCommentTime());
			

		}

		return lContentValues;
	}
	
}
