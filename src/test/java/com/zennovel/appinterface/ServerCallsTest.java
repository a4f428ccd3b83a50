/*
 * Runs the request classes against the test backend and pins the answers the app's branches depend
 * on: -1006 for a wrong password, -1012 for updating a deleted task, how the request-failed table
 * changes when a timer-run request succeeds or is refused, and that a query carrying the token is
 * not logged. Each test registers its own account, so tests share no server state.
 */
package com.zennovel.appinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennovel.data.RequestFailed;
import com.zennovel.data.Task;
import com.zennovel.db.RequestFailedDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.dto.ResultDTO;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server answers the callers' branches rest on. Needs the backend replacement (bash stubs/start).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance per test, so every test registers a fresh address.
	 */
	private final String email = UUID.randomUUID() + "@test.example";
	private final Task task = new Task(UUID.randomUUID().toString(), "t", (byte) 0, (byte) 0,
			"2024-01-01 08:00:00", "2024-01-02 08:00:00", null, (byte) 0, (byte) 0, (byte) 1, (byte) 1);
	/**
	 * Built once from the same Task, so every request in a test sends identical JSON for one task
	 * id.
	 */
	private final String taskJson = GsonFactory.getGsonInstance().toJson(task);

	private UserDTO register() {
		ResultDTO r = new RegistUser(email, "secret", "n").connect();
		// The code comes back as a string; "0" means registration worked and the result holds the
		// user as JSON.
		assertEquals("0", r.getCode());
		return GsonFactory.getGsonInstance().fromJson(r.getResult(), UserDTO.class);
	}

	/**
	 * Type 2 with this task's id is the row a failed UpdateTask2 leaves, as
	 * failedUpdateIsClearedByTimerSuccess shows.
	 */
	private RequestFailed failRecord() {
		RequestFailedDBHelper db = new RequestFailedDBHelper(context, TableConstants.TABLE_REQUESTFAILED);
		try {
			return db.getByFailedTypeAndDataId(2, task.getTaskId());
		} finally {
			db.closeDB();
		}
	}

	@Test
	public void wrongPasswordGives1006() {
		register();
		assertEquals("-1006", new Login(email, "wrong").connect().getCode());
	}

	@Test
	public void updateOfDeletedTaskGives1012() {
		UserDTO u = register();
		assertEquals(0, (int) new UpdateTask2(context, u.getUid(), u.getToken(), taskJson).connect());
		assertEquals(0, (int) new DeleteTask(context, u.getUid(), u.getToken(), task.getTaskId()).connect());
		// The same JSON sent after the delete is refused with -1012 instead of recreating the
		// task.
		assertEquals(-1012, (int) new UpdateTask2(context, u.getUid(), u.getToken(), taskJson).connect());
	}

	@Test
	public void failedUpdateIsClearedByTimerSuccess() {
		UserDTO u = register();
		UpdateTask2 failing = new UpdateTask2(context, u.getUid(), u.getToken(), taskJson);
		failing.url = "http://127.0.0.1:1/"; // nothing listens there, so the request throws
		assertEquals(-1, (int) failing.connect());
		assertNotNull(failRecord());

		UpdateTask2 retry = new UpdateTask2(context, u.getUid(), u.getToken(), taskJson);
		// Marked as a timer resend; its success removes the row the earlier failure left, which a
		// plain request is not shown to do.
		retry.setInTimer(true);
		assertEquals(0, (int) retry.connect());
		assertNull(failRecord());
	}

	@Test
	public void deleteRefusedInTheTimerStaysToBeSentAgain() {
		UserDTO u = register();
		DeleteTask failing = new DeleteTask(context, u.getUid(), u.getToken(), task.getTaskId());
		failing.url = "http://127.0.0.1:1/";
		assertEquals(-1, (int) failing.connect());

		// A wrong token makes the server refuse, and connect reports -1 for that too.
		DeleteTask refused = new DeleteTask(context, u.getUid(), "not-the-token", task.getTaskId());
		refused.setInTimer(true);
		assertEquals(-1, (int) refused.connect());
		RequestFailedDBHelper db = new RequestFailedDBHelper(context, TableConstants.TABLE_REQUESTFAILED);
		// After the refused timer attempt the delete row is still listed, now with a connect count
		// of 1.
		List<RequestFailed> toSend = db.getAllFailedDelete();
		db.closeDB();
		assertEquals(task.getTaskId(), toSend.get(0).getDataId());
		assertEquals(1, toSend.get(0).getConnectCount());
	}

	@Test
	public void tokenInAQueryStaysOutOfTheLog() throws Exception {
		UserDTO u = register();
		File log = new File(FileHelper.getLogPath() + "app.log");
		log.delete(); // the sign-up's answer is logged whole
		// GetTaskList carries uid and token in the query; the non-null answer shows the call
		// completed and was logged.
		assertNotNull(new GetTaskList(u.getUid(), u.getToken()).connect());
		// Reads the whole log as UTF-8 and requires the token text to be absent.
		assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(u.getToken()));
	}
}
