/*
 * Works out the pregnancy week and the last-menstrual-period date from a due-date string in
 * yyyy-MM-dd form. Every database method opens its own UserDBHelper on the user table, makes one
 * call and closes it in a finally block. Caught exceptions are logged through LogFile and turned
 * into a neutral result: false, null or -1, or nothing at all for void methods. As a result,
 * callers cannot tell a failure from an empty answer. The two getCurrentWeek overloads run the
 * same arithmetic; the Context overload first reads the due date from the application's current
 * user.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.application.PregnantApplication;
import com.zennovel.data.User;
import com.zennovel.db.TableConstants;
import com.zennovel.db.UserDBHelper;

import java.util.Date;
import java.util.List;

/**
 * user帮助类
 * 
 */
public class UserHelper {

	/**
	 * 通过上下文获取孕周
	 * 
	 * @param context
	 *            上下文
	 * @return 孕周
	 */
	public static int getCurrentWeek(Context context) {
		// This requires that the application object is a PregnantApplication with a current user
		// set; that user's perinatal string is the due date.
		User lUser = ((PregnantApplication) context.getApplicationContext()).getCurrentUser();
		// The durations are doubles so that the division below keeps fractional weeks until ceil
		// is applied.
		double lOneDayMillis = 24 * 60 * 60 * 1000;
		double lOneWeekMillis = 7 * lOneDayMillis;
		double lTotalWeekMillis = 40 * lOneWeekMillis;
		Date dueDateDate = DateHelper.getDateByPattern(lUser.getPerinatal(), "yyyy-MM-dd");
		long dueDate = dueDateDate.getTime();
		long now = new Date().getTime();
		// Elapsed time is the full 40 weeks minus the time still left until the due date; a due
		// date 10 weeks away gives 30 weeks elapsed.
		long zeroTime = (long) (lTotalWeekMillis - (dueDate - now));

		// Rounding up means any week that has started counts: 10.5 elapsed weeks gives week 11,
		// and exactly 30 gives week 30.
		int week = (int) Math.ceil(zeroTime / lOneWeekMillis);
		// The week is clamped to the range 1 to 40: a due date more than 40 weeks ahead gives week
		// 1, and a due date already past gives week 40.
		if (week <= 0) {
			week = 1;
		}
		if (week > 40) {
			week = 40;
		}
		return week;
	}

	/**
	 * 通过预产期获取孕周
	 * 
	 * @param perinatal
	 *            预产期
	 * @return 孕周
	 */
	public static int getCurrentWeek(String perinatal) {
		// This is the same calculation as the Context overload, with the due date passed in
		// directly as a yyyy-MM-dd string.
		double lOneDayMillis = 24 * 60 * 60 * 1000;
		double lOneWeekMillis = 7 * lOneDayMillis;
		double lTotalWeekMillis = 40 * lOneWeekMillis;
		Date dueDateDate = DateHelper.getDateByPattern(perinatal, "yyyy-MM-dd");
		long dueDate = dueDateDate.getTime();
		long now = new Date().getTime();
		long zeroTime = (long) (lTotalWeekMillis - (dueDate - now));

		int week = (int) Math.ceil(zeroTime / lOneWeekMillis);
		if (week <= 0) {
			week = 1;
		}
		if (week > 40) {
			week = 40;
		}
		return week;
	}

	/**
	 * 通过预产期获取末次月经
	 * 
	 * @param perinatal
	 *            预产期
	 * @return 末次月经
	 */
	public static String getMenstrualStr(String perinatal) {
		// 末次月经: 预产期前280天
		final int ONE_DAY = 1000 * 60 * 60 * 24;
		// The 40L keeps the product in long: 280 days is 24,192,000,000 ms, far past the int
		// maximum of about 2.1 billion. ONE_DAY itself, 86,400,000, fits in an int.
		final long FORTY_WEEKS = 40L * 7 * ONE_DAY;
		// The last period is taken as 280 days before the due date, and the result is formatted
		// back with the same pattern.
		long pDate = DateHelper.getDateByPattern(perinatal, "yyyy-MM-dd").getTime() - FORTY_WEEKS;
		Date menstrualDate = new Date(pDate);
		return DateHelper.getTextByDate(menstrualDate, "yyyy-MM-dd");
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param context
	 *            上下文
	 * @param user
	 *            用户
	 * @return 是否存在
	 */
	public static boolean isExist(Context context, User user) {
		// False covers both a uid that is not found and any caught failure, including a null user,
		// whose getUid call throws inside the try.
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			return lUserDBHelper.isExist(user.getUid());
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
			return false;
		} finally {
			if (lUserDBHelper != null) {
				// Closing in finally releases the database on both the return path and the
				// exception path; every method below repeats this open, use and close pattern.
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 删除所有用户
	 * 
	 * @param context
	 *            上下文
	 */
	public static void deleteAllUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			// Failures here are only logged, and the caller gets no sign that nothing was deleted.
			lUserDBHelper.deleteAllUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 删除所有配对用户
	 * 
	 * @param context
	 *            上下文
	 */
	public static void deleteAllPairingUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			lUserDBHelper.deleteAllPairingUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 删除配对相对用户
	 * 
	 * @param context
	 *            上下文
	 */
	public static void deletePairingOtherUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			lUserDBHelper.deletePairingOtherUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 删除本人用户
	 * 
	 * @param context
	 *            上下文
	 */
	public static void deleteMeUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			lUserDBHelper.deleteMeUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param context
	 *            上下文
	 * @param user
	 *            用户
	 */
	public static void deleteUser(Context context, User user) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			lUserDBHelper.delete(user);
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 获取配对相对用户
	 * 
	 * @param context
	 *            上下文
	 * @return 配对相对用户
	 */
	public static User getPairOtherUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			// Null comes back on any caught failure, so callers must handle null whatever the
			// table holds.
			return lUserDBHelper.getPairOtherUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
			return null;
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 获取配对用户
	 * 
	 * @param context
	 *            上下文
	 * @return user
	 */
	public static User getPairedUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			return lUserDBHelper.getPairedUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
			return null;
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 获取用户自己
	 * 
	 * @param context
	 *            上下文
	 * @return User
	 */
	public static User getSelfUser(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			return lUserDBHelper.getSelfUser();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
			return null;
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 通过上下文获取配对用户列表
	 * 
	 * @param context
	 *            上下文
	 * @return 配对用户列表
	 */
	public static List<User> getPairMeUsers(Context context) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			// On failure this gives null rather than an empty list, so check for null before
			// iterating.
			return lUserDBHelper.getPairMeUsers();
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
			return null;
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}

	/**
	 * 添加用户
	 * 
	 * @param context
	 *            上下文
	 * @param user
	 *            用户
	 * @return 成功失败 -1为失败
	 */
	public static long addUser(Context context, User user) {
		// The value starts at -1 so that the failure value stands if insert throws; otherwise
		// insert's own return value is passed through unchanged.
		long add = -1;
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			add = lUserDBHelper.insert(user);
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
		return add;
	}

	/**
	 * 更新用户
	 * 
	 * @param context
	 *            上下文
	 * @param user
	 *            用户
	 */
	public static void updateUser(Context context, User user) {
		UserDBHelper lUserDBHelper = null;
		try {
			lUserDBHelper = new UserDBHelper(context, TableConstants.TABLE_USER);
			// As with the delete methods, a failed update is logged and swallowed.
			lUserDBHelper.update(user);
		} catch (Exception ex) {
			LogFile.SaveExceptionLog(ex);
		} finally {
			if (lUserDBHelper != null) {
				lUserDBHelper.closeDB();
			}
		}
	}
}
