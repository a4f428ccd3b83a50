/*
 * Opens the login or pairing screen from any context, tagging the intent with a fromwhere extra
 * whose value differs between the two methods.
 */
package com.zennovel.util;

import android.content.Context;
import android.content.Intent;

import com.zennovel.activity.LoginActivity;
import com.zennovel.activity.PairActivity;
import com.zennovel.activity.PairDetailActivity;
import com.zennovel.db.LightDBHelper;

public class DialogHelper {

	public static void showRigisterDialog(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.putExtra("fromwhere", GobalConstants.FromWhere.NOREGISTER);
		context.startActivity(intent);
	}

	public static void showPairDialog(Context context) {
		Intent intent = new Intent();
		// 已配对时打开配对详情
		if (LightDBHelper.getPairStauts(context) == GobalConstants.PairStatus.PAIRING) {
			intent.setClass(context, PairDetailActivity.class);
		} else {
			// Any other stored pair status, not only the unpaired one, opens the pairing screen.
			intent.setClass(context, PairActivity.class);
		}
		intent.putExtra("fromwhere", GobalConstants.FromWhere.NOPAIR);
		context.startActivity(intent);
	}
}
