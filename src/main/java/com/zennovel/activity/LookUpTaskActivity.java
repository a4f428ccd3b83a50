/*
 * Shows a finished task passed in as the Parcelable extra "task", and lets the user delete it.
 * initData puts the subject into a disabled edit text, hides the edit controls, and shows the
 * finish time and whether the father or the mother finished it. If the task has a commodity,
 * initData also shows its image, name and price, and the buy button opens BuyActivity with it.
 * Deleting cancels the task's clock, removes the local record, broadcasts a refresh, finishes the
 * screen, and then runs DeleteTaskThread to delete the task remotely with the current user's uid
 * and token. Colours come from LightDBHelper.getIsFather throughout.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.DeleteTask;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.TaskHelper;

/**
 * 查看自己、对方的任务界面
 */
public class LookUpTaskActivity extends BaseActivity {

	/**
	 * 控件组件
	 */
	private LinearLayout mSpecificLayout;
	private LinearLayout mOperateLayout;
	private RelativeLayout mSwitchLayout;
	private ImageView mSwitchIv;
	// 可编辑
	private LinearLayout mEditLayout;
	private EditText mEditText;
	/**
	 * Set to ON or OFF by the switch, depending on whether the specific layout is showing.
	 */
	private byte noticeTimeset;
	private Button mFinishButton;
	private String operate;
	private Button mDeleteTaskButton;
	private TextView mTaskexplainTv;
	// 完成的界面就需要显示的东西
	private LinearLayout mFinishLayout;
	private TextView mFinishTimeTv;
	private TextView mFinishPersonTv;
	private TextView mCommodityNameTv;
	private Button mBuyBt;
	private TextView mCommodityPriceTv;
	private ImageView mCommodityIv;
	private RelativeLayout mCommodityLayout;
	private TextView mDetailsTv;

	private RelativeLayout mTopLayout;
	private Task mTask;
	private User mUser;
	private Commodity mCommodity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.lookuptaskactivity);
	}

	/**
	 * find所有组件
	 */
	public void findView() {
		super.findView();
		mFinishLayout = (LinearLayout) findViewById(R.id.finishlayout);
		mFinishTimeTv = (TextView) findViewById(R.id.finishtime_tv);
		mFinishPersonTv = (TextView) findViewById(R.id.finishperson_tv);
		mOperateLayout = (LinearLayout) findViewById(R.id.operateLayout);
		mSwitchLayout = (RelativeLayout) findViewById(R.id.swtichlayout);
		mSwitchIv = (ImageView) findViewById(R.id.switch_iv);
		mSpecificLayout = (LinearLayout) findViewById(R.id.specificLayout);
		mEditLayout = (LinearLayout) findViewById(R.id.editlayout);
		mCommodityLayout = (RelativeLayout) findViewById(R.id.commoditylayout);
		mCommodityIv = (ImageView) findViewById(R.id.commodity_iv);
		mBuyBt = (Button) findViewById(R.id.buy_bt);
		mCommodityNameTv = (TextView) findViewById(R.id.commodityname_tv);
		mCommodityPriceTv = (TextView) findViewById(R.id.price_tv);
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
		mDetailsTv = (TextView) findViewById(R.id.details_tv);
		mEditText = (EditText) findViewById(R.id.details_et);
		mFinishButton = (Button) findViewById(R.id.finish_bt);
		mTaskexplainTv = (TextView) findViewById(R.id.taskexplain_tv);
		mDeleteTaskButton = (Button) findViewById(R.id.deletetask_bt);
	}

	/**
	 * 事件监听
	 */
	public void initListener() {
		super.initListener();
		mSwitchLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click toggles the specific layout. When the switch opens, the image is the
				// father or mother version, chosen by the stored father flag.
				if (mSpecificLayout.getVisibility() == View.VISIBLE) {
					mSpecificLayout.setVisibility(View.GONE);
					noticeTimeset = GobalConstants.NoticeTimeSet.OFF;
					mSwitchIv.setImageResource(R.drawable.switchclose);
				} else {
					mSpecificLayout.setVisibility(View.VISIBLE);
					noticeTimeset = GobalConstants.NoticeTimeSet.ON;
					if (!LightDBHelper.getIsFather(LookUpTaskActivity.this)) {
						mSwitchIv.setImageResource(R.drawable.m_switchopen);
					} else {
						mSwitchIv.setImageResource(R.drawable.f_switchopen);
					}
				}
			}
		});
		mBuyBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent lIntent = new Intent(LookUpTaskActivity.this,
						BuyActivity.class);
				// Passes the task's commodity, as read in initData, to BuyActivity.
				lIntent.putExtra("commodity", mCommodity);
				startActivity(lIntent);
			}
		});

		mDeleteTaskButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

	}

	/**
	 * 确认删除
	 */
	private void showDeleteDialog() {

		final Dialog dialog = new Dialog(this, R.style.dialognotitle);
		View view = LayoutInflater.from(this).inflate(R.layout.deletedialog,
				null);
		TextView textView = (TextView) view.findViewById(R.id.title_tv);
		Button btn_sure = (Button) view.findViewById(R.id.ok_bt);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel_bt);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.bottom_layout);
		textView.setText(getString(R.string.confirmdelete));
		// The father flag picks the button backgrounds and title colour, matching changeColor.
		if (LightDBHelper.getIsFather(this)) {
			btn_sure.setBackgroundResource(R.drawable.fdialogbt_bg);
			btn_cancel.setBackgroundResource(R.drawable.fdialogbt_bg);
			textView.setTextColor(getResources().getColor(R.color.fathercolor));
		} else {
			btn_sure.setBackgroundResource(R.drawable.mdialogbt_bg);
			btn_cancel.setBackgroundResource(R.drawable.mdialogbt_bg);
			textView.setTextColor(getResources().getColor(R.color.mothercolor));
		}
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The local clock and record are removed first, then the broadcast lets listeners
				// refresh. The remote delete starts after finish, with mTask handed to the thread.
				getPregnantApplication().cancelClock(mTask.getId());
				TaskHelper.deleteTask(LookUpTaskActivity.this, mTask);
				sendReflushTaskBroadcast();
				dialog.dismiss();
				LookUpTaskActivity.this.finish();
				new DeleteTaskThread(mTask).start();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * 发送更新任务的广播
	 */
	private void sendReflushTaskBroadcast() {
		// 通知Task改变
		Intent lIntent = new Intent();
		// Receivers need both the action "task" and the operate extra "refreshtask" to recognise
		// this refresh.
		lIntent.setAction("task");
		lIntent.putExtra("operate",
				"refreshtask");
		sendBroadcast(lIntent);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		super.initData();

		// 取得实体
		if (getIntent() != null && getIntent().getParcelableExtra("task") != null) {
			mTask = getIntent().getParcelableExtra("task");
			mCommodity = mTask.getCommodity();

			// 把事情体放到输入框中
			mEditText.setText(mTask.getSubject());
			// 把光标放到输入框最后
			mEditText.setSelection(mTask.getSubject().length());
			mEditText.setEnabled(false);

			mFinishButton.setVisibility(View.GONE);
			// 隐藏编辑变完成需要隐藏的东西
			mOperateLayout.setVisibility(View.GONE);
			// 显示出完成需要显示的东西
			mFinishLayout.setVisibility(View.VISIBLE);
			mFinishTimeTv.setText(mTask.getFinishTime());
			// Any FinishBy value other than FATHER is shown as the mother.
			if (mTask.getFinishBy() == GobalConstants.FinishBy.FATHER) {
				mFinishPersonTv.setText(getString(R.string.father));
			} else {
				mFinishPersonTv.setText(getString(R.string.mother));
			}
			if (mCommodity != null) {
				mEditLayout.setVisibility(View.GONE);
				mCommodityLayout.setVisibility(View.VISIBLE);
				mCommodityIv.setImageBitmap(BitmapFactory.decodeFile(mCommodity
						.getImageLocalPath()));
				mCommodityNameTv.setText(mCommodity.getName());
				// Concatenating with "" turns the price into a string for setText.
				mCommodityPriceTv.setText(mCommodity.getPrice() + "");
			}
		}
		changeColor();
		// 获取用户信息
		mUser = getPregnantApplication().getCurrentUser();
	}

	/**
	 * 颜色
	 */
	private void changeColor() {
		// The father flag switches the details text, finish button, top bar and buy button between
		// the father and mother colour sets.
		if (LightDBHelper.getIsFather(this)) {
			mDetailsTv
					.setTextColor(getResources().getColor(R.color.fathercolor));
			mFinishButton.setBackgroundResource(R.drawable.f_finishback);
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			mBuyBt.setBackgroundResource(R.drawable.fatherbuybt_bg);
			mBuyBt.setTextColor(ColorHelper.getColorStateList(this,
					R.color.father_btcolor));

		} else {
			mDetailsTv
					.setTextColor(getResources().getColor(R.color.mothercolor));
			mFinishButton.setBackgroundResource(R.drawable.m_finishback);
			mTopLayout.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			mBuyBt.setBackgroundResource(R.drawable.motherbuybt_bg);
			mBuyBt.setTextColor(ColorHelper.getColorStateList(this,
					R.color.mother_btcolor));

		}
	}

	/**
	 * 开启线程删除任务
	 */
	class DeleteTaskThread extends Thread {
		// 创建该对象对应的主线程的Handler对象
		private Handler handler = new Handler();
		/**
		 * The task is passed in explicitly, so the thread does not depend on the finished
		 * activity's fields for it.
		 */
		private Task task;

		public DeleteTaskThread(Task task) {
			this.task = task;
		}

		public void run() {
			// Runs the remote delete off the UI thread, using the current user's uid and token and
			// the task's getTaskId.
			new DeleteTask(LookUpTaskActivity.this, mUser.getUid(),
					mUser.getToken(), task.getTaskId()).connect();

			handler.post(new Runnable() {

				public void run() {

				}
			});
		}
	}

}
