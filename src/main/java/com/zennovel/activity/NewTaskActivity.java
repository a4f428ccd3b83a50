/*
 * Builds one flat list of rows for NewTaskAdapter: an optional header, then an unfinished section
 * and a finished section of the partner's unread tasks. Header and section rows are empty Task
 * objects that carry only a show type, so the adapter tells them apart from real tasks by that
 * type. Leaving the screen clears the deletion count and broadcasts so that the new count shown
 * elsewhere refreshes.
 */
package com.zennovel.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.adapter.NewTaskAdapter;
import com.zennovel.data.Task;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner's news: how many tasks the partner deleted, then the partner's new and changed
 * tasks that are unread, unfinished ones first.
 */
public class NewTaskActivity extends BaseActivity {
	private ListView mListView;
	private RelativeLayout mTopLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTemplate().doInActivity(this, R.layout.newtaskactivity);
	}

	@Override
	public void findView() {
		super.findView();
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
		mListView = (ListView) findViewById(R.id.newtasklistview);
		if (LightDBHelper.getIsFather(this)) {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
		} else {
			mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
		}
	}

	@Override
	public void initData() {
		super.initData();
		List<Task> lRows = new ArrayList<Task>();
		// The header row only appears while the partner has deletions not yet seen.
		if (LightDBHelper.getDeleteCount(this) > 0) {
			lRows.add(row(GobalConstants.ShowType.HEADER));
		}
		List<Task> lUnfinished = new ArrayList<Task>();
		List<Task> lFinished = new ArrayList<Task>();
		// Example: a count of 2 and unread tasks A (once, no finish time), B (repeating, finished)
		// and C (once, finished) give HEADER, UNFINISHSECTION, A, B, FINISHSECTION, C.
		TaskDBHelper lTaskDB = null;
		try {
			lTaskDB = new TaskDBHelper(this, TableConstants.TABLE_TASK);
			List<Task> lUnRead = lTaskDB.getAllUnRead(this);
			if (lUnRead != null) {
				for (Task lTask : lUnRead) {
					lTask.setShowType(GobalConstants.ShowType.NORMAL);
					// same split as the task list: a repeating task stays unfinished
					String lFinishTime = lTask.getFinishTime();
					if (lTask.getRecurrenceType() > GobalConstants.RecurrenceType.ONCE || lFinishTime == null || lFinishTime.equals("")) {
						lUnfinished.add(lTask);
					} else {
						lFinished.add(lTask);
					}
				}
			}
		} catch (Exception e) {
			// A failed read is logged, and the tasks already sorted before the failure still show.
			LogFile.SaveExceptionLog(e);
		} finally {
			// closeDB runs on every path where the helper was created, including a failed read.
			if (lTaskDB != null)
				lTaskDB.closeDB();
		}
		// An empty group adds no section row either.
		if (lUnfinished.size() > 0) {
			lRows.add(row(GobalConstants.ShowType.UNFINISHSECTION));
			lRows.addAll(lUnfinished);
		}
		if (lFinished.size() > 0) {
			lRows.add(row(GobalConstants.ShowType.FINISHSECTION));
			lRows.addAll(lFinished);
		}
		mListView.setAdapter(new NewTaskAdapter(lRows, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the header showed the partner's deletions: they are seen now
		LightDBHelper.setDeleteCount(this, 0);
		BroadCastHelper.sendRefreshNewCountBroadcast(this);
	}

	/**
	 * Makes a placeholder row whose only content is the show type.
	 */
	private Task row(byte showType) {
		Task lTask = new Task();
		lTask.setShowType(showType);
		return lTask;
	}
}
