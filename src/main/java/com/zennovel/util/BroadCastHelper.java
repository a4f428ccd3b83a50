/*
 * Builds and sends broadcasts that tell this app's own screens to refresh. The action names the
 * listening area (pregnant, setting, task or commodity). Except for the version update, an
 * "operate" extra names the change, so one receiver per action can branch on it. Every intent is
 * limited to this package with setPackage, so other apps do not receive it.
 */
package com.zennovel.util;

import android.content.Context;
import android.content.Intent;

/**
 * 广播发送帮助类.
 */
public class BroadCastHelper {
	/**
	 * 发送版本更新广播.
	 * 
	 * @param context
	 *            应用上下文
	 * @param apkUrl
	 *            安装包的URL
	 * @param note
	 *            升级注释
	 */
	public static void sendUpdateVersionBroadcast(Context context, String apkUrl, String note) {
		Intent intent = new Intent();
		// The version-update broadcast carries no operate extra; it is told apart by its action
		// and by its url and note extras.
		intent.setAction("pregnant");
		intent.putExtra("url", apkUrl);
		intent.putExtra("note", note);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送更新配对状态广播
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void sendChangePairStatusBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("setting");
		intent.putExtra("operate", "changepairstatus");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送更新配对状态广播
	 * 
	 * @param context
	 *            应用上下文
	 * @param mail
	 *            配对方的邮箱
	 */
	public static void sendChangePairStatusBroadcast(Context context, String mail) {
		Intent intent = new Intent();
		intent.setAction("setting");
		intent.putExtra("operate", "changepairstatus");
		// Identical to the overload above except that it adds the partner's e-mail under the
		// pairmail key, so receivers may get this action both with and without that extra.
		intent.putExtra("pairmail", mail);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送性别改变广播
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void sendChangeSexBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("setting");
		intent.putExtra("operate", "changeSex");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送更新任务列表广播
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void sendRefreshTaskBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("task");
		intent.putExtra("operate", "refreshtask");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送更新未读信息个数广播
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void sendRefreshNewCountBroadcast(Context context) {
		Intent intent = new Intent();
		// Shares the task action with the list refresh; only the operate value differs.
		intent.setAction("task");
		intent.putExtra("operate", "refreshnewcount");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 发送更新商品列表广播
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void sendReflushCommodityBroadcast(Context context) {
		Intent intent = new Intent();
		// Uses its own commodity action, so task and setting receivers do not see it.
		intent.setAction("commodity");
		intent.putExtra("operate", "refreshcommodity");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
