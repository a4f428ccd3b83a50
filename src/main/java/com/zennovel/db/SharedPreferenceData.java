/*
 * Gives static one-value reads and writes over a named preference file, opened in private mode on
 * every call through sp. Reads fall back to 0 or false when the key is absent, so a missing value
 * and a stored zero or false look the same.
 */
package com.zennovel.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of a private shared preference file; absent keys read as 0
 * or false.
 */
public class SharedPreferenceData {

	private static SharedPreferences sp(Context context, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public static void writeStraightIntSp(Context context, String key, int value, String spName) {
		// commit writes to disk before returning, so a read right after this call sees the new
		// value; its success flag is ignored.
		sp(context, spName).edit().putInt(key, value).commit();
	}

	public static int getStraightIntSp(Context context, String key, String spName) {
		return sp(context, spName).getInt(key, 0);
	}

	public static void writeStraightBooleanSp(Context context, String key, boolean value, String spName) {
		sp(context, spName).edit().putBoolean(key, value).commit();
	}

	public static boolean getStraightBooleanSp(Context context, String key, String spName) {
		return sp(context, spName).getBoolean(key, false);
	}
}
