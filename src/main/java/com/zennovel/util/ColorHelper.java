/*
 * Loads a color state list from an XML resource id, logging any failure instead of throwing it.
 */
package com.zennovel.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;

/**
 * 颜色帮助类.
 */
public class ColorHelper {
	/**
	 * 通过资源Id获取颜色列表
	 * 
	 * @param context 应用上下文环境
	 * @param resId 资源Id
	 * @return ColorStateList 颜色列表
	 */
	public static ColorStateList getColorStateList(Context context, int resId) {

		ColorStateList colors = null;
		try {
			XmlResourceParser xpp = context.getResources().getXml(resId);
			colors = ColorStateList.createFromXml(context.getResources(), xpp);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
		// Returns null when any exception occurs during loading or parsing, so callers must check
		// the result.
		return colors;
	}
}
