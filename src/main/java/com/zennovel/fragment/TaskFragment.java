package com.zennovel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zennovel.R;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.activity.LookUpTaskActivity;
import com.zennovel.activity.NewTaskActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.activity.UpdateTaskActivity;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.OptionsAdapter;
import com.zennovel.adapter.TaskAdapter;
import com.zennovel.data.Options;
import com.zennovel.data.Task;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.TaskHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务模块界面
 */
public class TaskFragment extends Fragment {

	private RelativeLayout mNewtaskLayout;
	private RelativeLayout mNewUpdateLayout;
	private TextView mUpdatecountTv;
	private LinearLayout mTaskTotalLayout;
	private TextView mUnFinishTv;
	private TextView mFinishTv;
	private ImageView mStatusIv;
	private ImageView mSortIv;
	private ImageView mCreateTaskIv;
	private ImageView mListBottomIv;
	private ListView mTaskListView;
	private TaskAdapter mTaskAdapter;
	private List<Task> mTaskList;
	private RelativeLayout mTaskTopLayout;
	private RelativeLayout pbLayout;
	// 0:未完成 1：已完成
	private byte currentPage;
	private boolean sortByNotice;
	private LinearLayout mCreateLayout;

	private OptionsAdapter mOptionsAdapter;
	private List<Options> mOptionsList;

	private TaskReceiver mTaskReceiver;

	public class TaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent lIntent) {
			System.out.println("TaskReceiver-------");
			// Only intents with an "operate" extra are handled. "refreshtask" reloads the list,
			// "refreshnewcount" updates the badge, and any other value is ignored.
			if (lIntent == null || lIntent.getStringExtra("operate") == null) {
				return;
			}
			if (lIntent.getStringExtra("operate").equals("refreshtask")) {
				getAll();
				mTaskAdapter.notifyDataSetChanged();
			} else if (lIntent.getStringExtra("operate").equals(
					"refreshnewcount")) {
				refreshNewCount();
			}

		}
	}

	private void setReceiver() {
		try {
			// The null check keeps the receiver registered at most once. It is unregistered and
			// nulled in onDestroy.
			if (mTaskReceiver == null) {
				mTaskReceiver = new TaskReceiver();
				getActivity().registerReceiver(mTaskReceiver,
						new IntentFilter("task"));
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
	}

	@Override
	public void onCreate(Bundle ibundle) {
		System.out.println("task_Fragment=======onCreate======");
		super.onCreate(ibundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle ibundle) {
		System.out.println("task_Fragment=======onCreateView======");
		View lfragmentView = inflater.inflate(R.layout.taskfragment, container,
				false);
		return lfragmentView;
	}

	@Override
	public void onAttach(Activity iactivity) {
		super.onAttach(iactivity);
		System.out.println("task_Fragment=======onAttach======");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("task_Fragment=======onPause======");
		((PregnantActivity) getActivity()).getPregnantApplication()
				.setTaskPage(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("task_Fragment=======onResume======");
		((PregnantActivity) getActivity()).getPregnantApplication().setTaskPage(
				true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData finds its views through the activity, so it needs the fragment view already
		// attached. The receiver is registered after initData because onReceive uses the adapter
		// and views built there.
		super.onActivityCreated(savedInstanceState);
		initData();
		setReceiver();
		System.out.println("task_Fragment=======onActivityCreated======");
		MobclickAgent.onEventBegin(getActivity(), "pageDuration",
				getString(R.string.umengtaskpage));
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("task_Fragment=======onStop======");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("task_Fragment=======onDestroy======");
		clearExpedite();
		if (mTaskReceiver != null) {
			getActivity().unregisterReceiver(mTaskReceiver);
			mTaskReceiver = null;
		}
		// This must use the same event id and label as onEventBegin in onActivityCreated so the
		// analytics duration pairs up.
		MobclickAgent.onEventEnd(getActivity(), "pageDuration",
				getString(R.string.umengtaskpage));

	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("task_Fragment=======onStart======");
	}

	private void clearExpedite() {
		TaskDBHelper lTaskDB = null;
		try {
			lTaskDB = new TaskDBHelper(getActivity(), TableConstants.TABLE_TASK);
			// Expedite flags only last while this fragment lives. Every task still marked 1 is
			// reset to 0 and written back. A failure, including mTaskList not yet being built, is
			// logged and the database is still closed.
			for (Task task : mTaskList) {
				if (task.getIsExpedite() == GobalConstants.IsExpedite.YES) {
					task.setIsExpedite(GobalConstants.IsExpedite.NO);
					lTaskDB.updateByTaskId(task);
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (lTaskDB != null)
				lTaskDB.closeDB();
		}
	}

	private void changeColor() {
		/** 设置选中不同颜色背景色 **/

		if (LightDBHelper.getIsFather(getActivity())) {
			mCreateTaskIv.setImageResource(R.drawable.f_createtask);
			mTaskTopLayout.setBackgroundColor(getResources().getColor(
					R.color.fathercolor));
			mSortIv.setImageResource(R.drawable.f_sortnoticenormal);
			mNewUpdateLayout.setBackgroundResource(R.drawable.fnewtaskbg);
			mStatusIv.setImageResource(R.drawable.f_unfinishtask);
			pbLayout.setBackgroundResource(R.drawable.ftoploadbg);

		} else {
			mCreateTaskIv.setImageResource(R.drawable.m_createtask);
			mTaskTopLayout.setBackgroundColor(getResources().getColor(
					R.color.mothercolor));
			mSortIv.setImageResource(R.drawable.m_sortnoticenormal);
			mNewUpdateLayout.setBackgroundResource(R.drawable.mnewtaskbg);
			mStatusIv.setImageResource(R.drawable.m_unfinishtask);
			pbLayout.setBackgroundResource(R.drawable.mtoploadbg);
		}

	}

	public void initData() {
		pbLayout = (RelativeLayout) getActivity().findViewById(R.id.pb_layout);
		mNewtaskLayout = (RelativeLayout) getActivity().findViewById(
				R.id.newtasklayout);

		mNewUpdateLayout = (RelativeLayout) getActivity().findViewById(
				R.id.newupdatelayout);
		mUpdatecountTv = (TextView) getActivity().findViewById(
				R.id.updatecount_tv);

		mTaskTotalLayout = (LinearLayout) getActivity().findViewById(
				R.id.tasktotallayout);
		mUnFinishTv = (TextView) getActivity().findViewById(
				R.id.taskunfinish_tv);
		mFinishTv = (TextView) getActivity().findViewById(R.id.taskfinish_tv);
		mStatusIv = (ImageView) getActivity().findViewById(R.id.taskstatus_iv);
		mSortIv = (ImageView) getActivity().findViewById(R.id.tasksort_iv);
		mCreateTaskIv = (ImageView) getActivity().findViewById(
				R.id.createtask_iv);
		mListBottomIv = (ImageView) getActivity().findViewById(
				R.id.listbottomiv);

		mTaskTopLayout = (RelativeLayout) getActivity().findViewById(
				R.id.tasktoplayout);
		mTaskListView = (ListView) getActivity().findViewById(R.id.tasklistview);
		mTaskList = new ArrayList<Task>();
		mTaskAdapter = new TaskAdapter(mTaskList, getActivity());
		mTaskListView.setAdapter(mTaskAdapter);
		// A zero cache color hint keeps the list background visible while it scrolls.
		mTaskListView.setCacheColorHint(0);
		// This runs before the first getAll, so the first load reads the tasks after this helper
		// has run.
		TaskHelper.changeAllTaskNoticeTime(getActivity());
		getAll();
		/** 最新更新的任务信息 **/
		mNewUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent lIntent = new Intent();
				lIntent.setClass(getActivity(), NewTaskActivity.class);
				startActivity(lIntent);
			}
		});
		mTaskTotalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTaskAdapter.clearMotherReplay(mTaskList);
			}
		});

		// Each label switches to the other page. The "unfinished" label is the one shown on the
		// unfinished page, so tapping it opens the finished list.
		mUnFinishTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFinishPage();
			}
		});

		mFinishTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUnFinishPage();
			}
		});

		mSortIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap flips between status order and notice order, swaps the icon between
				// normal and pressed for the current parent theme, and reloads.
				if (sortByNotice) {
					sortByNotice = false;
					if (!LightDBHelper.getIsFather(getActivity())) {
						mSortIv.setImageResource(R.drawable.m_sortnoticenormal);
					} else {
						mSortIv.setImageResource(R.drawable.f_sortnoticenormal);
					}
				} else {
					sortByNotice = true;
					if (!LightDBHelper.getIsFather(getActivity())) {
						mSortIv.setImageResource(R.drawable.m_sortnoticepress);
					} else {
						mSortIv.setImageResource(R.drawable.f_sortnoticepress);
					}
				}
				getAll();
			}
		});

		/** 新建任务信息 **/
		mCreateTaskIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((BaseActivity) getActivity()).getPregnantApplication()
						.getCurrentUser().getToken() == null) {
					DialogHelper.showRigisterDialog(getActivity());
					return;
				}

				Intent lIntent = new Intent();
				lIntent.setClass(getActivity(), CreateTaskActivity.class);
				startActivity(lIntent);
			}
		});
		mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				mTaskAdapter.clearMotherReplay(mTaskList);

				// Users without a token get the register dialog instead. The reply state above is
				// cleared before this check either way.
				if (((BaseActivity) getActivity()).getPregnantApplication()
						.getCurrentUser().getToken() == null) {
					DialogHelper.showRigisterDialog(getActivity());
					return;
				}

				// position indexes mTaskList directly. This holds because the adapter is backed by
				// this list and the list view has no header rows.
				Task lTask = mTaskList.get(position);
				Intent lIntent = new Intent();
				// Unfinished tasks open for editing and finished ones open read-only. currentPage
				// is only ever set to 0 or 1 here.
				if (currentPage == GobalConstants.TaskStatus.UNFINISH) {
					lIntent.setClass(getActivity(), UpdateTaskActivity.class);
				} else if (currentPage == GobalConstants.TaskStatus.FINISH) {
					lIntent.setClass(getActivity(), LookUpTaskActivity.class);
				}
				lIntent.putExtra("task", lTask);
				startActivity(lIntent);
			}
		});

		mTaskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mTaskAdapter.clearMotherReplay(mTaskList);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		/** 对任务页进行点缀 **/
		changeColor();
		refreshNewCount();
	}

	public void showFinishPage() {
		// Slide the old label 120 pixels left over 50 ms, then hide it. The new label slides in
		// from 120 pixels right over 200 ms.
		TranslateAnimation lHideAnimation = new TranslateAnimation(0, -120, 0,
				0);
		lHideAnimation.setInterpolator(new LinearInterpolator());
		lHideAnimation.setDuration(50);
		mUnFinishTv.startAnimation(lHideAnimation);
		lHideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mUnFinishTv.clearAnimation();
				mUnFinishTv.setVisibility(View.GONE);
			}
		});
		mFinishTv.setVisibility(View.VISIBLE);
		TranslateAnimation lShowAnimation = new TranslateAnimation(120, 0, 0, 0);
		lShowAnimation.setInterpolator(new LinearInterpolator());
		lShowAnimation.setDuration(200);
		lShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFinishTv.clearAnimation();
			}
		});
		mFinishTv.startAnimation(lShowAnimation);

		// Set the page before getAll, which reads it. Sorting is not offered on the finished page.
		currentPage = GobalConstants.TaskStatus.FINISH;
		mSortIv.setVisibility(View.GONE);
		getAll();
		if (LightDBHelper.getIsFather(getActivity())) {
			mStatusIv.setImageResource(R.drawable.f_finishtask);
		} else {
			mStatusIv.setImageResource(R.drawable.m_finishtask);
		}
	}

	public void showUnFinishPage() {
		TranslateAnimation lHideAnimation = new TranslateAnimation(0, -120, 0,
				0);
		lHideAnimation.setInterpolator(new LinearInterpolator());
		lHideAnimation.setDuration(50);
		mFinishTv.setAnimation(lHideAnimation);
		lHideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFinishTv.clearAnimation();
				mFinishTv.setVisibility(View.GONE);
			}
		});
		mUnFinishTv.setVisibility(View.VISIBLE);
		TranslateAnimation lShowAnimation = new TranslateAnimation(120, 0, 0, 0);
		lShowAnimation.setInterpolator(new LinearInterpolator());
		lShowAnimation.setDuration(200);
		lShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mUnFinishTv.clearAnimation();
			}
		});
		mUnFinishTv.setAnimation(lShowAnimation);

		// Returning to unfinished tasks brings the sort icon back. sortByNotice keeps its last
		// value.
		currentPage = GobalConstants.TaskStatus.UNFINISH;
		mSortIv.setVisibility(View.VISIBLE);
		getAll();
		if (LightDBHelper.getIsFather(getActivity())) {
			mStatusIv.setImageResource(R.drawable.f_unfinishtask);
		} else {
			mStatusIv.setImageResource(R.drawable.m_unfinishtask);
		}
	}

	private void getAll() {
		// Finished tasks use time display type 2 and unfinished ones use type 1. currentPage must
		// be set before this call.
		if (currentPage == GobalConstants.TaskStatus.FINISH) {
			mTaskAdapter.setShowtimetype(GobalConstants.ShowTimeType.finishtime);
		} else {
			mTaskAdapter.setShowtimetype(GobalConstants.ShowTimeType.noticetime);
		}
		TaskDBHelper lTaskDB = null;
		List<Task> lTaskList;
		long begin = System.currentTimeMillis();
		System.out.println("begin----" + begin);
		try {
			lTaskDB = new TaskDBHelper(getActivity(), TableConstants.TABLE_TASK);
			// Notice sorting applies to the unfinished page only; the finished page hides its icon.
			if (!sortByNotice || currentPage == GobalConstants.TaskStatus.FINISH) {
				lTaskList = lTaskDB.getAllByStatus(getActivity(), currentPage);
			} else {
				lTaskList = lTaskDB.getAllNotice(getActivity());
			}
			// Clear and refill in place rather than assigning a new list: TaskAdapter was built
			// around this same mTaskList object, so a new list would never reach the adapter. If
			// the query throws, the list keeps its previous rows.
			mTaskList.clear();

			if (lTaskList != null && lTaskList.size() > 0) {
				mTaskList.addAll(lTaskList);
				// The bottom decoration shows only when at least one task is listed.
				mListBottomIv.setVisibility(View.VISIBLE);
			} else {
				mListBottomIv.setVisibility(View.GONE);
			}
			mTaskAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (lTaskDB != null) {
				lTaskDB.closeDB();
			}
		}
		long end = System.currentTimeMillis();
		System.out.println("end----" + end + "    (end-begin)" + (end - begin));
	}

	private void refreshNewCount() {
		TaskDBHelper lTaskDB = null;
		List<Task> lTaskList;
		// This is read outside the try, so a failure here is not caught by the logging below.
		int deletecount=LightDBHelper.getDeleteCount(getActivity());
		try {
			lTaskDB = new TaskDBHelper(getActivity(), TableConstants.TABLE_TASK);
			lTaskList = lTaskDB.getAllUnRead(getActivity());
			// A null query result is treated like an empty one.
			if (lTaskList != null && lTaskList.size() > 0) {
				mNewtaskLayout.setVisibility(View.VISIBLE);
				// The badge adds deleted tasks to unread ones. For example, 3 unread and 2 deleted
				// show "5" followed by the newtaskcount text. The banner is hidden only when both
				// counts are zero.
				mUpdatecountTv.setText(String.valueOf(lTaskList.size()+deletecount)
						+ getString(R.string.newtaskcount));
			}else{
				if(deletecount>0){
					mNewtaskLayout.setVisibility(View.VISIBLE);
					mUpdatecountTv.setText(String.valueOf(deletecount)
							+ getString(R.string.newtaskcount));
				}else{
					mNewtaskLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (lTaskDB != null)
				lTaskDB.closeDB();
		}
	}
}
