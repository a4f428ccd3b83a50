/*
 * Collects the fields of a new task and saves it. The subject is typed, pre-filled from an "info"
 * intent extra, or built from a "commodity" extra. Dialogs for reminder time, recurrence and who
 * is notified write their choice into shared fields (mNoticeTime, noticeTimeset, mRepeat,
 * mNoticeWho), and the finish button reads those fields. On finish the task is inserted into the
 * local task table and read back. It is then uploaded on a background thread, handed to the
 * application's clock, announced by broadcast, and the activity closes. findView must run before
 * initListener and initData, because both use the view fields it fills.
 */
package com.zennovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.data.Commodity;
import com.zennovel.data.Info;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.BroadCastHelper;
import com.zennovel.util.ColorHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.ConversionHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.DialogHelper;
import com.zennovel.util.GobalConstants;
import com.zennovel.util.LogFile;
import com.zennovel.util.ToastHelper;
import com.zennovel.wheelview.NumericWheelAdapter;
import com.zennovel.wheelview.OnWheelChangedListener;
import com.zennovel.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen for creating one task; it holds the form state between the dialogs and the finish
 * handler, and it also intercepts the back key while unsaved text exists.
 */
public class CreateTaskActivity extends BaseActivity {

    private RelativeLayout mDetailsDescribeLayout;
    private LinearLayout mOperateLayout;
    private LinearLayout mSpecificLayout;
    private LinearLayout mEditLayout;
    private RelativeLayout mTopLayout;
    private RelativeLayout mWarnTimeLayout;
    private RelativeLayout mRepeatLayout;
    private TextView mDetailsTv;
    private TextView mDeleteTv;
    private TextView mTaskexplainTv;
    private Button mFinishButton;
    private EditText mEditText;
    /**
     * Maximum subject length, and the base of the remaining-characters counter shown in mDeleteTv
     * (mCount minus the current length, so 20 typed characters show 79).
     */
    private int mCount = 99;
    /**
     * Re-entrancy flag for the text watcher; it is set just before the watcher itself calls
     * setText, so the nested beforeTextChanged that the call causes skips the length check and
     * only clears the flag.
     */
    private boolean notNeed;
    private TextView mRepeatTv;
    private TextView mWarnTimeTv;
    private RelativeLayout mSwitchLayout;
    private ImageView mSwitchIv;
    private ImageView mCommodityIv;
    private Button mBuyBt;
    private Commodity mCommodity;
    private RelativeLayout mCommodityLayout;
    private TextView mCommodityNameTv;
    private TextView mCommodityPriceTv;
    private TextView mWarnTimeHintTv;
    private TextView mRepeatHintTv;
    private RelativeLayout mNoticeWhoLayout;
    private TextView mNotieWhoTv;
    /**
     * Range of the year wheel; a wheel index maps to a year by adding START_YEAR, so index 34 is
     * 2024 and the current year is selected with year - START_YEAR.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * Reminder time as "yyyy-MM-dd HH:mm:ss", set only when the picker's confirm button gets a
     * time later than now; it stays null until then and is passed to the Task constructor as is.
     */
    private String mNoticeTime;
    /**
     * Built in the finish handler, then replaced by the row read back from the database; the
     * upload thread serialises whatever this field holds when it runs.
     */
    private Task mTask;
    /**
     * Set only from the "info" extra; used to pre-fill the subject and to choose the analytics
     * label on save.
     */
    private Info mInfo;
    /**
     * Current user, taken at the end of initData; the upload thread reads its uid and token.
     */
    private User mUser;
    /**
     * The ALL default is overwritten in initData by the pair status, and later by the notice-who
     * dialog.
     */
    byte mNoticeWho = GobalConstants.NoticeFor.ALL;//0:通知我和TA 1:通知1 2:通知2;
    /**
     * Changed only by the repeat dialog; passed straight into the new Task.
     */
    byte mRepeat = GobalConstants.RecurrenceType.ONCE;//0:不重复，1：每天：2：每周
    Dialog mDialg;
    /**
     * 提醒时机设置：0：不设置，1：设置
     */
    private byte noticeTimeset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the layout resource to the base template; no view lookups are done here, since
        // findView does them.
        getTemplate().doInActivity(this, R.layout.createtaskactivity);
    }

    @Override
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
        mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
        mDetailsTv = (TextView) findViewById(R.id.details_tv);
        mEditText = (EditText) findViewById(R.id.details_et);
        mFinishButton = (Button) findViewById(R.id.finish_bt);
        mDeleteTv = (TextView) findViewById(R.id.delete_tv);
        // The counter starts at the full 99 before any text is entered.
        mDeleteTv.setText(String.valueOf(mCount));
        mWarnTimeTv = (TextView) findViewById(R.id.warn_tv);
        mRepeatTv = (TextView) findViewById(R.id.repetmode_tv);
        mNotieWhoTv = (TextView) findViewById(R.id.noticewho_tv);
        mWarnTimeHintTv = (TextView) findViewById(R.id.warn_hinttv);
        mRepeatHintTv = (TextView) findViewById(R.id.repetmode_hinttv);
        mWarnTimeLayout = (RelativeLayout) findViewById(R.id.warnlayout);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.repeatlayout);
        mTaskexplainTv = (TextView) findViewById(R.id.taskexplain_tv);
        mNoticeWhoLayout = (RelativeLayout) findViewById(R.id.noticewho_layout);
        // The repeat row shows its value view from the start, unlike the warn-time row, whose hint
        // stays visible until a time is confirmed in the picker.
        mRepeatHintTv.setVisibility(View.GONE);
        mRepeatTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            // Length cap: when the current length plus the incoming characters passes mCount, the
            // field is reset to its current text and the cursor moved to the end. For example,
            // with 95 characters, pasting 5 gives 100 > 99 and triggers the reset. A length of
            // exactly 99 is allowed.
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                // The first pass checks the length; the pass triggered by the setText below finds
                // notNeed true and only resets it.
                if (!notNeed) {
                    int oldLength = s.length();
                    if (oldLength + after > mCount) {
                        // Set before setText so that the re-entrant watcher call made by that
                        // setText takes the else branch.
                        notNeed = true;
                        mEditText.setText(mEditText.getText().toString());
                        mEditText.setSelection(mEditText.getText().toString().length());
                    }
                } else
                    notNeed = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed from the field's full text, not from the change, so
                // pasting or deleting any amount gives the right figure; for example, 30
                // characters show "69".
                if (null != s)
                    mDeleteTv.setText(String.valueOf(mCount - mEditText.getText().toString().length()));
            }
        });
        mDeleteTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which sets the counter back to 99.
                mEditText.setText("");
            }
        });
        mSwitchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the specific settings turns the reminder OFF but keeps mNoticeTime and
                // the shown time, so reopening can restore it.
                if (mSpecificLayout.getVisibility() == View.VISIBLE) {
                    mSpecificLayout.setVisibility(View.GONE);
                    noticeTimeset = GobalConstants.NoticeTimeSet.OFF;
                    mSwitchIv.setImageResource(R.drawable.switchclose);
                } else {
                    mSpecificLayout.setVisibility(View.VISIBLE);
                    // Reopening sets ON only if a time was confirmed earlier (the warn text is
                    // non-empty); otherwise noticeTimeset keeps its value.
                    if (null != mWarnTimeTv.getText() && !mWarnTimeTv.getText().toString().equals(""))
                        noticeTimeset = GobalConstants.NoticeTimeSet.ON;
                    // The open-switch icon variant follows getIsFather, the same choice
                    // changeColor makes for the theme.
                    if (!LightDBHelper.getIsFather(CreateTaskActivity.this))
                        mSwitchIv.setImageResource(R.drawable.m_switchopen);
                    else
                        mSwitchIv.setImageResource(R.drawable.f_switchopen);
                }
            }
        });
        mBuyBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateTaskActivity.this, BuyActivity.class);
                // Sent under the same "commodity" key that initData reads, so BuyActivity receives
                // the commodity this screen was opened with.
                intent.putExtra("commodity", mCommodity);
                startActivity(intent);
                MobclickAgent.onEvent(CreateTaskActivity.this, "buy", getString(R.string.umengcreatetaskbuy));
            }
        });

        mWarnTimeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker writes its confirmed time into mWarnTimeTv and the shared reminder
                // fields.
                showDateTimePicker(mWarnTimeTv);
            }
        });
        mRepeatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRepetDialog(mRepeatTv);
            }
        });
        mNoticeWhoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only paired users get the chooser; unpaired users are sent to the pairing
                // dialog, and mNoticeWho keeps the single-person value initData chose.
                if (LightDBHelper.getPairStauts(CreateTaskActivity.this) == GobalConstants.PairStatus.PAIRED)
                    showNoticeWhoDialog();
                else
                    DialogHelper.showPairDialog(CreateTaskActivity.this);
            }
        });
        mFinishButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String mSubject = mEditText.getText().toString().trim();
                // Newlines become spaces and the result is trimmed again, so " buy\nmilk " becomes
                // "buy milk".
                mSubject = mSubject.replace("\n", " ").trim();
                // Each save gets a fresh random id and a creation stamp in the same "yyyy-MM-dd
                // HH:mm:ss" format the picker uses; the reminder time may still be null here.
                mTask = new Task(UUID.randomUUID().toString(), mSubject, mRepeat, mNoticeWho,
                        DateHelper.getTextByDate(new Date(), "yyyy-MM-dd HH:mm:ss"), mNoticeTime,
                        null, GobalConstants.TaskStatus.UNFINISH, GobalConstants.FinishBy.UNFINISH, GobalConstants.TaskType.NORMAL, noticeTimeset);
                // A commodity overrides the task type to PURCHASE and the subject to a fixed
                // prefix plus the commodity's name, so any typed text is dropped.
                if (mCommodity != null) {
                    mTask.setCommodity(mCommodity);
                    mTask.setCommodityId(mCommodity.getCommodityId());
                    mTask.setTaskType(GobalConstants.TaskType.PURCHASE);
                    mTask.setSubject(getString(R.string.commodity_buy) + mCommodity.getName());

                }

                // The empty-subject check tests the typed text, but it is skipped for purchase
                // tasks, whose subject always comes from the commodity name.
                if (mTask.getTaskType().byteValue() != GobalConstants.TaskType.PURCHASE && mSubject.equals("")) {
                    ToastHelper.showToast(CreateTaskActivity.this, getString(R.string.cannotnull), false);
                } else {
                    TaskDBHelper mDBHelper = null;
                    try {
                        // A helper is opened for each save and closed in the finally block,
                        // whether the insert succeeds or throws.
                        mDBHelper = new TaskDBHelper(CreateTaskActivity.this, TableConstants.TABLE_TASK);
                        mDBHelper.insert(mTask);
                        // The task is re-read by its id, so the upload, the clock and the
                        // broadcast all work from the stored row rather than the in-memory object.
                        mTask = mDBHelper.getTaskByTaskId(mTask.getTaskId());
                        // The upload runs on its own thread so connect does not block the UI
                        // thread; it reads mTask and mUser when the thread runs.
                        new Thread() {

                            @Override
                            public void run() {

                                new UpdateTask2(CreateTaskActivity.this,
                                        mUser.getUid(), mUser.getToken(), GsonFactory
                                                .getGsonInstance().toJson(mTask))
                                                        .connect();
                            }

                        }.start();
                        // The reminder clock is set from the stored task, after the insert has
                        // succeeded.
                        getPregnantApplication().setClock(mTask);
                        sendReflushTaskBroadcast();
                        // A commodity turned into a task is marked as added, saved, and announced,
                        // so commodity lists can refresh.
                        if (mCommodity != null) {
                            mCommodity.setAddToTask(GobalConstants.AddToTask.YES);
                            CommodityHelper.updateCommodity(CreateTaskActivity.this, mCommodity);
                            BroadCastHelper.sendReflushCommodityBroadcast(CreateTaskActivity.this);
                        }
                        // The screen closes only when every step above succeeds; on an exception
                        // the error is logged and the form stays open.
                        finish();
                    } catch (Exception e) {
                        LogFile.SaveExceptionLog(e);
                    } finally {
                        if (mDBHelper != null)
                            mDBHelper.closeDB();
                    }
                    // Analytics runs after the try block, so an event is recorded even when saving
                    // threw; the label follows the source: a bookmarked commodity, another
                    // commodity, an info extra, or plain typed text.
                    if (mCommodity != null) {
                        if (mCommodity.getIsBookmarked().byteValue() == GobalConstants.CommodityIsBookmarked.YES)// 如果是收藏，则统计收藏到任务
                            MobclickAgent.onEvent(CreateTaskActivity.this, "addTask",
                                    getString(R.string.umengfavaddtask));
                        else// 如果不是收藏，则统计商品到任务
                            MobclickAgent.onEvent(CreateTaskActivity.this, "addTask",
                                    getString(R.string.umengcommodityaddtask));
                    } else if (mInfo != null)
                        MobclickAgent.onEvent(CreateTaskActivity.this, "addTask",
                                getString(R.string.umenginfoaddtask));
                    else// 否则统计正常创建任务
                        MobclickAgent.onEvent(CreateTaskActivity.this, "addTask",
                                getString(R.string.umengnormaladdtask));
                }
            }
        });
    }

    /**
     * 发送刷新任务广播
     */
    private void sendReflushTaskBroadcast() {
        // Receivers registered for action "task" can tell this refresh apart from other operations
        // by the "operate" extra.
        Intent mIntent = new Intent();
        mIntent.setAction("task");
        mIntent.putExtra("operate", "refreshtask");
        sendBroadcast(mIntent);
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            // A commodity extra switches the form to commodity mode: the text editor and the
            // description block are hidden, and the item's image is decoded from its local file
            // path, with its name and price shown.
            if (getIntent().getParcelableExtra("commodity") != null) {
                mCommodity = getIntent().getParcelableExtra("commodity");
                if (mCommodity != null) {
                    mEditLayout.setVisibility(View.GONE);
                    mCommodityLayout.setVisibility(View.VISIBLE);
                    mCommodityIv.setImageBitmap(BitmapFactory.decodeFile(mCommodity.getImageLocalPath()));
                    mCommodityNameTv.setText(mCommodity.getName());
                    mCommodityPriceTv.setText(mCommodity.getPrice() + "");
                    mDetailsDescribeLayout.setVisibility(View.GONE);
                }
            }
            // An info extra pre-fills the subject, places the cursor at the end, and updates the
            // counter; for a 12-character title the counter shows 87.
            if (getIntent().getParcelableExtra("info") != null) {
                mInfo = getIntent().getParcelableExtra("info");
                String title = mInfo.getSubject();
                if (title != null) {
                    mEditText.setText(title);
                    mEditText.setSelection(title.length());
                    mDeleteTv.setText(String.valueOf(mCount - title.length()));
                }
            }
        }
        // Without pairing only one person can be notified, so the choice is fixed by getIsFather;
        // paired users default to notifying everyone.
        if (LightDBHelper.getPairStauts(CreateTaskActivity.this) != GobalConstants.PairStatus.PAIRED) {

            mNotieWhoTv.setText(getString(R.string.noticeme));
            if (LightDBHelper.getIsFather(this))
                mNoticeWho = GobalConstants.NoticeFor.FATHER;
            else
                mNoticeWho = GobalConstants.NoticeFor.MOTHER;
        } else {
            mNotieWhoTv.setText(getString(R.string.noticeall));
            mNoticeWho = GobalConstants.NoticeFor.ALL;
        }
        changeColor();
        // Read last; the finish handler's upload thread depends on this being set.
        mUser = getPregnantApplication().getCurrentUser();
    }

    /**
     * Applies one of two color themes to the title, finish button, top bar and buy button, chosen
     * by getIsFather.
     */
    private void changeColor() {
        if (LightDBHelper.getIsFather(CreateTaskActivity.this)) {
            mDetailsTv.setTextColor(getResources().getColor(R.color.fathercolor));
            mFinishButton.setBackgroundResource(R.drawable.f_finishback);
            mTopLayout.setBackgroundColor(getResources().getColor(R.color.fathercolor));
            mBuyBt.setBackgroundResource(R.drawable.fatherbuybt_bg);
            mBuyBt.setTextColor(ColorHelper.getColorStateList(this, R.color.father_btcolor));
        } else {
            mDetailsTv.setTextColor(getResources().getColor(R.color.mothercolor));
            mFinishButton.setBackgroundResource(R.drawable.m_finishback);
            mTopLayout.setBackgroundColor(getResources().getColor(R.color.mothercolor));
            mBuyBt.setBackgroundResource(R.drawable.motherbuybt_bg);
            mBuyBt.setTextColor(ColorHelper.getColorStateList(this, R.color.mother_btcolor));
        }
    }

    /**
     * Shows the recurrence chooser; each option sets mRepeat, writes its label into the passed
     * view and closes the dialog, while cancel leaves mRepeat unchanged.
     */
    private void showRepetDialog(
            final TextView mTextView) {
        View mView = LayoutInflater.from(this).inflate(R.layout.repeatdialog, null);
        TextView title = (TextView) mView.findViewById(R.id.title);
        TextView mEveryDayTv = (TextView) mView.findViewById(R.id.everyday);
        TextView mEveryWeekTv = (TextView) mView.findViewById(R.id.everyweek);
        TextView mOnceTv = (TextView) mView.findViewById(R.id.once);
        Button mCancelBt = (Button) mView.findViewById(R.id.cancel_bt);
        View line = mView.findViewById(R.id.line);
        View line2 = mView.findViewById(R.id.line2);
        View line3 = mView.findViewById(R.id.line3);
        View line4 = mView.findViewById(R.id.line4);
        // Only the father case recolors the title and dividers; otherwise the layout's own colors
        // stay.
        if (LightDBHelper.getIsFather(CreateTaskActivity.this))
        {
            title.setTextColor(this.getResources().getColor(R.color.fathercolor));
            line.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line2.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line3.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line4.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
        }
        // This local dialog is captured by the option listeners below so each one can close it.
        final Dialog mDialg = new Dialog(this, R.style.dialognotitle);
        mDialg.setContentView(mView);
        mDialg.show();
        mOnceTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.ONCE;
                mTextView.setText(getString(R.string.once));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                mDialg.cancel();
            }
        });
        mEveryDayTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.EVERYDAY;
                mTextView.setText(getString(R.string.everyday));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                mDialg.cancel();
            }
        });
        mEveryWeekTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRepeat = GobalConstants.RecurrenceType.EVERYWEEK;
                mTextView.setText(getString(R.string.everyweek));
                mRepeatHintTv.setVisibility(View.GONE);
                mRepeatTv.setVisibility(View.VISIBLE);
                mDialg.cancel();
            }
        });
        mCancelBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialg.cancel();
            }
        });
    }

    /**
     * Shows the notice-target chooser for paired users; "me" and "other" are resolved against
     * getIsFather, so the same button yields FATHER or MOTHER depending on who is using the app.
     */
    private void showNoticeWhoDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.noticewhodialog, null);
        TextView title = (TextView) mView.findViewById(R.id.title);
        TextView mNoticeMeTv = (TextView) mView.findViewById(R.id.noticeme);
        TextView mNoticeOtherTv = (TextView) mView.findViewById(R.id.noticeother);
        TextView mNoticeAllTv = (TextView) mView.findViewById(R.id.noticeall);
        Button mCancelBt = (Button) mView.findViewById(R.id.cancel_bt);
        View line = mView.findViewById(R.id.line);
        View line2 = mView.findViewById(R.id.line2);
        View line3 = mView.findViewById(R.id.line3);
        View line4 = mView.findViewById(R.id.line4);
        if (LightDBHelper.getIsFather(CreateTaskActivity.this))
        {

            title.setTextColor(this.getResources().getColor(R.color.fathercolor));
            line.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line2.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line3.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            line4.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
        }
        final Dialog mDialg = new Dialog(this, R.style.dialognotitle);
        mDialg.setContentView(mView);
        mDialg.show();
        mNoticeMeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Me" maps to MOTHER when getIsFather is false and to FATHER when it is true.
                if (!LightDBHelper.getIsFather(CreateTaskActivity.this))
                    mNoticeWho = GobalConstants.NoticeFor.MOTHER;
                else
                    mNoticeWho = GobalConstants.NoticeFor.FATHER;
                mNotieWhoTv.setText(getString(R.string.noticeme));
                mDialg.cancel();
            }
        });
        mNoticeOtherTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Other" is the reverse of "me": FATHER when getIsFather is false, MOTHER when it
                // is true.
                if (!LightDBHelper.getIsFather(CreateTaskActivity.this))
                    mNoticeWho = GobalConstants.NoticeFor.FATHER;
                else
                    mNoticeWho = GobalConstants.NoticeFor.MOTHER;
                mNotieWhoTv.setText(getString(R.string.noticeother));
                mDialg.cancel();
            }
        });
        mNoticeAllTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Everyone is notified regardless of getIsFather.
                mNoticeWho = GobalConstants.NoticeFor.ALL;
                mNotieWhoTv.setText(getString(R.string.noticeall));
                mDialg.cancel();
            }
        });

        mCancelBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialg.cancel();
            }
        });
    }

    /**
     * 显示设置提醒时机对话框
     */
    private void showDateTimePicker(final TextView mTextView) {
        // The DecimalFormat pattern pads to two digits, so 7 becomes "07"; this keeps the built
        // time string fixed-width for the comparison on confirm.
        final String format = "00";
        // Same pattern as the creation stamp, so the picked time and the current time compare as
        // strings.
        final String format2 = "yyyy-MM-dd HH:mm:ss";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based (January is 0), so this value is used as the wheel index
        // directly, and month + 1 is the calendar month.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {
                "1", "3", "5", "7", "8", "10", "12"
        };
        String[] months_little = {
                "4", "6", "9", "11"
        };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        final Dialog mDialog = new Dialog(this, R.style.dialognotitle);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timepickerview = inflater.inflate(R.layout.time_layout, null);
        View line = timepickerview.findViewById(R.id.line);
        TextView titleTv = (TextView) timepickerview.findViewById(R.id.title);
        if (LightDBHelper.getIsFather(this)) {
            line.setBackgroundColor(this.getResources().getColor(R.color.fathercolor));
            titleTv.setTextColor(this.getResources().getColor(R.color.fathercolor));
        } else {
            line.setBackgroundColor(this.getResources().getColor(R.color.mothercolor));
            titleTv.setTextColor(this.getResources().getColor(R.color.mothercolor));
        }

        // 年
        final WheelView wv_year = (WheelView) timepickerview.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置“年”的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        wv_year.setItemHeight(ConversionHelper.dipToPx(50, this));
        if (LightDBHelper.getIsFather(this))
            wv_year.setCenterDrawable(R.drawable.f_timecenter);
        else
            wv_year.setCenterDrawable(R.drawable.m_timecenter);
        // For example, 2024 - 1990 selects index 34, which shows 2024.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

        // 月
        final WheelView wv_month = (WheelView) timepickerview.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);// 可循环滚动
        wv_month.setLabel("月");// 添加文字
        wv_month.setItemHeight(ConversionHelper.dipToPx(50, this));
        // The month adapter starts at 1 on index 0, so the zero-based Calendar month selects the
        // matching label.
        wv_month.setCurrentItem(month);
        if (LightDBHelper.getIsFather(this))
            wv_month.setCenterDrawable(R.drawable.f_timecenter);
        else
            wv_month.setCenterDrawable(R.drawable.m_timecenter);
        // 日
        final WheelView wv_day = (WheelView) timepickerview.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setItemHeight(ConversionHelper.dipToPx(50, this));
        // The day adapter starts at 1, so day 15 is index 14.
        wv_day.setCurrentItem(day - 1);
        if (LightDBHelper.getIsFather(this))
            wv_day.setCenterDrawable(R.drawable.f_timecenter);
        else
            wv_day.setCenterDrawable(R.drawable.m_timecenter);
        // 时
        final WheelView wv_hours = (WheelView) timepickerview.findViewById(R.id.hour);
        // The hour adapter starts at 0, so the hour value is its own index.
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel(":");// 添加文字
        wv_hours.setItemHeight(ConversionHelper.dipToPx(50, this));
        wv_hours.setCurrentItem(hour);
        if (LightDBHelper.getIsFather(this))
            wv_hours.setCenterDrawable(R.drawable.f_timecenter);
        else
            wv_hours.setCenterDrawable(R.drawable.m_timecenter);
        // 分
        final WheelView wv_mins = (WheelView) timepickerview.findViewById(R.id.mins);
        // Minutes are shown zero-padded through "%02d", so 5 appears as "05".
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setItemHeight(ConversionHelper.dipToPx(50, this));
        wv_mins.setCurrentItem(minute);
        if (LightDBHelper.getIsFather(this))
            wv_mins.setCenterDrawable(R.drawable.f_timecenter);
        else
            wv_mins.setCenterDrawable(R.drawable.m_timecenter);
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                // A year change only matters for February, but the day adapter is rebuilt for
                // every month using the new year.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                // The wheel index is zero-based, so index 1 is February, which takes the leap-year
                // branch with the year currently shown on the year wheel.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR)
                            % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = ConversionHelper.dipToPx(14, this);
        wv_day.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;

        Button btn_sure = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);
        // 确定
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 格式化成时间格式
                DecimalFormat decimal = new DecimalFormat(format);
                // All wheel indexes are mapped back to values; year index 34, month index 2, day
                // index 4, hour 9 and minute 5 give "2024-03-05 09:05:00".
                String timeStr = (wv_year.getCurrentItem() + START_YEAR) + "-"
                        + decimal.format(wv_month.getCurrentItem() + 1)
                        + "-" + decimal.format(wv_day.getCurrentItem() + 1) + " "
                        + decimal.format(wv_hours.getCurrentItem()) + ":"
                        + decimal.format(wv_mins.getCurrentItem()) + ":00";
                String nowtime = DateHelper.getTextByDate(new Date(), format2);
                // A plain string comparison orders times correctly because both strings have
                // four-digit years and zero-padded fields; since seconds are always ":00", a time
                // in the current minute never counts as later than now.
                if (timeStr.compareTo(nowtime) > 0) {
                    mNoticeTime = timeStr;
                    // The stored value keeps the seconds, while the display drops them.
                    String showTime = DateHelper.getDateText(timeStr, format2, "yyyy-MM-dd HH:mm");
                    mTextView.setText(showTime);
                    noticeTimeset = GobalConstants.NoticeTimeSet.ON;
                    mWarnTimeHintTv.setVisibility(View.GONE);
                    mWarnTimeTv.setVisibility(View.VISIBLE);
                } else {
                    // A past or current time only shows a toast; mNoticeTime and noticeTimeset are
                    // left as they were.
                    Toast.makeText(CreateTaskActivity.this, getString(R.string.noticebeforenow), Toast.LENGTH_SHORT)
                            .show();
                }
                // The dialog closes on confirm whether or not the time was accepted.
                mDialog.dismiss();
            }
        });
        // 关闭Dialog
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(timepickerview);
        // 显示时间选择对话框
        mDialog.show();

    }

    /**
     * goal:显示退出时提示是否保存的对话框
     */
    private void showSaveDialog() {
        // Asks whether to discard the typed task, reusing the delete-dialog layout with give-up
        // texts; confirm closes the screen without saving, and cancel returns to editing.
        final Dialog mDialog = new Dialog(this, R.style.dialognotitle);
        View mView = LayoutInflater.from(this).inflate(R.layout.deletedialog, null);
        TextView titleTv = (TextView) mView.findViewById(R.id.title_tv);
        TextView explainTv = (TextView) mView.findViewById(R.id.explain_tv);
        Button btn_sure = (Button) mView.findViewById(R.id.ok_bt);
        Button btn_cancel = (Button) mView.findViewById(R.id.cancel_bt);
        RelativeLayout mLayout = (RelativeLayout) mView.findViewById(R.id.bottom_layout);
        titleTv.setText(getString(R.string.confirmgiveup));
        explainTv.setText(getString(R.string.giveupnotsave));
        if (LightDBHelper.getIsFather(CreateTaskActivity.this))
        {
            btn_sure.setBackgroundResource(R.drawable.fdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.fdialogbt_bg);
            titleTv.setTextColor(this.getResources().getColor(R.color.fathercolor));
        }
        else
        {
            btn_sure.setBackgroundResource(R.drawable.mdialogbt_bg);
            btn_cancel.setBackgroundResource(R.drawable.mdialogbt_bg);
            titleTv.setTextColor(this.getResources().getColor(R.color.mothercolor));
        }
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The dialog is dismissed before finish so it is not left attached to a finishing
                // activity.
                finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(mView);
        mDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only in text mode with non-empty text; a commodity task, or
        // an empty field, exits directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCommodity == null
                && null != mEditText.getText() && !mEditText.getText().toString().equals("")) {
            showSaveDialog();
            // super.onKeyDown is skipped here, so the default back handling does not run, and the
            // save dialog decides whether the screen closes.
            return false;
        }
        // Every other key, and back when there is nothing to lose, takes the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
