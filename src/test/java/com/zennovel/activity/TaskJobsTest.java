/*
 * Task jobs for a newly registered and signed-in mother against the backend replacement. saved
 * puts a task both in local storage and on the backend; the tests then drive the task tab and the
 * create, update and ring screens. Outcomes are checked three ways: stored reads local storage,
 * onServer reads the backend list, and alarm finds the AlarmManager entry by the taskId extra.
 * Times are offsets from now in milliseconds, written at second precision and parsed back with
 * time() before being compared.
 */
package com.zennovel.activity;

import static com.zennovel.AppTestSupport.app;
import static com.zennovel.AppTestSupport.idle;
import static com.zennovel.AppTestSupport.next;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.appinterface.GetTaskList;
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.TaskDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.service.PregnantService;
import com.zennovel.util.DateHelper;
import com.zennovel.util.TaskHelper;
import com.zennovel.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task tab and its reminders for a signed-in mother, against stubs/. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * DAY is 86,400,000 ms.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    private User user;
    private PregnantActivity main;

    @Before
    public void signIn() {
        // A new account for each test keeps backend task lists separate; emptySubjectIsRefused
        // relies on its list starting empty.
        user = AppTestSupport.signIn(AppTestSupport.register("mum", (byte) 2));
    }

    private static String at(long fromNow) {
        // Milliseconds are dropped here, so comparisons must go through time(), never through the
        // raw offsets.
        return DateHelper.getTextByDate(new Date(System.currentTimeMillis() + fromNow), "yyyy-MM-dd HH:mm:ss");
    }

    /** A task for the given parent, on this device and on the backend, as the create screen leaves it. */
    private Task saved(String subject, long posted, long notice, int repeat, int noticeFor, String finishTime) {
        // A finish time marks the task finished (flag 1); null leaves it unfinished (flag 0).
        Task task = new Task(UUID.randomUUID().toString(), subject, (byte) repeat, (byte) noticeFor, at(posted),
                at(notice), finishTime, (byte) (finishTime == null ? 0 : 1), (byte) 0, (byte) 1, (byte) 1);
        TaskHelper.addTask(app(), task);
        // The task is uploaded as JSON through UpdateTask2; the reply is not checked.
        new UpdateTask2(app(), user.getUid(), user.getToken(), GsonFactory.getGsonInstance().toJson(task)).connect();
        // The task is read back from storage, so tests work with what was actually stored.
        return TaskHelper.getTaskByTaskId(app(), task.getTaskId());
    }

    private Task saved(String subject, long notice, int repeat) {
        // Defaults: posted an hour ago, reminder for parent 2, the mother (1 is the father, as
        // createdTaskIsStoredArmedAndUploaded shows), not finished.
        return saved(subject, -HOUR, notice, repeat, 2, null);
    }

    private Task stored(Task task) {
        return TaskHelper.getTaskByTaskId(app(), task.getTaskId());
    }

    private void openTaskTab() {
        main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
    }

    private ListView list() {
        return main.findViewById(R.id.tasklistview);
    }

    private String text(int row, int id) {
        // Each row view is built afresh from the adapter, so reading it does not depend on the
        // list's layout.
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
    }

    private List<String> subjects() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) rows.add(text(i, R.id.subject_tv));
        return rows;
    }

    /** Taps a row of the list and opens the screen it starts. */
    private <T extends Activity> T openRow(int row, Class<T> screen) {
        // The row's position is passed as both position and id.
        list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
        return Robolectric.buildActivity(screen, next(main)).setup().get();
    }

    private TaskDTO onServer(Task task) {
        // Each call downloads the whole backend list; null means the task is not there.
        for (TaskDTO dto : new GetTaskList(user.getUid(), user.getToken()).connect())
            if (dto.getTaskId().equals(task.getTaskId())) return dto;
        return null;
    }

    /** The task's pending reminder in AlarmManager, or null. */
    private ScheduledAlarm alarm(Task task) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (task.getTaskId().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("taskId"))) return alarm;
        return null;
    }

    private static long time(String text) {
        // The inverse of at(): parses the same pattern back to epoch milliseconds.
        return DateHelper.getDateByPattern(text, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    @Test
    public void listHasUnfinishedAndFinishedPagesAndSortsByReminder() {
        // Posted 2 h ago with the reminder in 1 day, against the next task posted 1 h ago with the
        // reminder in 2 days. The default order shows the last posted first; sorting shows the
        // earliest reminder first, and here the two orders are opposite.
        saved("posted first, rings first", -2 * HOUR, DAY, 0, 2, null);
        saved("posted last, rings last", -HOUR, 2 * DAY, 0, 2, null);
        // Finished an hour ago, so it appears only on the finished page.
        saved("done", -3 * HOUR, -DAY, 0, 2, at(-HOUR));
        openTaskTab();
        assertEquals(asList("posted last, rings last", "posted first, rings first"), subjects());

        main.findViewById(R.id.tasksort_iv).performClick();
        assertEquals(asList("posted first, rings first", "posted last, rings last"), subjects());

        // the sort stays on, but the finished page lists the finished tasks
        main.findViewById(R.id.taskunfinish_tv).performClick();
        assertEquals(asList("done"), subjects());
        assertTrue(text(0, R.id.time_tv).startsWith(main.getString(R.string.finishtime)));
    }

    @Test
    public void createdTaskIsStoredArmedAndUploaded() throws Exception {
        // Status 3 is what an accepted pairing leaves, as the pairing test checks.
        LightDBHelper.setPairStatus(app(), 3);
        openTaskTab();
        main.findViewById(R.id.createtask_iv).performClick();
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, next(main)).setup().get();
        ((EditText) create.findViewById(R.id.details_et)).setText("Buy folic acid");
        create.findViewById(R.id.swtichlayout).performClick();
        create.findViewById(R.id.warnlayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1990);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        create.findViewById(R.id.repeatlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.everyday).performClick();
        create.findViewById(R.id.noticewho_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noticeother).performClick();

        create.findViewById(R.id.finish_bt).performClick();
        // idle gives the background upload time to finish before the backend is queried.
        idle(1000);

        assertTrue(create.isFinishing());
        assertEquals(asList("Buy folic acid"), subjects());
        Task task = (Task) list().getItemAtPosition(0);
        assertTrue(task.getNoticeTime().startsWith(year + "-"));
        // "everyday" stores recurrence 1 and "everyweek" stores 2, as editedTaskIsSavedAndUploaded
        // checks.
        assertEquals(1, (int) task.getRecurrenceType());
        assertEquals(1, (int) task.getNoticeFor()); // the other parent: the father
        // The alarm fires exactly at the parsed notice time, to the millisecond.
        assertEquals(time(task.getNoticeTime()), alarm(task).triggerAtTime);
        TaskDTO uploaded = onServer(task);
        assertEquals("Buy folic acid", uploaded.getSubject());
        assertEquals(task.getNoticeTime(), uploaded.getNoticeTime());
    }

    @Test
    public void emptySubjectIsRefused() throws Exception {
        openTaskTab();
        main.findViewById(R.id.createtask_iv).performClick();
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, next(main)).setup().get();
        ((EditText) create.findViewById(R.id.details_et)).setText(" \n ");
        create.findViewById(R.id.finish_bt).performClick();
        idle(500);

        assertFalse(create.isFinishing());
        // The toast uses a custom view, so its text is read from its textview.
        assertEquals(create.getString(R.string.cannotnull),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview)).getText().toString());
        assertEquals(0, list().getAdapter().getCount());
        // An empty backend list shows that nothing was uploaded.
        assertTrue(new GetTaskList(user.getUid(), user.getToken()).connect().isEmpty());
    }

    @Test
    public void editedTaskIsSavedAndUploaded() throws Exception {
        Task task = saved("Buy folic acid", DAY, 0);
        openTaskTab();
        UpdateTaskActivity update = openRow(0, UpdateTaskActivity.class);
        ((EditText) update.findViewById(R.id.details_et)).setText("Buy vitamin D");
        update.findViewById(R.id.repeatlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.everyweek).performClick();
        update.findViewById(R.id.finish_bt).performClick();
        idle(1000);

        assertTrue(update.isFinishing());
        assertEquals(asList("Buy vitamin D"), subjects());
        assertEquals(2, (int) stored(task).getRecurrenceType());
        assertEquals("Buy vitamin D", onServer(task).getSubject());
        assertEquals(2, (int) onServer(task).getRecurrenceType());
    }

    @Test
    public void reminderSwitchedOffIsDisarmed() throws Exception {
        Task task = saved("Buy folic acid", DAY, 0);
        openTaskTab();
        UpdateTaskActivity update = openRow(0, UpdateTaskActivity.class);
        update.findViewById(R.id.swtichlayout).performClick();
        // No idle follows, so disarming must happen during the click itself.
        update.findViewById(R.id.finish_bt).performClick();

        assertEquals(0, (int) stored(task).getIsNoticeTimeSet());
        assertNull(alarm(task));
    }

    @Test
    public void finishedOnceTaskIsDoneAndRepeatingOneMovesOn() throws Exception {
        // Daily: posted 2 h ago, reminder in 1 h. Once: posted 1 h ago, reminder in 1 day. Newest
        // posted comes first, so row 0 is "Book the scan"; once it is finished, row 0 becomes the
        // daily task.
        Task daily = saved("Take folic acid", -2 * HOUR, HOUR, 1, 2, null);
        Task once = saved("Book the scan", -HOUR, DAY, 0, 2, null);
        openTaskTab();
        openRow(0, UpdateTaskActivity.class).findViewById(R.id.finishtask_bt).performClick();
        idle(500);
        openRow(0, UpdateTaskActivity.class).findViewById(R.id.finishtask_bt).performClick();
        idle(1000);

        assertEquals(asList("Take folic acid"), subjects());
        assertEquals(1, (int) stored(once).getStatus());
        assertEquals(1, (int) onServer(once).getStatus());
        assertNull(alarm(once));
        // The daily reminder was due in 1 h; finishing it moves it one day on, to 25 h from now.
        long next = time(daily.getNoticeTime()) + DAY;
        assertEquals(next, time(stored(daily).getNoticeTime()));
        assertEquals(next, alarm(daily).triggerAtTime);
        assertEquals(stored(daily).getNoticeTime(), onServer(daily).getNoticeTime());
    }

    @Test
    public void deletedTaskIsGoneHereAndOnTheBackend() throws Exception {
        Task task = saved("Buy folic acid", DAY, 0);
        openTaskTab();
        UpdateTaskActivity update = openRow(0, UpdateTaskActivity.class);
        update.findViewById(R.id.deletetask_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
        idle(1000);

        assertTrue(update.isFinishing());
        assertEquals(0, list().getAdapter().getCount());
        assertNull(stored(task));
        assertNull(alarm(task));
        assertNull(onServer(task));
    }

    @Test
    public void openingTheTabRearmsReminders() {
        Task future = saved("future", DAY, 0);
        // Reminder 25 h ago: one day later is still 1 h in the past, so it must move two days, to
        // 23 h ahead.
        Task overdueDaily = saved("overdue daily", -25 * HOUR, 1);
        Task overdueOnce = saved("overdue once", -25 * HOUR, 0);
        openTaskTab();

        assertEquals(time(future.getNoticeTime()), alarm(future).triggerAtTime);
        long next = time(overdueDaily.getNoticeTime()) + 2 * DAY;
        assertEquals(next, time(stored(overdueDaily).getNoticeTime()));
        assertEquals(next, alarm(overdueDaily).triggerAtTime);
        // An overdue task that does not repeat gets no alarm.
        assertNull(alarm(overdueOnce));
    }

    /** Opens the task tab and runs the service it starts, which listens for the reminders. */
    private void openTaskTabWithService() throws Exception {
        openTaskTab();
        AppTestSupport.online();
        // The service is built from the intent the main screen started.
        Robolectric.buildService(PregnantService.class, shadowOf(main).getNextStartedService()).create();
        // 2 s lets the service set up and run its first work before a reminder is sent.
        idle(2000);
    }

    /** Lets the reminder's time come: AlarmManager sends its broadcast. */
    private Intent ring(Task task) throws Exception {
        // Sending the PendingIntent directly stands for the alarm firing, without moving any
        // clock.
        alarm(task).operation.send();
        idle(1000);
        // The ring screen is started through the application context, so it is read from the
        // application's shadow.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void reminderRingsAndIsFinishedThere() throws Exception {
        Task task = saved("Take folic acid", HOUR, 0);
        openTaskTabWithService();
        RingActivity ring = Robolectric.buildActivity(RingActivity.class, ring(task)).setup().get();
        assertEquals("Take folic acid", ((TextView) ring.findViewById(R.id.tasksubject_tv)).getText().toString());

        ring.findViewById(R.id.finish_bt).performClick();
        idle(1000);

        // Finishing from the ring screen returns to the main screen.
        assertEquals(PregnantActivity.class.getName(), next(ring).getComponent().getClassName());
        assertEquals(1, (int) stored(task).getStatus());
        assertEquals(1, (int) onServer(task).getStatus());
    }

    @Test
    public void reminderForTheOtherParentOnlyMovesOn() throws Exception {
        // Reminder for parent 1, the father, set for 1 h from now on a mother's device: no ring
        // screen opens, and the daily reminder moves to 25 h ahead.
        Task task = saved("Buy flowers", -DAY, HOUR, 1, 1, null);
        openTaskTabWithService();

        assertNull(ring(task));
        assertEquals(time(task.getNoticeTime()) + DAY, time(stored(task).getNoticeTime()));
        assertEquals(time(task.getNoticeTime()) + DAY, alarm(task).triggerAtTime);
    }

    @Test
    public void reminderScreenWithNoQueuedAlarmStillFinishesOrLeaves() throws Exception {
        Task task = saved("Take folic acid", HOUR, 0);
        // The ring screen is built straight from a task extra, with no alarm having fired.
        Intent intent = new Intent(app(), RingActivity.class).putExtra("task", task);
        Robolectric.buildActivity(RingActivity.class, intent).setup().get().findViewById(R.id.finish_bt).performClick();
        assertEquals(1, (int) stored(task).getStatus());

        // A second instance is built from the same intent to check that back still closes the
        // screen.
        RingActivity ring = Robolectric.buildActivity(RingActivity.class, intent).setup().get();
        ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ring.isFinishing());
    }
}
