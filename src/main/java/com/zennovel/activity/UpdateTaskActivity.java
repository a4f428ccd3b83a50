/*
 * Edits an existing task passed in as a Parcelable intent extra. initData copies the task's
 * subject, reminder time, recurrence and notify-whom values into the screen and into working
 * fields; the dialogs and pickers change only those fields, and the buttons write them back into
 * mTask. Saving compares the working fields with mTask and writes only when something differs: it
 * updates the local task table, resets the alarm clock and sends the task to the server on a
 * background thread. Marking done and deleting follow a similar path through TaskHelper and
 * background network calls, and each of these paths sends a "task" broadcast before finishing.
 * Colours and drawables switch between a father and a mother theme according to
 * LightDBHelper.getIsFather.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zennovel.R;
import com.zennovel.activitytemplate.BaseActivity;
import com.zennovel.appinterface.DeleteTask;
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.ConversionHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.FileHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.TaskHelper;
import com.zennovel.util.ToastHelper;
import com.zennovel.wheelview.NumericWheelAdapter;
import com.zennovel.wheelview.OnWheelChangedListener;
import com.zennovel.wheelview.WheelView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加修改事项界面
 */

public class UpdateTaskActivity extends BaseActivity {

    /**
     * Task being edited, taken from the "task" intent extra in initData. The working fields below
     * are compared against it to detect changes and are copied into it on save. It stays null if
     * the extra is absent.
     */
    private Task mTask;
    /**
     * Product attached to the task, if any. When non-null it switches the screen to the product
     * card, and it is handed to BuyActivity.
     */
    private Commodity mCommodity;

    private ImageView mCommodityIv;
    private Button mBuyBt;
    private TextView mCommodityNameTv;
    private TextView mCommodityPriceTv;

    private RelativeLayout mTopLayout;
    private TextView mDetailsTv;// 任务的详细描述
    private EditText mEditText;// 输入任务详细描述地方
    private Button mFinishButton;// 完成按钮
    private TextView mWarnTimeTv;// 通知时间
    private TextView mWarnTimeHintTv;// 通知时间默认为空
    private TextView mRepeatTv;// 重复模式
    private TextView mRepeatHintTv;// 重复模式默认为空
    private TextView mDeleteTv;
    private TextView mNotieWhoTv;// 是提示自己还是提示对方
    private TextView mTaskexplainTv;// 事项说明
    private LinearLayout mOperateLayout;
    private LinearLayout mSpecificLayout;
    private LinearLayout mEditLayout;
    private RelativeLayout mSwitchLayout;
    private ImageView mSwitchIv;
    private RelativeLayout mDetailsDescribeLayout;
    private RelativeLayout mCommodityLayout;
    private RelativeLayout mWarnTimeLayout;
    private RelativeLayout mRepeatLayout;
    private RelativeLayout mNoticeWhoLayout;
    private RelativeLayout mBottomLayout;
    private Button mDeleteTaskButton;
    private Button mFinishTaskButton;

    /**
     * Current user, read from the application at the end of initData. Its uid and token go into
     * every server call, and its sex decides who is recorded as finishing the task.
     */
    private User mUser;

    /**
     * Bounds of the year wheel. An item's index is the year minus START_YEAR, so 2000 sits at
     * index 10.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * Working reminder time in "yyyy-MM-dd HH:mm:ss" form. It is set from the task and replaced by
     * a confirmed picker choice; the label shows it without the seconds.
     */
    private String mNoticeTime;
    /**
     * Maximum subject length. The counter label shows mCount minus the current length, so a
     * 20-character subject shows 79.
     */
    private int mCount = 99;
    /**
     * Guard flag for the length limiter. It is set before the watcher calls setText on its own
     * field, so the nested beforeTextChanged triggered by that call skips the check and clears the
     * flag instead of checking again.
     */
    private boolean notNeed;
    byte mNoticeWho = GobalConstants.NoticeFor.ALL;//所有人0，爸爸1，妈妈2
    byte mRepeat = GobalConstants.RecurrenceType.ONCE;//一次0，每天1，每周2，每月3
    private byte noticeTimeset;//无时间0，有时间1

    private Task oldTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout setup is handed to the activity template from BaseActivity. findView,
        // initListener and initData below extend base methods of the same names, and each calls
        // its super version first.
        getTemplate().doInActivity(this, R.layout.updatetaskactivity);
    }

    // 初始化控件
    public void findView() {
        super.findView();

        mDetailsDescribeLayout = (RelativeLayout) findViewById(R.id.detailsdescribe_layout);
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

        mTopLayout=(RelativeLayout)findViewById(R.id.toplayout);
        mDetailsTv = (TextView) findViewById(R.id.details_tv);
        mEditText = (EditText) findViewById(R.id.details_et);
        mFinishButton = (Button) findViewById(R.id.finish_bt);
        mWarnTimeTv = (TextView) findViewById(R.id.warn_tv);
        mRepeatTv = (TextView) findViewById(R.id.repetmode_tv);
        mDeleteTv = (TextView) findViewById(R.id.delete_tv);
        // The counter starts at the full limit; initData lowers it once a stored subject is
        // loaded.
        mDeleteTv.setText(String.valueOf(mCount));
        mNotieWhoTv = (TextView) findViewById(R.id.noticewho_tv);
        mWarnTimeHintTv = (TextView) findViewById(R.id.warn_hinttv);
        mRepeatHintTv = (TextView) findViewById(R.id.repetmode_hinttv);
        mWarnTimeLayout = (RelativeLayout) findViewById(R.id.warnlayout);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.repeatlayout);
        mTaskexplainTv = (TextView) findViewById(R.id.taskexplain_tv);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        mNoticeWhoLayout = (RelativeLayout) findViewById(R.id.noticewho_layout);
        mDeleteTaskButton = (Button) findViewById(R.id.deletetask_bt);
        mFinishTaskButton = (Button) findViewById(R.id.finishtask_bt);

        // Unlike the reminder row, whose hint stays until a time exists, the repeat row shows its
        // value label from the start.
        mRepeatHintTv.setVisibility(View.GONE);
        mRepeatTv.setVisibility(View.VISIBLE);
    }

    // 初始化监听器
    public void initListener() {
        super.initListener();

        // Keeps the subject within mCount characters and keeps the remaining-count label in step
        // with the text.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // notNeed is true only during the setText call below, so that nested callback
                // resets the flag and skips the length check.
                if (!notNeed) {
                    int oldInputLength = s.length();// 原来已经输入的内容长度
                    // The limit counts the text already present plus the characters about to be
                    // inserted. With 95 characters typed, inserting 5 gives 100, which passes
                    // mCount and puts the old text back.
                    if (oldInputLength + after > mCount) {
                        notNeed = true;
                        // Reads the field before the pending change is applied, then re-applies
                        // that text and moves the cursor to its end.
                        String oldText = mEditText.getText().toString();
                        mEditText.setText(oldText);
                        mEditText.setSelection(mEditText.getText().toString().length());
                    }
                } else {
                    notNeed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed from the whole field on every change, so pastes and
                // deletions are counted too; typing 3 characters into an empty field shows 96.
                if (s != null) {
                    mDeleteTv.setText(String.valueOf(mCount - mEditText.getText().toString().length()));
                }

            }
        });

        mDeleteTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the field fires the watcher, which resets the counter to mCount.
                mEditText.setText("");

            }
        });
        mSwitchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The visibility of the time section serves as the switch position.
                if (mSpecificLayout.getVisibility() == View.VISIBLE) {
                    mSpecificLayout.setVisibility(View.GONE);
                    // Turning the switch off marks the reminder as unset but keeps mNoticeTime and
                    // its label, so turning it on again restores the same time.
                    noticeTimeset = GobalConstants.NoticeTimeSet.OFF;
                    mSwitchIv.setImageResource(R.drawable.switchclose);
                } else {
                    mSpecificLayout.setVisibility(View.VISIBLE);
                    // Turning on counts as a set reminder only if a time was already chosen.
                    // Otherwise noticeTimeset keeps its value until the picker confirms a time,
                    // which sets it ON.
                    if (mWarnTimeTv.getText() != null && !mWarnTimeTv.getText().toString().equals("")) {
                        noticeTimeset = GobalConstants.NoticeTimeSet.ON;
                    }
                    if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                        mSwitchIv.setImageResource(R.drawable.m_switchopen);
                    } else {
                        mSwitchIv.setImageResource(R.drawable.f_switchopen);
                    }
                }
            }
        });
        mBuyBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateTaskActivity.this, BuyActivity.class);
                // The commodity travels as an intent extra for BuyActivity, and the analytics
                // event records the purchase tap.
                intent.putExtra("commodity", mCommodity);
                startActivity(intent);
                MobclickAgent.onEvent(UpdateTaskActivity.this, "buy", getString(R.string.umengupdatetaskbuy));
            }

        });

        mWarnTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the picker on the shown time when one exists (label format "yyyy-MM-dd
                // HH:mm"); otherwise it opens on the current time.
                if (mWarnTimeTv.getVisibility() == View.VISIBLE && mWarnTimeTv.getText() != null && !mWarnTimeTv.getText().toString().equals("")) {
                    showDateTimePicker(mWarnTimeTv, mWarnTimeTv.getText().toString());
                } else {
                    showDateTimePicker(mWarnTimeTv, null);
                }

            }
        });

        mRepeatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog writes the choice into mRepeat and into the label passed here.
                showRepetDialog(mRepeatTv);
            }
        });

        mNoticeWhoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing whom to notify needs a paired partner; an unpaired user gets the
                // pairing dialog instead.
                if (LightDBHelper.getPairStauts(UpdateTaskActivity.this) == GobalConstants.PairStatus.PAIRED) {
                    showNoticeWhoDialog();
                } else {
                    DialogHelper.showPairDialog(UpdateTaskActivity.this);
                }
            }
        });

        mDeleteTaskButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        mFinishTaskButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done button: copies the working fields into mTask the way the save button does,
                // but with the raw subject text (no trimming or newline replacement) and without
                // checking for changes first.
                mTask.setNoticeTime(mNoticeTime);
                mTask.setSubject(mEditText.getText().toString());
                mTask.setRecurrenceType(mRepeat);
                mTask.setNoticeFor(mNoticeWho);
                mTask.setIsNoticeTimeSet(noticeTimeset);
                // The finisher is recorded from the current user's sex.
                if (mUser.getSex() == GobalConstants.Sex.FATHER) {
                    mTask.setFinishBy(GobalConstants.FinishBy.FATHER);
                } else {
                    mTask.setFinishBy(GobalConstants.FinishBy.MOTHER);
                }
                // A task with no reminder, or one that recurs only once, is written back as
                // unfinished with an empty finish time, overriding the finisher set just above.
                // Otherwise the finisher is kept.
                if(mTask.getIsNoticeTimeSet()==GobalConstants.NoticeTimeSet.OFF||mTask.getRecurrenceType()==GobalConstants.RecurrenceType.ONCE){
                    mTask.setFinishTime("");
                    mTask.setFinishBy(GobalConstants.FinishBy.UNFINISH);
                }
                // The local update comes first, then TaskHelper's finish handling, then the server
                // copy is sent from a background thread with the user's uid and token.
                TaskHelper.updateTask(UpdateTaskActivity.this, mTask);
                TaskHelper.handleInitiativeFinishTask(mTask,UpdateTaskActivity.this);
                // The network call runs off the UI thread. The activity finishes right after
                // starting it, so nothing waits for the result.
                new Thread() {
                    @Override
                    public void run() {
                        UpdateTask2 updateTask = new UpdateTask2(UpdateTaskActivity.this, mUser.getUid(), mUser.getToken(), GsonFactory.getGsonInstance().toJson(mTask));
                        updateTask.connect();
                    }
                }.start();
                // Listeners for the "task" action reload their data; the same broadcast follows
                // save and delete.
                sendReflushTaskBroadcast();
                finish();

            }
        });

        // Save button: validates the subject, writes any changes locally and to the server, and
        // re-arms the reminder clock.
        mFinishButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored subject is trimmed and has its line breaks turned into spaces, so "
                // buy\nmilk " is stored as "buy milk".
                String contents = mEditText.getText().toString().trim();
                contents = contents.replace("\n", " ").trim();
                // Only purchase tasks may have an empty subject, because their screen shows the
                // product card instead of the text box.
                if (mTask.getTaskType() != GobalConstants.TaskType.PURCHASE&&contents.equals("")) {
                    ToastHelper.showToast(UpdateTaskActivity.this, getString(R.string.cannotnull), false);
                } else {
                    TaskDBHelper taskDBHelper = null;
                    try {
                        taskDBHelper = new TaskDBHelper(UpdateTaskActivity.this, TableConstants.TABLE_TASK);
                        // Writes only when a working field differs from mTask. The subject is
                        // compared as raw text, so a change only in surrounding spaces still
                        // counts, even though the trimmed text is what gets stored.
                        if ((mNoticeTime != null && !mNoticeTime.equals(mTask.getNoticeTime()))
                                || !mEditText.getText().toString().equals(mTask.getSubject())
                                || mRepeat != mTask.getRecurrenceType()
                                || mNoticeWho != mTask.getNoticeFor()
                                || noticeTimeset != mTask.getIsNoticeTimeSet()
                                ) {
                            mTask.setNoticeTime(mNoticeTime);
                            mTask.setSubject(contents);
                            mTask.setRecurrenceType(mRepeat);
                            mTask.setNoticeFor(mNoticeWho);
                            mTask.setIsNoticeTimeSet(noticeTimeset);
                            // Same reset rule as the done button: with no reminder or a one-off
                            // recurrence, the task goes back to unfinished.
                            if(mTask.getIsNoticeTimeSet()==GobalConstants.NoticeTimeSet.OFF||mTask.getRecurrenceType()==GobalConstants.RecurrenceType.ONCE){
                                mTask.setFinishTime("");
                                mTask.setFinishBy(GobalConstants.FinishBy.UNFINISH);
                            }
                            // The local row is matched by task id. The server update then sends
                            // the serialized task from a background thread.
                            taskDBHelper.updateByTaskId(mTask);
                            new Thread() {
                                @Override
                                public void run() {
                                    UpdateTask2 updateTask = new UpdateTask2(UpdateTaskActivity.this, mUser.getUid(), mUser.getToken(), GsonFactory.getGsonInstance().toJson(mTask));
                                    updateTask.connect();
                                }
                            }.start();
                            // The clock is set again only after the row is updated, so it uses the
                            // saved task. setClock arms only a set reminder, so one switched off is
                            // cancelled here.
                            getPregnantApplication().cancelClock(mTask.getId());
                            getPregnantApplication().setClock(mTask);
                        }
                        // The broadcast and finish happen even when nothing changed.
                        sendReflushTaskBroadcast();
                        finish();
                    } catch (Exception e) {
                        // Any failure is only logged. Because finish is skipped, the screen stays
                        // open.
                        LogFile.SaveExceptionLog(e);
                    } finally {
                        // The helper is closed on every path, including after an exception.
                        if (taskDBHelper != null) {
                            taskDBHelper.closeDB();
                        }
                    }
                }
            }
        });

    }

    // 点击删除按钮，弹出提示对话框
    private void showDeleteDialog() {
        // Delete confirmation built on the deletedialog layout, which showSaveDialog also uses
        // with different texts.
        final Dialog dialog = new Dialog(this, R.style.dialognotitle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.deletedialog, null);

        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        Button btn_sure = (Button) view.findViewById(R.id.ok_bt);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel_bt);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

        titleTv.setText(getString(R.string.confirmdelete));
        if (LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
            btn_sure.setBackgroundResource(R.drawable.fdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.fdialogbt_bg);
            titleTv.setTextColor(getResources().getColor(R.color.fathercolor));
        } else {
            btn_sure.setBackgroundResource(R.drawable.mdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.mdialogbt_bg);
            titleTv.setTextColor(getResources().getColor(R.color.mothercolor));
        }

        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm is cancelled and the local copy removed before the screen closes. The
                // server delete runs afterwards in DeleteTaskThread, so the user does not wait for
                // the network.
                getPregnantApplication().cancelClock(mTask.getId());
                TaskHelper.deleteTask(UpdateTaskActivity.this, mTask);
                sendReflushTaskBroadcast();
                dialog.dismiss();
                finish();
                new DeleteTaskThread(mTask).start();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Broadcast with action "task" and extra operate=refreshtask; receivers registered for that
     * action reload task data.
     */
    private void sendReflushTaskBroadcast() {
        Intent intent = new Intent();
        intent.setAction("task");
        intent.putExtra("operate", "refreshtask");
        sendBroadcast(intent);
    }

    // 初始化数据
    public void initData() {
        super.initData();

        // All field loading below runs only when a task extra is present, while changeColor and
        // the user lookup run either way.
        if (getIntent() != null && getIntent().getParcelableExtra("task") != null) {
            mTask = getIntent().getParcelableExtra("task");
            mCommodity=mTask.getCommodity();
            mTaskexplainTv.setText(getString(R.string.edittask));
            // 用Task的数据填充界面
            if (mTask.getSubject() != null) {
                mEditText.setText(mTask.getSubject());
                // The cursor is placed after the stored subject, so typing appends to it.
                mEditText.setSelection(mTask.getSubject().length());
                mDeleteTv.setText(String.valueOf(mCount - mTask.getSubject().length()));
            }

            mNoticeTime = mTask.getNoticeTime();
            if (mNoticeTime != null && !mNoticeTime.equals("")) {
                // The stored time carries seconds but the label shows minutes only; a stored value
                // ending in 09:07:00 is shown ending in 09:07.
                String showNoticeTime = DateHelper.getDateText(mNoticeTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                mWarnTimeTv.setText(showNoticeTime);
            }
            mRepeat = mTask.getRecurrenceType();
            noticeTimeset = mTask.getIsNoticeTimeSet();
            mNoticeWho = mTask.getNoticeFor();

            // The time section opens only when the task is marked as set and a time label exists.
            // Otherwise it stays collapsed, even if a time is stored.
            if (noticeTimeset == GobalConstants.NoticeTimeSet.ON && mWarnTimeTv.getText() != null && !mWarnTimeTv.getText().toString().equals("")) {
                if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                    mSwitchIv.setImageResource(R.drawable.m_switchopen);
                } else {
                    mSwitchIv.setImageResource(R.drawable.f_switchopen);
                }
                mSpecificLayout.setVisibility(View.VISIBLE);
            } else {
                mSpecificLayout.setVisibility(View.GONE);
            }

            // The hint gives way to the value label only when a time exists.
            if (mWarnTimeTv.getText() != null && !mWarnTimeTv.getText().toString().equals("")) {
                mWarnTimeTv.setVisibility(View.VISIBLE);
                mWarnTimeHintTv.setVisibility(View.GONE);
            }

            // A recurrence code outside these four leaves the label unchanged.
            if (mRepeat == GobalConstants.RecurrenceType.ONCE) {
                mRepeatTv.setText(getString(R.string.once));
            } else if (mRepeat == GobalConstants.RecurrenceType.EVERYDAY) {
                mRepeatTv.setText(getString(R.string.everyday));
            } else if (mRepeat == GobalConstants.RecurrenceType.EVERYWEEK) {
                mRepeatTv.setText(getString(R.string.everyweek));
            } else if (mRepeat == GobalConstants.RecurrenceType.EVERYMONTH) {
                mRepeatTv.setText(getString(R.string.everymonth));
            }

            // NoticeFor stores an absolute parent, but the label is relative to this device:
            // MOTHER reads as "me" on a mother's device and as "other" on a father's.
            if (mNoticeWho == GobalConstants.NoticeFor.MOTHER) {
                if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                    mNotieWhoTv.setText(getString(R.string.noticeme));
                } else {
                    mNotieWhoTv.setText(getString(R.string.noticeother));
                }
            } else if (mNoticeWho == GobalConstants.NoticeFor.FATHER) {
                if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                    mNotieWhoTv.setText(getString(R.string.noticeother));
                } else {
                    mNotieWhoTv.setText(getString(R.string.noticeme));
                }
            } else if (mNoticeWho == GobalConstants.NoticeFor.ALL) {
                mNotieWhoTv.setText(getString(R.string.noticeall));
            }
            // A task with a product shows the product card in place of the text editor and the
            // description row.
            if (mCommodity != null) {
                mEditLayout.setVisibility(View.GONE);
                mCommodityLayout.setVisibility(View.VISIBLE);
                Bitmap bitmap = null;
                // A cached local image is used when its file exists. Otherwise DownloadThread
                // fetches the image and fills the view later.
                if (mCommodity.getImageLocalPath() != null && !mCommodity.getImageLocalPath().equals("")) {
                    File file = new File(mCommodity.getImageLocalPath());
                    if (file.isFile() && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(mCommodity.getImageLocalPath());
                    }
                }
                if (bitmap != null) {
                    mCommodityIv.setImageBitmap(bitmap);
                } else {
                    new DownloadThread(mCommodityIv, mCommodity).start();
                }
                mCommodityNameTv.setText(mCommodity.getName());
                mCommodityPriceTv.setText(mCommodity.getPrice()+"");
                mDetailsDescribeLayout.setVisibility(View.GONE);
            }
        }
        changeColor();
        // The click handlers and threads that use mUser read the field when they run, not when
        // they are created.
        mUser=getPregnantApplication().getCurrentUser();
    }

    /**
     * Applies the father or mother theme to the header, description title and buttons.
     */
    private void changeColor() {
        if (LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
            mDetailsTv.setTextColor(getResources().getColor(R.color.fathercolor));
            mFinishButton.setBackgroundResource(R.drawable.f_finishback);
            mFinishTaskButton.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            mBuyBt.setBackgroundResource(R.drawable.fatherbuybt_bg);
            mBuyBt.setTextColor(ColorHelper.getColorStateList(this, R.color.father_btcolor));
        } else {
            mDetailsTv.setTextColor(getResources().getColor(R.color.mothercolor));
            mFinishButton.setBackgroundResource(R.drawable.m_finishback);
            mFinishTaskButton.setBackgroundColor(getResources().getColor(R.color.mothercolor));
            mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
            mBuyBt.setBackgroundResource(R.drawable.motherbuybt_bg);
            mBuyBt.setTextColor(ColorHelper.getColorStateList(this, R.color.mother_btcolor));
        }
    }

    /**
     * Recurrence picker offering once, every-day and every-week. Each choice updates mRepeat and
     * the given label, and cancel changes nothing.
     */
    private void showRepetDialog(final TextView textView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.repeatdialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView everyday = (TextView) view.findViewById(R.id.everyday);
        TextView everyweek = (TextView) view.findViewById(R.id.everyweek);
        TextView once = (TextView) view.findViewById(R.id.once);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);
        View line = view.findViewById(R.id.line);
        View line2 = view.findViewById(R.id.line2);
        View line3 = view.findViewById(R.id.line3);
        View line4 = view.findViewById(R.id.line4);
        // Only the father theme recolours this dialog; otherwise the layout's own colours stay.
        if (LightDBHelper.getIsFather(this)) {
            title.setTextColor(getResources().getColor(R.color.fathercolor));
            line.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line2.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line3.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line4.setBackgroundColor(getResources().getColor(R.color.fathercolor));
        }
        final Dialog dialog = new Dialog(this, R.style.dialognotitle);
        dialog.setContentView(view);
        dialog.show();

        once.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.ONCE;
                textView.setText(getString(R.string.once));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        everyday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.EVERYDAY;
                textView.setText(getString(R.string.everyday));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        everyweek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.EVERYWEEK;
                textView.setText(getString(R.string.everyweek));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Notify-whom picker. "Me" and "other" become an absolute FATHER or MOTHER code based on this
     * device's role, so "other" on a mother's device stores FATHER.
     */
    private void showNoticeWhoDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.noticewhodialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView noticeme = (TextView) view.findViewById(R.id.noticeme);
        TextView noticeother = (TextView) view.findViewById(R.id.noticeother);
        TextView noticeall = (TextView) view.findViewById(R.id.noticeall);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);
        View line = view.findViewById(R.id.line);
        View line2 = view.findViewById(R.id.line2);
        View line3 = view.findViewById(R.id.line3);
        View line4 = view.findViewById(R.id.line4);
        if (LightDBHelper.getIsFather(this)) {
            title.setTextColor(getResources().getColor(R.color.fathercolor));
            line.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line2.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line3.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            line4.setBackgroundColor(getResources().getColor(R.color.fathercolor));
        }
        final Dialog dialog = new Dialog(this, R.style.dialognotitle);
        dialog.setContentView(view);
        dialog.show();

        noticeme.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                    mNoticeWho = GobalConstants.NoticeFor.MOTHER;
                } else {
                    mNoticeWho = GobalConstants.NoticeFor.FATHER;
                }
                mNotieWhoTv.setText(getString(R.string.noticeme));
                dialog.cancel();
            }
        });
        noticeother.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
                    mNoticeWho = GobalConstants.NoticeFor.FATHER;
                } else {
                    mNoticeWho = GobalConstants.NoticeFor.MOTHER;
                }
                mNotieWhoTv.setText(getString(R.string.noticeother));
                dialog.cancel();
            }
        });

        noticeall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mNoticeWho = GobalConstants.NoticeFor.ALL;
                mNotieWhoTv.setText(getString(R.string.noticeall));

                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Slides the view down by its own height over three seconds, then shifts its layout bounds by
     * the same amount so it stays in the new place once the animation is cleared. A view not yet
     * laid out has height 0 and does not move.
     */
    public void showView(final View view) {

        // 获取需要移动的视图的高度
        final int height = view.getHeight();// 获取控件自身的高度
        // 用平移动画对UI控件进行移动
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(3000);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // 对UI控件的移动的位置进行改变
                view.layout(view.getLeft(), view.getTop() + height, view.getRight(), view.getBottom() + height);

            }
        });
        view.setAnimation(translateAnimation);

    }

    // 隐藏逻辑
    public void hideView(final View view) {

        // 获取需要移动的视图的高度
        final int height = view.getHeight();// 获取控件自身的高度
        // 用平移动画对UI控件进行移动
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -height);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(3000);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // 对UI控件的移动的位置进行改变
                view.layout(view.getLeft(), view.getTop() - height, view.getRight(), view.getBottom() - height);
                view.setVisibility(View.GONE);
            }
        });
        view.setAnimation(translateAnimation);
    }

    /**
     * Date-time picker on five wheels. The day wheel's range follows the chosen month and year,
     * and confirming stores a time only if it is not in the past.
     */
    private void showDateTimePicker(final TextView textView, String time) {
        // Starts from now, or from the given "yyyy-MM-dd HH:mm" text when one is passed.
        final Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(DateHelper.getDateByPattern(time, "yyyy-MM-dd HH:mm"));
        }
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which matches the month wheel's item index: January is
        // item 0 and is shown as 1.
        int curMonth = calendar.get(Calendar.MONTH);
        int curDate = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Months with 31 and with 30 days, kept as strings so they can be matched against
        // String.valueOf(month). February falls through to the leap-year branch.
        final String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
        final String months_little[] = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        final Dialog dialog = new Dialog(this, R.style.dialognotitle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_layout, null);
        View line = view.findViewById(R.id.line);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        if (LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
            line.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            titleTv.setTextColor(getResources().getColor(R.color.fathercolor));
        } else {
            line.setBackgroundColor(getResources().getColor(R.color.mothercolor));
            titleTv.setTextColor(getResources().getColor(R.color.mothercolor));
        }
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        wv_year.setItemHeight(ConversionHelper.dipToPx(50, this));
        if (LightDBHelper.getIsFather(this)) {
            wv_year.setCenterDrawable(R.drawable.f_timecenter);
        } else {
            wv_year.setCenterDrawable(R.drawable.m_timecenter);
        }
        // Item index is year minus START_YEAR, so 2000 is index 10.
        wv_year.setCurrentItem(curYear - START_YEAR);// 初始化时显示的数据

        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setItemHeight(ConversionHelper.dipToPx(50, this));
        wv_month.setCurrentItem(curMonth);
        if (LightDBHelper.getIsFather(this)) {
            wv_month.setCenterDrawable(R.drawable.f_timecenter);
        } else {
            wv_month.setCenterDrawable(R.drawable.m_timecenter);
        }

        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        if (list_big.contains(String.valueOf(curMonth + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(curMonth + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // Gregorian leap rule: February 2000 gets 29 days (divisible by 400), while February
            // 2100 gets 28 (divisible by 100 but not by 400).
            if ((curYear % 4 == 0 && curYear % 100 != 0) || (curYear % 400 == 0)) {
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        wv_day.setLabel("日");
        wv_day.setItemHeight(ConversionHelper.dipToPx(50, this));
        // Day items are zero-based, so day 1 is item 0.
        wv_day.setCurrentItem(curDate - 1);
        if (LightDBHelper.getIsFather(this)) {
            wv_day.setCenterDrawable(R.drawable.f_timecenter);
        } else {
            wv_day.setCenterDrawable(R.drawable.m_timecenter);
        }
        final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel(":");// 添加文字
        wv_hours.setItemHeight(ConversionHelper.dipToPx(50, this));
        wv_hours.setCurrentItem(hour);
        if (LightDBHelper.getIsFather(this)) {
            wv_hours.setCenterDrawable(R.drawable.f_timecenter);
        } else {
            wv_hours.setCenterDrawable(R.drawable.m_timecenter);
        }
        final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setItemHeight(ConversionHelper.dipToPx(50, this));
        wv_mins.setCurrentItem(minute);
        if (LightDBHelper.getIsFather(this)) {
            wv_mins.setCenterDrawable(R.drawable.f_timecenter);
        } else {
            wv_mins.setCenterDrawable(R.drawable.m_timecenter);
        }
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0))
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Wheel index 1 gives month_num 2, February, which takes the leap-year branch
                // using the year read from the year wheel.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // Only year and month changes reshape the day wheel; the day, hour and minute wheels need
        // no listener.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = ConversionHelper.dipToPx(14, this);

        wv_day.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;

        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds "yyyy-MM-dd HH:mm:00" with two-digit padding; month 3, day 5 and 9:07
                // give "-03-05 09:07:00" after the year.
                String dataFormat = "00";
                // 设置日期格式
                DecimalFormat df = new DecimalFormat(dataFormat);
                StringBuilder sb = new StringBuilder();
                sb.append(wv_year.getCurrentItem() + START_YEAR).append("-").append(df.format(wv_month.getCurrentItem() + 1)).append("-").append(df.format(wv_day.getCurrentItem() + 1)).append(" ")
                        .append(df.format(wv_hours.getCurrentItem())).append(":").append(df.format(wv_mins.getCurrentItem())).append(":00");
                String timeStr = sb.toString();
                String nowtime = DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                // Fixed-width, zero-padded fields let a plain string comparison order the times
                // correctly. A choice equal to the current second is accepted.
                if (timeStr.compareTo(nowtime) >= 0) {
                    mNoticeTime = timeStr;
                    String showTime = DateHelper.getDateText(timeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                    textView.setText(showTime);
                    noticeTimeset = GobalConstants.NoticeTimeSet.ON;
                    mWarnTimeHintTv.setVisibility(View.GONE);
                    mWarnTimeTv.setVisibility(View.VISIBLE);

                } else {
                    // A past time only shows a toast. The dialog still closes and the previous
                    // reminder is kept.
                    Toast.makeText(UpdateTaskActivity.this, getString(R.string.noticebeforenow), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Asks whether to drop unsaved edits. Confirming finishes without writing anything, and cancel
     * returns to editing.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialognotitle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.deletedialog, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView explainTv = (TextView) view.findViewById(R.id.explain_tv);
        Button btn_sure = (Button) view.findViewById(R.id.ok_bt);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel_bt);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

        titleTv.setText(getString(R.string.confirmgiveup));
        explainTv.setText(getString(R.string.giveupnotsave));
        if (LightDBHelper.getIsFather(UpdateTaskActivity.this)) {
            btn_sure.setBackgroundResource(R.drawable.fdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.fdialogbt_bg);
            titleTv.setTextColor(getResources().getColor(R.color.fathercolor));
        } else {
            btn_sure.setBackgroundResource(R.drawable.mdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.mdialogbt_bg);
            titleTv.setTextColor(getResources().getColor(R.color.mothercolor));
        }

        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the discard dialog when any working field differs from mTask, checking the
        // same fields as the save button. With no change, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!(mTask.getNoticeTime() != null && !mNoticeTime.equals(mTask.getNoticeTime())
                    || !mEditText.getText().toString().equals(mTask.getSubject())
                    || mRepeat != mTask.getRecurrenceType()
                    || mNoticeWho != mTask.getNoticeFor()
                    || noticeTimeset != mTask.getIsNoticeTimeSet()
                    )) {
                return super.onKeyDown(keyCode, event);
            } else {
                showSaveDialog();
                // super is not called, so the activity stays open until the user answers the
                // dialog.
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the server delete for one task id off the UI thread. It keeps its own Task reference
     * and is started after finish() has been called.
     */
    class DeleteTaskThread extends Thread {
        /**
         * Created while the thread object is built in the click handler on the UI thread, so
         * runnables posted to it run on the UI thread.
         */
        private Handler handler = new Handler();
        private Task task;

        public DeleteTaskThread(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            DeleteTask deleteTask = new DeleteTask(UpdateTaskActivity.this, mUser.getUid(), mUser.getToken(), task.getTaskId());
            deleteTask.connect();
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Fetches a product image that is missing from local storage, records the downloaded path in
     * the commodity store, then shows the image from the UI thread.
     */
    class DownloadThread extends Thread {
        private ImageView imageView;
        /**
         * Built in initData on the UI thread, so the posted runnable may touch the ImageView.
         */
        private Handler handler = new Handler();
        private Commodity commodity;
        private String imaLocalPath;

        public DownloadThread(ImageView imageView, Commodity commodity) {
            this.commodity = commodity;
            this.imageView = imageView;

        }

        public void run() {
            try {
                // An exception or an empty path leaves the stored path unchanged and the view
                // without a new image.
                imaLocalPath = FileHelper.downloadImage(commodity.getImageUrl());
                if (imaLocalPath != null && !imaLocalPath.equals("")) {
                    commodity.setImageLocalPath(imaLocalPath);
                    CommodityHelper.updateCommodity(UpdateTaskActivity.this, commodity);
                }

            } catch (Exception e) {
                LogFile.SaveExceptionLog(e);
            }
            // The post happens even after a failure; the runnable checks the path itself before
            // decoding.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (imaLocalPath != null && !imaLocalPath.equals("")) {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imaLocalPath));
                    }
                }
            });

        }
    }

}
