/*
 * Shows a toast with a custom layout whose text colour, background and success or failure icon
 * come from one of two resource sets, chosen by the father setting read through LightDBHelper. It
 * places the toast horizontally centred and 160 dp below the top of the screen. It then cancels
 * the toast one second after showing it.
 */
package com.zennovel.util;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennovel.R;
import com.zennovel.db.LightDBHelper;

/**
 * Toast帮助类
 * 
 */
public class ToastHelper {

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示内容
	 * @param success
	 *            成功还是失败
	 */
	public static void showToast(Context context, String text, boolean success) {
		// 加载Toast布局
		Toast lToast = new Toast(context);

		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);

		TextView lTv = (TextView) view.findViewById(R.id.textview);
		ImageView lIv = (ImageView) view.findViewById(R.id.imageview);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);

		// 显示内容
		lTv.setText(text);
		// 准父母还是孕妈妈
		if (LightDBHelper.getIsFather(context)) {
			// The father branch uses the f_ resources and the other branch uses the matching m_
			// resources, so a new resource needs adding in both.
			lTv.setTextColor(context.getResources().getColor(R.color.fathercolor));
			layout.setBackgroundResource(R.drawable.f_loadlayoutbg);
			if (success) {
				lIv.setImageResource(R.drawable.f_loadok);
			} else {
				lIv.setImageResource(R.drawable.f_loadfailed);
			}
		} else {
			lTv.setTextColor(context.getResources().getColor(R.color.mothercolor));
			layout.setBackgroundResource(R.drawable.m_loadlayoutbg);
			if (success) {
				lIv.setImageResource(R.drawable.m_loadok);
			} else {
				lIv.setImageResource(R.drawable.m_loadfailed);
			}
		}

		// 设置Toast显示时间: setDuration takes only the short or long constant, so the short toast
		// is cancelled after one second (below)
		lToast.setDuration(Toast.LENGTH_SHORT);
		// 把单位dip转换为px
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
				context.getResources().getDisplayMetrics());
		// setGravity takes whole-pixel offsets, so the dip value is rounded; for example, 160 dp
		// at density 2.0 gives 320 px.
		int iPx = Math.round(fPx);
		// 将Toast显示在顶部水平居中位置
		lToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, iPx);
		lToast.setView(view);
		lToast.show();
		// A Handler built with no argument binds to the calling thread's Looper, so this method
		// must run on a thread that has one, normally the main thread; the 1000 ms cancel cuts the
		// short toast off early.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lToast.cancel();
			}
		}, 1000);
	}

}
