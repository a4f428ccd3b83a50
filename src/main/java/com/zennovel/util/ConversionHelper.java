/*
 * Converts density-independent pixels to whole screen pixels using the display density.
 */
package com.zennovel.util;

import android.content.Context;

public class ConversionHelper {
	/**
	 * Rounds half away from zero, so -n dip gives exactly minus the pixels of n dip.
	 */
	public static int dipToPx(int dip, Context context) {
		float px = dip * context.getResources().getDisplayMetrics().density;
		// With density 1.5, 3 dip gives 4.5 and rounds to 5, while -3 dip gives -4.5 - 0.5 = -5,
		// which the cast keeps as -5.
		return (int) (px < 0 ? px - 0.5f : px + 0.5f);
	}
}
