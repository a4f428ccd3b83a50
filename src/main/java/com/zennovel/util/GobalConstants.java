/*
 * Holds the app's shared constants as static fields grouped into nested classes by topic. The
 * groups cover intent, preference and broadcast keys, server path fragments, and small byte or int
 * codes for task, pairing, user, alarm and message states. Nothing here has behavior: other code
 * compares stored or received values against these codes, or joins the paths onto a prefix.
 * Several groups reuse the same small numbers with different meanings, so a value is only
 * meaningful next to the group it came from.
 */
package com.zennovel.util;

public class GobalConstants {
	
	public static final int heartAlarmID = 10000000;
	public static final String OPERATE = "operate";
	public static final String CLOCKTYPE = "clockType";
	public static final String EDITTASK = "edittask";
	private Byte finishBy;
	public static class IntentExtra
	{
		public final static String TASK = "task";
	}
	
	/**
	 * These key strings name values already saved on the device, so changing one makes earlier
	 * saved data unreachable under the new key.
	 */
	public static class sharedPreference
	{
		/**
		 * This is the SharedPreferences file name. Renaming it would point the app at a new, empty
		 * preferences file.
		 */
		public final static String sharedpreference_name = "yunwuyu";
		public final static String KEY_ISGETTASKLIST = "isgettasklist";
		public final static String KEY_PAIRSTATUS = "pairstatus";
		public final static String KEY_ISFOTHER = "isfather";
		public final static String KEY_ISDOWNLOADAPK = "downloadapk";
		public final static String KEY_HAVEOTHERPAIR = "haveotherpair";
		public final static String KEY_DELETECOUNT = "deleteCount";
	}
	
	public static class App
	{
		public final static String APP_PACKAGE = "com.zennovel";
		/**
		 * This permission string is matched by exact name, so it must stay identical wherever it
		 * is declared and checked.
		 */
		public final static String UPDATE_PERMISSION = "com.zennovel.permission.UPDATE";
	}

	public static class IntentFilterAction
	{
		/**
		 * Broadcast actions are matched by exact string, so the sender and the receiver's filter
		 * must both use these constants.
		 */
		public final static String NETCONNECT = "netconnect";
		public final static String TASK = "task";
		public final static String COMMODITY = "commodity";
		public final static String PREGNANT = "pregnant";
		public final static String PAIRDETAIL = "pairdetail";
		public final static String SETTING = "setting";
	}
	
	public static class NotificationID
	{
		/**
		 * The values are distinct, so posting with one id replaces only the earlier notification
		 * of that same kind.
		 */
		public final static int RECEIVERMESSAGE = 0x01;
		public final static int PROGRESS = 0x02;
		public final static int TOAST = 0x04;
	}
	
	public static class SuccessOrNot
	{
		/**
		 * Uses int codes, unlike the byte yes/no groups further down.
		 */
		public final static int SUCCESS = 1;
		public final static int NOT = 0;
	}
	
	public static class PairStatus
	{
		/**
		 * PAIRED is 3, not 2, so checks must compare against these constants rather than assume
		 * the states are consecutive.
		 */
		public final static int UNPAIR = 0;
		public final static int PAIRING = 1;
		public final static int PAIRED = 3;
	}
	
	public static class Version
	{
		public final static String url = "url";
		public final static String note = "note";
	}
	
	/**
	 * This group and AddToTask, CommodityFav and the Set groups below all use 0 for off or no and
	 * 1 for on or yes.
	 */
	public static class CommodityIsBookmarked
	{
		public final static byte NO = 0;
		public final static byte YES = 1;
	}
	
	public static class AddToTask
	{
		public final static byte NO = 0;
		public final static byte YES = 1;
	}
	
	public static class HaveOtherPair
	{
		public final static int have = 1;
		public final static int nohave = 0;
	}
	
	public static class NoticeTimeSet
	{
		public final static byte ON = 1;
		public final static byte OFF = 0;
	}
	
	public static class EndTimeSet
	{
		public final static byte ON = 1;
		public final static byte OFF = 0;
	}
	
	public static class RecurrenceSet
	{
		public final static byte ON = 1;
		public final static byte OFF = 0;
	}
	
	/**
	 * Apart from the two prefixes and the port, these are relative paths with no leading slash,
	 * joined directly onto a prefix that ends in a slash.
	 */
	public static class URL
	{
		public final static String DEFAULTPREFIX = "https://api.app.example:8119/yunwu/rest/";
		public final static String LOGIN = "user/login.json";
		public final static String REGISTER = "user/create.json";
		public final static String CHANGEPASSWORD = "user/password/change/v2.json";
		public final static String PROFILESET = "user/profile/set.json";
		public final static String AVATARSET = "user/avatar/set.json";
		public final static String GETUSER = "user/profile/get.json";
		public final static String PASSWORDRESET = "user/password/reset.json";
		public final static String GETTASKLIST = "task/list.json";
		public final static String CREATETASK = "task/create.json";
		public final static String UPDATETASK = "task/update.json";
		public final static String DELETETASK = "task/delete.json";
		public final static String GETINFOS = "info/list/currentWeek.json";
		public final static String GETCURRENTWEEKCOMMODITYS = "commodity/list/currentWeek.json";
		public final static String COMMODITYFAV = "commodity/favorite.json";
		public final static String CHECKVERSIONURL = "index.php?m=Versions&a=android";
		public final static String PHPBASICURL = "http://www.app.example/";
		/**
		 * Held as a String, so it has to be parsed before it can be used as a numeric port.
		 */
		public final static String default_xmpp_port = "5222";
		public final static String PAIRING = "user/pairing.json";
		public final static String ACCEPTPAIR = "user/pairing/accept.json";
		public final static String CANCELPAIR = "user/pairing/remove.json";
		public final static String GETCOMMODITYDETAIL = "commodity/detail.json";
		public final static String ADDCOMMENT = "task/comment/add.json";
		public final static String GETCOMMENTS = "task/comment/list.json";
		public final static String EXPEDITE = "task/expedite.json";
		public final static String CONFIRMMESSAGE = "message/confirm.json";
		public final static String PRIVACYURL = "index.php?m=Index&a=policies_mobi";
		public final static String ABOUTUSURL = "index.php?m=Index&a=about_mobi";
	}
	
	public static class AvatarSet
	{
		/**
		 * There are two square sizes: 200 by 200 and 80 by 80.
		 */
		public final static int AVATAR_WIDTH = 200;
		public final static int AVATAR_HEIGHT = 200;
		public final static int NEW_AVATAR_WIDTH = 80;
		public final static int NEW_AVATAR_HEIGHT = 80;
	}
	
	public static class RequestFailedType
	{
		/**
		 * These codes tell which kind of request failed, so a failed delete, update or profile set
		 * can be handled by type.
		 */
		public final static int DELETE = 1;
		public final static int UPDATE = 2;
		public final static int PROFILESET = 3;
	}
	
	public static class RecurrenceType
	{
		
		/**
		 * ONCE is 0 and the repeating kinds run from 1 to 4 in order of growing interval, day
		 * through year.
		 */
		public final static byte ONCE = 0;
		public final static byte EVERYDAY = 1;
		public final static byte EVERYWEEK = 2;
		public final static byte EVERYMONTH = 3;
		public final static byte EVERYYEAR = 4;

	}

	public static class Sex
	{
		/**
		 * FATHER 1 and MOTHER 2 equal the same names in NoticeFor and FinishBy, so a sex value can
		 * be compared directly with those fields. transferUser turns a null sex into 0, which
		 * matches neither.
		 */
		public final static byte FATHER = 1;
		public final static byte MOTHER = 2;
	}
	
    public static class TaskStatus
    {
    	
    	/**
    	 * TaskStatus uses 0 for unfinished, like FinishBy.UNFINISH, so an unfinished task shows 0
    	 * in both fields.
    	 */
    	public final static byte UNFINISH = 0;
    	public final static byte FINISH = 1;
    }
    
    public static class AlarmStatus
    {
    	/**
    	 * Alarm progress runs from 0 for not started through 1 for processing to 2 for finished.
    	 */
    	public final static int NOSTART = 0;
    	public final static int PROCESSING = 1;
    	public final static int FINISH = 2;
    }
    public static class NoticeFor
    {
    	/**
    	 * ALL is 0, so a task noticed for both parents carries the same number that FinishBy uses
    	 * for unfinished.
    	 */
    	public final static byte ALL = 0;
    	public final static byte FATHER = 1;
    	public final static byte MOTHER = 2;
    }
    
    public static class FinishBy
    {
    	public final static byte UNFINISH = 0;
    	public final static byte FATHER = 1;
    	public final static byte MOTHER = 2;
    }
    
    public static class TaskType
    {
    	
    	/**
    	 * These values start at 1, so a 0 task type matches neither NORMAL nor PURCHASE.
    	 */
    	public final static byte NORMAL = 1;
    	public final static byte PURCHASE = 2;
    	
    }
    
    public static class TaskCommodityId
    {
         /**
          * This is a boxed Long, so it should be compared with equals rather than ==, which tests
          * identity for boxed values.
          */
         public final static Long UNFINISH = -1L;
    }
    
    public static class FromWhere
    {
    	public final static byte NOREGISTER = 1;
    	public final static byte NOPAIR = 2;
    }
    
    public static class Data
    {
    	/**
    	 * Keys for values passed between screens; the sender and the reader must use the same
    	 * constant.
    	 */
    	public final static String USER = "user";
    	public final static String TASK = "task";
    	public final static String PAIRMAIL = "pairmail";
    	public final static String INFO = "info";
    	public final static String COMMODITY = "commodity";
    	public final static String URL = "url";
    	public final static String FROMWHRER = "fromwhere";
    	public final static String TOWHRER = "towhere";
    	public final static String TASKID = "taskId";
    	public final static String COMMODITYID = "commodityId";
    	public final static String PERINATAL = "perinatal";
    }
    
    public static class Towhere
    {
         /**
          * Tells a shared screen which target to show: privacy page, about page or task fragment.
          */
         public final static byte PRIVACY = 0;
         public final static byte ABOUTUS = 1;
         public final static byte TASKFRAGMENT = 2;
    }
    
    public static class ShowTimeType
    {
    	/**
    	 * Selects which of a task's times is shown: end time, notice time or finish time.
    	 */
    	public final static byte endtime = 0;
        public final static byte noticetime = 1;
        public final static byte finishtime = 2;
    }
    
    public static class ShowType
    {
    	/**
    	 * Row kinds for a list that mixes a header, normal rows and separate unfinished and
    	 * finished sections.
    	 */
    	public final static byte HEADER = 0;
        public final static byte NORMAL = 1;
        public final static byte UNFINISHSECTION = 2;
        public final static byte FINISHSECTION = 3;
    }
    
    public static class IsRead
    {
    	/**
    	 * Here YES is 0 and NO is 1, the reverse of the other yes/no groups in this class, so
    	 * these values must not be compared with those.
    	 */
    	public final static byte YES = 0;
    	public final static byte NO = 1;
    	
    }
    
    public static class IsSelf
    {
    	/**
    	 * transferUser marks every user built from a server DTO as SELF. The other three values
    	 * describe the pairing relation to another user.
    	 */
    	public final static byte SELF = 1;
    	public final static byte PAIROTHER = 2;
    	public final static byte OTHERPAIRME = 3;
    	public final static byte PAIRED = 4;
    }
    
    public static class IsExpedite
    {
    	public final static byte YES = 1;
    	public final static byte NO = 0;
    }
    
    public static class ErrorCode
    {
    	public final static int ERROR1012 = -1012;
    }
    
    public static class UmengEventID
    {
    	public final static String ADDTASK = "addTask";
    	public final static String BUY = "buy";
    	public final static String PAGEDURATION = "pageDuration";
    }
    
    public static class MessageType
    {
    	/**
    	 * Message types are int codes from 1 to 10 with no gaps, each naming the event a received
    	 * message reports.
    	 */
    	public final static int TASK = 1;
    	public final static int PAIRREQUEST = 2;
    	public final static int COMMODITY = 3;
    	public final static int ACCEPTPAIR = 4;
    	public final static int CANCELPAIR = 5;
    	public final static int CREATETASK = 6;
    	public final static int UPDATETASK = 7;
    	public final static int DELETETASK = 8;
    	public final static int EXPEDITE = 9;	
    	public final static int CHANGEPERINATAL = 10;
    }
    
    public static class RequestCode
    {
    	/**
    	 * Activity request codes must be distinct so a returned result can be matched to the
    	 * request that started it.
    	 */
    	public final static int CREATEATASK = 1;
    	public final static int EDITTASK = 2;
    	public final static int CHOOSE_CAPTURE = 3;
    	public final static int CHOOSE_PICTURE = 4;
    	public final static int CAPTURE_CUT = 5;
    	
    }
    
    public static class EditTask
    {
    	public final static String FINISHTASK = "finishtask";
    	public final static String CHANGE = "change";
    	public final static String DELETE = "delete";
    }
    
    public static class Operate
    {
    	/**
    	 * These values are matched by exact string as the operate extra named by OPERATE above.
    	 */
    	public final static String RECEIVERPAIR = "receivepair";
        public final static String RECEIVERPAIR_AVATARDOWNLOAD = "receivepair_avatardownload";
        public final static String REFRESHTASK = "refreshtask";
        public final static String REFRESHCOMMODITY = "refreshcommodity";
        public final static String REFRESHNEWCOUNT = "refreshnewcount";
        public final static String CHANGESEX = "changeSex";
        public final static String CHANGEPERINATAL = "changePerinatal";
        public final static String CHANGEPAIRSTATUS = "changepairstatus";
    	
    }
    
    public static class CommodityFav
    {
    	/**
    	 * The same 0 and 1 pattern as CommodityIsBookmarked: 0 cancels a favorite and 1 sets one.
    	 */
    	public final static byte CANCELFAV = 0;
        public final static byte FAV = 1;
    }
    
    /**
     * ACTION_TIME_SET is the standard Android broadcast action for a change to the system clock.
     * SERVICE_ALARM is a custom action string for starting the alarm service.
     */
    public static class Action
    {
    	/**系统时间改变广播*/
        public final static String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    	
    	/**Service开启的ACTION*/
    	public final static String SERVICE_ALARM = "im.todo.service.alarm";
    	
    }
    
    public static class Suffix
    {
    	public final static String PIC_SUFFIX_PNG = ".png";
    	public final static String PIC_SUFFIX_JPG = ".jpg";
    }
    
    
    /**
     * ClockType is read through the CLOCKTYPE key to tell a normal alarm from a heart alarm.
     */
    public static class ClockType
    {
    	/**普通闹钟*/
    	public final static int NORMAL = 1;
    	/**心跳闹钟*/
    	public final static int HEART = 2;
    }

}
