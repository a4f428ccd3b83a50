/*
 * Binds tasks to list rows. Each row shows the subject, coloured by the expedite flag and the
 * user's role, a reminder icon chosen by who the reminder is for, a time line chosen by
 * showtimetype, and a reply panel that slides in from the right. Each Task's motherReply flag
 * decides whether its panel is shown; setMotherReplay leaves only the tapped task flagged and
 * clearMotherReplay unflags all, and both refresh the list. Tapping a hidden panel animates it in
 * and then flags that task. The panel's expedite action saves the task as expedited, sends the
 * request in ExpediteThread and clears every flag, while its comment action opens CommentActivity
 * with the task. Both actions run only when the stored pair status is PAIRED; otherwise a pairing
 * dialog appears.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activity.CommentActivity;
import com.zennovel.appinterface.Expedite;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.ConversionHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.NetworkStatus;
import com.zennovel.util.NotificationHelper;
import com.zennovel.util.TaskHelper;

import java.io.Serializable;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
	private Context mContext;
	private List<Task> mTaskList;
	private User mUser;
	/**
	 * Window built by initPopupWindow; its button listeners read this field, so they act on the
	 * most recently built window.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Chooses what the time line shows; it stays 0 until the caller sets it.
	 */
	private byte showtimetype;

	public byte getShowtimetype() {
		return showtimetype;
	}

	public void setShowtimetype(byte showtimetype) {
		this.showtimetype = showtimetype;
	}

	public TaskAdapter(List<Task> pTaskList, Context pContext) {
		mTaskList = pTaskList;
		mContext = pContext;
		mUser = ((PregnantApplication) pContext.getApplicationContext())
				.getCurrentUser();
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mTaskList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		final Task lTask = mTaskList.get(pPosition);
		final HolderView lHolderView;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(mContext).inflate(
					R.layout.taskadapter, null);
			lHolderView = new HolderView();
			lHolderView
					.setNoticeIv((ImageView) pConvertView
							.findViewById(R.id.notice_iv));
			lHolderView.setSubjectTv((TextView) pConvertView
					.findViewById(R.id.subject_tv));
			lHolderView.setTimeTv((TextView) pConvertView
					.findViewById(R.id.time_tv));
			lHolderView.setReplyIv((ImageView) pConvertView
					.findViewById(R.id.reply_iv));
			lHolderView.setSubjectLayout((LinearLayout) pConvertView
					.findViewById(R.id.subjectlayout));
			lHolderView.setCommentLayout((RelativeLayout) pConvertView
					.findViewById(R.id.comment_layout));
			lHolderView.setMotherReplyLayout((RelativeLayout) pConvertView
					.findViewById(R.id.motherreply_layout));
			lHolderView.setMotherReplyIv((ImageView) pConvertView
					.findViewById(R.id.motherreply_iv));
			lHolderView.setmSupervisionLayout((RelativeLayout) pConvertView
					.findViewById(R.id.msupervision_layout));
			lHolderView.setmCommentLayout((RelativeLayout) pConvertView
					.findViewById(R.id.mcomment_layout));
			lHolderView.setSupervisionBt((Button) pConvertView
					.findViewById(R.id.supervision_bt));
			lHolderView.setCommentBt((Button) pConvertView
					.findViewById(R.id.comment_bt));
			pConvertView.setTag(lHolderView);
		} else {
			lHolderView = (HolderView) pConvertView.getTag();
		}
		// 设置主题
		lHolderView.getSubjectTv().setText(lTask.getSubject());
		// 根据是否加急设置主题的颜色
		if (lTask.getIsExpedite() == GobalConstants.IsExpedite.YES) {
			if(LightDBHelper.getIsFather(mContext)){
				lHolderView.getSubjectTv().setTextColor(
						mContext.getResources().getColor(R.color.fathercolor));
			}else{
				lHolderView.getSubjectTv().setTextColor(
						mContext.getResources().getColor(R.color.mothercolor));
			}
		} else {
			lHolderView.getSubjectTv().setTextColor(
					mContext.getResources().getColor(R.color.subjecttvcolor));
		}
		// 如果设置了提醒时间
		if (lTask.getIsNoticeTimeSet() == GobalConstants.NoticeTimeSet.ON && lTask.getNoticeTime() != null) {
			if (lTask.getNoticeFor() == GobalConstants.NoticeFor.ALL) {
				lHolderView.getNoticeIv().setImageResource(R.drawable.allnotice);
			} else if (lTask.getNoticeFor() == GobalConstants.NoticeFor.FATHER) {
				lHolderView.getNoticeIv().setImageResource(R.drawable.f_notice);
			} else if (lTask.getNoticeFor() == GobalConstants.NoticeFor.MOTHER) {
				lHolderView.getNoticeIv().setImageResource(R.drawable.m_notice);
			}
		} else {// 未设置提醒时间
			lHolderView.getNoticeIv().setImageResource(R.drawable.nonotice);
		}
		// When showtimetype matches neither constant, the time text and icon visibility stay as
		// the recycled row left them.
		if (showtimetype == GobalConstants.ShowTimeType.noticetime) {
			lHolderView.getNoticeIv().setVisibility(View.VISIBLE);
			String lNoticeText = lTask.getNoticeTime();
			if ((lNoticeText != null)
					&& (lTask.getIsNoticeTimeSet() == GobalConstants.NoticeTimeSet.ON)) {
				// Stored times are parsed as year-month-day with seconds and shown again as month,
				// day, hour and minute with a leading space, dropping the year and seconds.
				String pattern = " MM月dd日, HH:mm";
				String simDate = DateHelper.getDateText(lTask.getNoticeTime(),
						"yyyy-MM-dd HH:mm:ss", pattern);
				lHolderView.getTimeTv().setText(simDate);
			} else {
				lHolderView.getTimeTv().setText(
						mContext.getString(R.string.nonoticetime));
			}
		} else if (showtimetype == GobalConstants.ShowTimeType.finishtime) {// 如果时间类型为2，即完成时间
			// The reminder icon is hidden, and the formatted finish time is shown after the
			// finishtime label and a colon.
			lHolderView.getNoticeIv().setVisibility(View.GONE);
			String pattern = " MM月dd日, HH:mm";
			String simDate = DateHelper.getDateText(lTask.getFinishTime(),
					"yyyy-MM-dd HH:mm:ss", pattern);
			lHolderView
					.getTimeTv()
					.setText(
							mContext.getString(R.string.finishtime) + ":"
									+ simDate);
		}
		// 隐藏回复布局
		lHolderView.getCommentLayout().setVisibility(View.GONE);
		// The panel is 114dp by 36dp, pinned to the right edge and centred vertically. A right
		// margin of -90dp pushes 90dp past the edge and leaves 24dp visible as a handle; a margin
		// of 0 shows the whole panel.
		int lWidth = ConversionHelper.dipToPx(114, mContext);
		int lHeight = ConversionHelper.dipToPx(36, mContext);
		RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(
				lWidth, lHeight);
		lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// New layout params are set on every bind, so the margin always follows this task's flag
		// and undoes any position left on a recycled row.
		if (lTask.isMotherReply()) {
			lLayoutParams.rightMargin = 0;
		} else {
			lLayoutParams.rightMargin = ConversionHelper.dipToPx(-90, mContext);
		}
		lHolderView.getMotherReplyLayout().setLayoutParams(lLayoutParams);
		// The icon and the panel both get the same handler, so a tap on either slides the panel
		// in.
		lHolderView.getMotherReplyIv().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pV) {
						showAnimation(lHolderView.getMotherReplyLayout(), lTask);
					}
				});
		lHolderView.getMotherReplyLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pV) {
						showAnimation(lHolderView.getMotherReplyLayout(), lTask);
					}
				});
		lHolderView.getmSupervisionLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pV) {
						// Without network the tap does nothing and shows no message.
						if(LightDBHelper.getPairStauts(mContext)==GobalConstants.PairStatus.PAIRED){
							int lNetWorkStatus = NetworkStatus
									.getNetWorkStatus(mContext);
							if (lNetWorkStatus > 0) {
								// The local flag is set and saved before the server answers, so it
								// stays YES even when ExpediteThread reports failure.
								lTask.setIsExpedite(GobalConstants.IsExpedite.YES);
								// 更新本地任务的加急状态
								TaskHelper.updateTask(mContext, lTask);
								// 申请加急
								new ExpediteThread(lTask).start();
								// 清除母亲查看标记,刷新列表
								clearMotherReplay(mTaskList);
							}
						}else{
							DialogHelper.showPairDialog(mContext);
						}
					}
				});
		lHolderView.getmCommentLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pV) {
						if(LightDBHelper.getPairStauts(mContext)==GobalConstants.PairStatus.PAIRED){
							Intent lIntent = new Intent(mContext,
									CommentActivity.class);
							// putExtra needs Task to be Serializable or Parcelable for this call
							// to compile.
							lIntent.putExtra("task", lTask);
							mContext.startActivity(lIntent);
						}else{
							DialogHelper.showPairDialog(mContext);
						}
					}
				});
		return pConvertView;
	}

	/**
	 * Slides the panel in only while it is hidden (negative right margin); a tap on a panel that
	 * is already shown does nothing. It moves the panel 95dp left over 300ms, and fillAfter holds
	 * it there until the end callback clears the animation. That callback then calls
	 * setMotherReplay, whose refresh rebinds the row with margin 0, so the final position comes
	 * from the layout rather than the animation.
	 */
	public void showAnimation(final View view, final Task lTask) {
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		int margin = layoutparams.rightMargin;
		if (margin < 0) {
			TranslateAnimation lTranslateAnimation = new TranslateAnimation(0,
					ConversionHelper.dipToPx(-95, mContext), 0, 0);
			lTranslateAnimation.setInterpolator(new LinearInterpolator());
			lTranslateAnimation.setDuration(300);
			lTranslateAnimation.setFillAfter(true);
			view.startAnimation(lTranslateAnimation);
			// The listener is added just after starting; the animation only advances on later
			// frames drawn on this same thread, so the end callback is still received.
			lTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation pAnimation) {
				}

				@Override
				public void onAnimationRepeat(Animation pAnimation) {
				}

				@Override
				public void onAnimationEnd(Animation pAnimation) {
					view.clearAnimation();
					// 设置母亲查看标记
					setMotherReplay(mTaskList, lTask);
				}
			});
		}
	}

	/**
	 * Flags every task whose id equals pTask's id, unflags the rest and refreshes; each listed
	 * task needs a non-null id. A null or empty list returns without a refresh.
	 */
	public void setMotherReplay(List<Task> pTaskList, Task pTask) {
		if (pTaskList != null) {
			if (pTaskList.size() > 0) {
				for (Task lTask : pTaskList) {
					if (lTask.getTaskId().equals(pTask.getTaskId())) {
						lTask.setMotherReply(true);
					} else {
						lTask.setMotherReply(false);
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	/*
	 * 清除所有任务的母亲回复标记并刷新列表
	 * 
	 * @param List<Task> pTaskList 任务列表
	 */
	public void clearMotherReplay(List<Task> pTaskList) {
		if (pTaskList != null) {
			if (pTaskList.size() > 0) {
				for (Task lTask : pTaskList) {
					lTask.setMotherReply(false);
				}
			}
		}
		// Unlike setMotherReplay, this refreshes even for a null or empty list.
		notifyDataSetChanged();
	}

	/**
	 * Builds a focusable, outside-touchable popup sized to its content. Its supervision button
	 * only dismisses it, and its comment button opens CommentActivity with the task before
	 * dismissing. Each call replaces mPopupWindow.
	 */
	private void initPopupWindow(final Task task) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.replywindow, null, false);
		Button mSupervisionBt = (Button) contentView
				.findViewById(R.id.supervision_bt);
		Button mCommentBt = (Button) contentView.findViewById(R.id.comment_bt);
		mSupervisionBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				mPopupWindow.dismiss();
			}
		});
		mCommentBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				// 跳转到问题详情界面
				Intent lIntent = new Intent(mContext, CommentActivity.class);
				lIntent.putExtra("task", task);
				mContext.startActivity(lIntent);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// An empty drawable still gives the window a background; on some Android releases a
		// PopupWindow has to have one before outside touches can dismiss it.
		BitmapDrawable lBitmapDrawable = new BitmapDrawable();
		mPopupWindow.setBackgroundDrawable(lBitmapDrawable);
	}

	/**
	 * result stays -1 until connect returns, and only 0 counts as success. The Handler is created
	 * with the thread object on the main thread inside onClick, so the notice shows there. If
	 * connect throws, the exception is logged and no notice is posted.
	 */
	class ExpediteThread extends Thread {
		int result = -1;
		private Handler handler = new Handler();
		Task task;

		public ExpediteThread(Task pTask) {
			task = pTask;
		}

		@Override
		public void run() {
			try {
				result = new Expedite(mContext, mUser.getUid(),
						mUser.getToken(), task.getTaskId()).connect();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == 0) {
							NotificationHelper.showPairingNotify(mContext,
									mContext.getString(R.string.expeditesuccess));
						} else {
							NotificationHelper.showPairingNotify(mContext,
									mContext.getString(R.string.failedtoexpedite));
						}
					}
				});
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}
	}

	/**
	 * Holds the child views found once per inflated row; getView reads them back from the row tag
	 * instead of searching the layout again.
	 */
	class HolderView implements Serializable {
		private static final long serialVersionUID = 8202294968497901240L;
		private ImageView noticeIv;
		private TextView subjectTv;
		private TextView timeTv;
		private ImageView replyIv;
		private LinearLayout subjectLayout;
		private RelativeLayout commentLayout;
		private Button commentBt;
		private RelativeLayout mSupervisionLayout;
		private RelativeLayout mCommentLayout;
		private RelativeLayout motherReplyLayout;
		private Button supervisionBt;
		private ImageView motherReplyIv;

		public ImageView getMotherReplyIv() {
			return motherReplyIv;
		}

		public void setMotherReplyIv(ImageView motherReplyIv) {
			this.motherReplyIv = motherReplyIv;
		}

		public RelativeLayout getmCommentLayout() {
			return mCommentLayout;
		}

		public void setmCommentLayout(RelativeLayout mCommentLayout) {
			this.mCommentLayout = mCommentLayout;
		}

		public RelativeLayout getmSupervisionLayout() {
			return mSupervisionLayout;
		}

		public void setmSupervisionLayout(RelativeLayout mSupervisionLayout) {
			this.mSupervisionLayout = mSupervisionLayout;
		}

		public RelativeLayout getMotherReplyLayout() {
			return motherReplyLayout;
		}

		public void setMotherReplyLayout(RelativeLayout motherReplyLayout) {
			this.motherReplyLayout = motherReplyLayout;
		}

		public Button getSupervisionBt() {
			return supervisionBt;
		}

		public void setSupervisionBt(Button supervisionBt) {
			this.supervisionBt = supervisionBt;
		}

		public Button getCommentBt() {
			return commentBt;
		}

		public void setCommentBt(Button commentBt) {
			this.commentBt = commentBt;
		}

		public RelativeLayout getCommentLayout() {
			return commentLayout;
		}

		public void setCommentLayout(RelativeLayout commentLayout) {
			this.commentLayout = commentLayout;
		}

		public ImageView getNoticeIv() {
			return noticeIv;
		}

		public void setNoticeIv(ImageView noticeIv) {
			this.noticeIv = noticeIv;
		}

		public TextView getSubjectTv() {
			return subjectTv;
		}

		public void setSubjectTv(TextView subjectTv) {
			this.subjectTv = subjectTv;
		}

		public TextView getTimeTv() {
			return timeTv;
		}

		public void setTimeTv(TextView timeTv) {
			this.timeTv = timeTv;
		}

		public ImageView getReplyIv() {
			return replyIv;
		}

		public void setReplyIv(ImageView replyIv) {
			this.replyIv = replyIv;
		}

		public LinearLayout getSubjectLayout() {
			return subjectLayout;
		}

		public void setSubjectLayout(LinearLayout subjectLayout) {
			this.subjectLayout = subjectLayout;
		}
	}
}
