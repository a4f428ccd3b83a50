/*
 * Shows a task list in which each Task's show type picks the row kind: a header with the
 * deleted-task count, a section title for unfinished or finished tasks, or a normal task row.
 * Every row inflates one layout holding all three kinds, and getView makes one visible and hides
 * the other two. Rows are recycled through a HolderView stored as the view tag. Binding a normal
 * row also marks an unread task read and saves it through TaskHelper, and clicking that row opens
 * UpdateTaskActivity with the task.
 */
package com.zennovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovel.R;
import com.zennovel.activity.UpdateTaskActivity;
import com.zennovel.data.Task;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.TaskHelper;

import java.io.Serializable;
import java.util.List;

public class NewTaskAdapter extends BaseAdapter {
    /**
     * Not copied; header and section rows are Task entries in this same list, placed there by the
     * caller.
     */
    private List<Task> mTaskList;
    private Context mContext;

    public NewTaskAdapter(List<Task> pTaskList, Context mContext) {
        this.mTaskList = pTaskList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than task identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Task lTask = mTaskList.get(position);
        HolderView lHolderView;
        // findViewById runs only when a row is first inflated; recycled views take their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.newtaskadapter, null);
            lHolderView = new HolderView();
            lHolderView.setSubjectTv((TextView) convertView.findViewById(R.id.subject_tv));
            lHolderView.setTimeTv((TextView) convertView.findViewById(R.id.time_tv));
            lHolderView.setSectionTv((TextView) convertView.findViewById(R.id.section_tv));
            lHolderView.setHeaderTv((TextView) convertView.findViewById(R.id.header_tv));
            lHolderView.setHeaderLayout((RelativeLayout) convertView.findViewById(R.id.headerlayout));
            lHolderView.setSectionLayout((RelativeLayout) convertView.findViewById(R.id.sectionlayout));
            lHolderView.setNormalLayout((RelativeLayout) convertView.findViewById(R.id.normallayout));
            convertView.setTag(lHolderView);
        } else {
            lHolderView = (HolderView) convertView.getTag();
        }

        // Each branch sets all three visibilities because a recycled view may last have shown
        // another row kind.
        if (lTask.getShowType() == GobalConstants.ShowType.HEADER) {
            lHolderView.getHeaderLayout().setVisibility(View.VISIBLE);
            lHolderView.getSectionLayout().setVisibility(View.GONE);
            lHolderView.getNormalLayout().setVisibility(View.GONE);

            // taskdeletecount is a format string filled with LightDBHelper.getDeleteCount, read
            // again every time the header is bound.
            String content = String.format(
                    mContext.getString(R.string.taskdeletecount), LightDBHelper.getDeleteCount(mContext));
            lHolderView.getHeaderTv().setText(content);
        } else if (lTask.getShowType() == GobalConstants.ShowType.UNFINISHSECTION) {
            lHolderView.getHeaderLayout().setVisibility(View.GONE);
            lHolderView.getSectionLayout().setVisibility(View.VISIBLE);
            lHolderView.getNormalLayout().setVisibility(View.GONE);
            lHolderView.getSectionTv().setText(
                    mContext.getString(R.string.unfinishtasklist));
        } else if (lTask.getShowType() == GobalConstants.ShowType.FINISHSECTION) {
            lHolderView.getHeaderLayout().setVisibility(View.GONE);
            lHolderView.getSectionLayout().setVisibility(View.VISIBLE);
            lHolderView.getNormalLayout().setVisibility(View.GONE);
            lHolderView.getSectionTv().setText(
                    mContext.getString(R.string.finishtasklist));
        } else if (lTask.getShowType() == GobalConstants.ShowType.NORMAL) {
            lHolderView.getHeaderLayout().setVisibility(View.GONE);
            lHolderView.getSectionLayout().setVisibility(View.GONE);
            lHolderView.getNormalLayout().setVisibility(View.VISIBLE);
            lHolderView.getSubjectTv().setText(lTask.getSubject());

            // Finish time wins over notice time: a task with both shows the finish label and time;
            // with neither, the notice label is followed by the fixed fallback text.
            String finishTime = lTask.getFinishTime();
            if (finishTime != null && !finishTime.equals("")) {
                lHolderView.getTimeTv().setText(
                        mContext.getString(R.string.finishtime) + ":"
                                + finishTime);
            } else {
                String noticeTime = lTask.getNoticeTime();
                if (noticeTime != null && !noticeTime.equals("")) {
                    lHolderView.getTimeTv().setText(
                            mContext.getString(R.string.noticetime) + ":"
                                    + lTask.getNoticeTime());
                } else {
                    lHolderView.getTimeTv().setText(
                            mContext.getString(R.string.noticetime) + ":无");
                }
            }

            // Marks the task read as a side effect of display; the flag is set on the list's own
            // Task before saving, so later bindings of the same object skip the write.
            if (lTask.getIsRead() == GobalConstants.IsRead.NO) {
                lTask.setIsRead(GobalConstants.IsRead.YES);
                TaskHelper.updateTask(mContext, lTask);
            }

            // Bound only for normal rows; for other kinds normalLayout is GONE, so a listener left
            // from an earlier binding can't be clicked.
            lHolderView.getNormalLayout().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent lIntent = new Intent();
                            lIntent.setClass(mContext, UpdateTaskActivity.class);
                            lIntent.putExtra("task", lTask);
                            mContext.startActivity(lIntent);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Keeps the seven views found at inflation so rebinding a recycled row needs no lookups.
     */
    class HolderView implements Serializable {
        private static final long serialVersionUID = 8202294968497901240L;
        private TextView subjectTv;
        private TextView sectionTv;
        private TextView headerTv;
        private TextView timeTv;
        private RelativeLayout headerLayout;
        private RelativeLayout sectionLayout;
        private RelativeLayout normalLayout;

        public TextView getHeaderTv() {
            return headerTv;
        }

        public void setHeaderTv(TextView headerTv) {
            this.headerTv = headerTv;
        }

        public TextView getSectionTv() {
            return sectionTv;
        }

        public void setSectionTv(TextView sectionTv) {
            this.sectionTv = sectionTv;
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

        public RelativeLayout getHeaderLayout() {
            return headerLayout;
        }

        public void setHeaderLayout(RelativeLayout headerLayout) {
            this.headerLayout = headerLayout;
        }

        public RelativeLayout getSectionLayout() {
            return sectionLayout;
        }

        public void setSectionLayout(RelativeLayout sectionLayout) {
            this.sectionLayout = sectionLayout;
        }

        public RelativeLayout getNormalLayout() {
            return normalLayout;
        }

        public void setNormalLayout(RelativeLayout normalLayout) {
            this.normalLayout = normalLayout;
        }

    }
}
