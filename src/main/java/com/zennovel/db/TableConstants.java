/*
 * Holds the table names and, for each table, its column names as static strings. The DB helpers
 * build their queries, where clauses and column lists from them; RequestFailedDBHelper, for
 * example, builds its allColumn array and its id clause from the RequestFailed group.
 */
package com.zennovel.db;

/**
 * 数据库中各表和字段约束表
 *
 */
public class TableConstants {
	/**
	 * These fields are static but not final, so they are not compile-time constants, and each use
	 * reads the field's current value at run time.
	 */
	public static String TABLE_TASK = "task";
	/**
	 * SQLite matches table names without regard to case, so "USER" and "user" name the same table.
	 */
	public static String TABLE_USER = "USER";
	public static String TABLE_COMMODITY = "Commodity";
	public static String TABLE_COMMENT = "Comment";
	public static String TABLE_INFO = "Info";
	public static String TABLE_COMMODITYWEEK = "CommodityWeek";
	public static String TABLE_REQUESTFAILED = "RequestFailed";

	public static class TaskColumn {
		/**
		 * The same string as RequestFailed.ID. Each group belongs to its own table, so equal
		 * column names in different groups do not clash.
		 */
		public static String ID = "id";
		public static String TASKID = "taskId";
		public static String SUBJECT = "subject";
		public static String RECURRENCETYPE = "recurrenceType";
		public static String NOTICEFOR = "noticeFor";
		public static String POSTTIME = "postTime";
		public static String NOTICETIME = "noticeTime";
		public static String FINISHTIME = "finishTime";
		public static String STATUS = "status";
		public static String FINISHBY = "finishBy";
		public static String TASKTYPE = "taskType";
		public static String ISNOTICETIMESET = "isNoticeTimeSet";
		/**
		 * Written commodityId here and CommodityId in CommodityColumn. SQLite identifiers ignore
		 * case, so both spellings match a column of that name in their own tables.
		 */
		public static String COMMODITYID = "commodityId";
		public static String ISREAD = "isRead";
		public static String ISEXPEDITE = "isExpedite";

	}

	public static class UserColumn {
		public static String UID = "uid";
		public static String NICKNAME = "nickname";
		public static String SEX = "sex";
		public static String FID = "fid";
		public static String PERINATAL = "perinatal";
		public static String CURRENTWEEK = "currentWeek";
		public static String PROFILEIMAGE = "profileImage";
		public static String EMAIL = "email";
		public static String BABYSEX = "babySex";
		public static String PASSWORD = "password";
		public static String PHONENUMBER = "phoneNumber";
		public static String REGTIME = "regTime";
		public static String TOKEN = "token";
		public static String SELT = "self";
		public static String XMPPUSERINFOGSON = "xmppUserInfoGson";
	}

	public static class CommodityColumn {
		public static String COMMODITYID = "CommodityId";
		public static String NAME = "name";
		public static String DESCRIPTION = "description";
		public static String PRICE = "price";
		public static String IMAGEURL = "imageUrl";
		public static String BUYLINK = "buyLink";
		public static String ISBOOKMARKED = "isBookmarked";
		public static String IMAGELOCALPATH = "imageLocalPath";
		public static String ISADDTOTASK = "isAddToTask";
		public static String BOOKMARKTIME = "bookmarkTime";

	}

	public static class CommentColumn {
		public static String COMMENTID = "commentId";
		public static String TASKID = "taskId";
		public static String COMMENTTEXT = "commentText";
		public static String COMMENTATORUID = "commentatorUid";
		public static String COMMENTATORNAME = "commentatorName";
		public static String COMMENTTIME = "commentTime";
	}

	public static class InfoColumn {
		public static String INFOID = "infoId";
		public static String SUBJECT = "subject";
		public static String CURRENTWEEK = "currentWeek";
	}

	public static class CommodityWeekColumn {
		public static String COMMODITYWEEKID = "CommodityWeekId";
		/**
		 * Holds the same string as CommodityColumn.COMMODITYID, so both tables use one column name
		 * for the commodity id.
		 */
		public static String COMMODITYID = "CommodityId";
		public static String WEEK = "week";
	}

	/**
	 * This class shares its name with com.zennovel.data.RequestFailed, so code importing both refers
	 * to it as TableConstants.RequestFailed. Its column names also appear as literal text in the
	 * RequestFailedDBHelper where clauses, so a rename here must be repeated there.
	 */
	public static class RequestFailed {
		public static String ID = "id";
		/**
		 * RequestFailedDBHelper splits rows on this column. Value 1 is matched by
		 * getAllFailedDelete and isTaskDelete, and values above 1 by getAllNormal.
		 */
		public static String FAILEDTYPE = "failedType";
		public static String DATAID = "dataId";
		public static String CONNECTCOUNT = "connectCount";
		/**
		 * getAllFailedDelete only returns type 1 rows where this column equals 0.
		 */
		public static String SUCCESSORNOT = "successOrNot";

	}
}
