/*
 * Keeps a few app-wide flags and counters in the shared-preferences store named "yunwuyu" through
 * SharedPreferenceData, each setter and getter pair sharing one key string. Nothing here caches a
 * value; every call goes straight to SharedPreferenceData.
 */
package com.zennovel.db;

import android.content.Context;

public class LightDBHelper {

	public static void setPairStatus(Context context, int pairstatus) {
		// A getter only sees what its setter wrote if both use the same key and store name, as
		// pairstatus does here.
		SharedPreferenceData.writeStraightIntSp(context, "pairstatus", pairstatus, "yunwuyu");
	}

	public static int getPairStauts(Context context) {
		return SharedPreferenceData.getStraightIntSp(context, "pairstatus", "yunwuyu");
	}

	public static void setIsFather(Context context, boolean father) {
		SharedPreferenceData.writeStraightBooleanSp(context, "isfather", father, "yunwuyu");
	}

	public static boolean getIsFather(Context context) {
		return SharedPreferenceData.getStraightBooleanSp(context, "isfather","yunwuyu");
	}
	
	public static void setIsGetTaskList(Context context, boolean isget) {
		SharedPreferenceData.writeStraightBooleanSp(context, "isgettasklist", isget, "yunwuyu");
	}

	public static boolean getIsGetTaskList(Context context) {
		return SharedPreferenceData.getStraightBooleanSp(context, "isgettasklist","yunwuyu");
	}
	
	public static void setIsDownloadApk(Context context, boolean isDownload) {
		SharedPreferenceData.writeStraightBooleanSp(context, "downloadapk", isDownload, "yunwuyu");
	}

	public static boolean getIsDownloadApk(Context context) {
		return SharedPreferenceData.getStraightBooleanSp(context, "downloadapk","yunwuyu");
	}
	public static void setDeleteCount(Context context,int  deleteCount) {
		// Keys are case-sensitive, so "deleteCount" must stay spelled the same in both methods.
		SharedPreferenceData.writeStraightIntSp(context, "deleteCount", deleteCount, "yunwuyu");
	}

	public static int getDeleteCount(Context context) {
		return SharedPreferenceData.getStraightIntSp(context, "deleteCount","yunwuyu");
	}
}
