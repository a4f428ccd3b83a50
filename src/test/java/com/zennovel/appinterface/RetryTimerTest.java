/*
 * Checks that a delete and an edit that fail to reach the server are recorded in the
 * request-failed table and later resent by PregnantService's timer, and that destroying the
 * service cancels that timer. The first test stores two tasks on the server, then changes both
 * locally while pointing each request at a dead address, so connect returns -1 and a failure row
 * is written. Starting the service lets its timer resend, and the test polls the server until only
 * the edited task remains. The second test reads the service's private timer and proves it can no
 * longer schedule.
 */
package com.zennovel.appinterface;

import static com.zennovel.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennovel.AppTestSupport;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.dto.TaskDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.service.PregnantService;
import com.zennovel.util.TaskHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A delete and an edit made while the server cannot be reached are kept and sent again by
 * PregnantService's timer (30 s after start, then every 3 s). Needs bash stubs/start.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTimerTest {

	private static final String UNREACHABLE = "http://127.0.0.1:1/"; // nothing listens there

	/**
	 * Signed-in user, set at the start of the first test; saved() needs its uid and token, so
	 * saved() must not run before signing in.
	 */
	private User me;

	/** Saved as CreateTaskActivity saves a task: stored here, then sent. */
	private Task saved(String subject) {
		// A random UUID keeps task ids distinct across runs against the same backend.
		Task task = new Task(UUID.randomUUID().toString(), subject, (byte) 0, (byte) 0,
				"2026-01-05 08:00:00", null, null, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
		TaskHelper.addTask(app(), task);
		// connect returns 0 on success; asserting it guarantees the task exists on the server, so
		// the later offline delete and edit have something to act on.
		assertEquals(0, (int) new UpdateTask2(app(), me.getUid(), me.getToken(), json(task.getTaskId())).connect());
		return TaskHelper.getTaskByTaskId(app(), task.getTaskId());
	}

	private static String json(String taskId) {
		// Serialises the stored row rather than a caller's object, so the JSON sent matches the
		// database, including an edit already written by TaskHelper.updateTask.
		return GsonFactory.getGsonInstance().toJson(TaskHelper.getTaskByTaskId(app(), taskId));
	}

	/**
	 * True when a failure row exists for this type and task id; closing in finally releases the
	 * helper even if the lookup throws.
	 */
	private boolean failRecorded(int type, String taskId) {
		RequestFailedDBHelper db = new RequestFailedDBHelper(app(), TableConstants.TABLE_REQUESTFAILED);
		try {
			return db.getByFailedTypeAndDataId(type, taskId) != null;
		} finally {
			db.closeDB();
		}
	}

	@Test
	public void deleteAndEditMadeOfflineAreSentByTheServiceTimer() throws Exception {
		me = AppTestSupport.signIn(AppTestSupport.register("mama", (byte) 2));
		LightDBHelper.setIsGetTaskList(app(), true); // as the role screen leaves it after signing up
		Task gone = saved("Old list");
		Task edited = saved("Buy cot");

		// The local delete comes before the request, as the app does it, so the task is already
		// marked deleted when sending fails.
		TaskHelper.deleteTask(app(), gone);
		DeleteTask delete = new DeleteTask(app(), me.getUid(), me.getToken(), gone.getTaskId());
		// The url field is replaced after construction so the request cannot connect and connect
		// reports -1.
		delete.url = UNREACHABLE;
		assertEquals(-1, (int) delete.connect());
		edited.setSubject("Buy crib");
		TaskHelper.updateTask(app(), edited);
		UpdateTask2 update = new UpdateTask2(app(), me.getUid(), me.getToken(), json(edited.getTaskId()));
		update.url = UNREACHABLE;
		assertEquals(-1, (int) update.connect());
		// Type 1 is looked up for the delete and type 2 for the edit; both rows must exist before
		// the service starts, or the timer has nothing to resend.
		assertTrue(failRecorded(1, gone.getTaskId()));
		assertTrue(failRecorded(2, edited.getTaskId()));

		ServiceController<PregnantService> service = AppTestSupport.startService();
		try {
			// 45 s covers the timer's 30 s delay plus several 3 s periods; success needs both
			// resends: "Old list" removed and the other task renamed, leaving exactly one.
			AppTestSupport.await(() -> {
				List<TaskDTO> onServer = new GetTaskList(me.getUid(), me.getToken()).connect();
				return onServer.size() == 1 && onServer.get(0).getSubject().equals("Buy crib");
			}, 45000);
		} finally {
			// Destroying in finally stops the timer even when await fails, so it cannot keep
			// sending during later tests.
			service.destroy();
		}
		// A successful resend of the edit removes its failure row.
		assertFalse(failRecorded(2, edited.getTaskId()));
		// the delete's record stays, as the mark that keeps the partner's pushes from bringing it back
		assertTrue(TaskHelper.isTaskDelete(app(), gone.getTaskId()));
	}

	@Test
	public void timerEndsWithTheService() {
		ServiceController<PregnantService> service = AppTestSupport.startService();
		// Captured before destroy, since only this reference lets the test probe the timer
		// afterwards.
		Timer timer = ReflectionHelpers.getField(service.get(), "mTimer");
		service.destroy();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail means destroy left it running.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
