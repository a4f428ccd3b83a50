/*
 * Feeds MessageListener one push of each message type and checks the local state, started
 * activity, notification and alarm each one leaves. Each body is gzipped, Base64 JSON delivered
 * from a plain thread. The single test runs the types in an order that builds on itself: the pair
 * request and its acceptance come first, then one task with id t1 is created, updated, expedited
 * and deleted. The due date changes next and the pair is cancelled last. assertNotified looks for
 * a notice whose text is a string resource with given text before and after it, and the final
 * idles check that the notices expire.
 */
package com.zennovel.service;

import static com.zennovel.AppTestSupport.app;
import static com.zennovel.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.activity.ReceivePairActivity;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.db.LightDBHelper;
import com.zennovel.util.CommodityHelper;
import com.zennovel.util.DateHelper;
import com.zennovel.util.TaskHelper;
import com.zennovel.util.UserHelper;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each push type, encoded as api.md 6.2 says, handed to MessageListener as Smack hands it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListenerTest {

	/**
	 * Created in the test after sign-in; push reads it from its worker thread.
	 */
	private MessageListener listener;

	private void push(int type, String content) throws Exception {
		// A random messageId makes every push distinct; content is spliced in raw, so it must
		// already be valid JSON, either an object or a quoted string.
		String json = "{\"messageId\":\"" + UUID.randomUUID() + "\",\"messageType\":" + type
				+ ",\"contentObject\":" + content + "}";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(json.getBytes("UTF-8"));
		// Closing the gzip stream writes its trailer; without it the body would not decompress
		// completely.
		gzip.close();
		Message message = new Message("u1@localhost/android", Message.Type.chat);
		message.setBody(java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()));
		// Smack calls listeners on a thread of its own, which has no looper
		Thread smack = new Thread(() -> listener.processPacket(message));
		smack.start();
		// Joining makes the listener's work finish before the caller asserts.
		smack.join();
	}

	private static NotificationManager notices() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void assertNotified(int text, String before, String after) {
		// Example: for agreeyourpair with before set to papa and after empty, the expected text is
		// papa followed by that string.
		String expected = before + app().getString(text) + after;
		for (Notification n : shadowOf(notices()).getAllNotifications()) {
			// String.valueOf turns a missing text into the string null instead of throwing, so
			// such notices simply fail to match.
			if (expected.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return;
		}
		throw new AssertionError("no notice " + expected);
	}

	private static String task(String subject, String noticeTime) {
		// A fixed taskId t1 lets the later pushes update, expedite and delete the same row; only
		// the subject and notice time vary.
		return "{\"taskId\":\"t1\",\"subject\":\"" + subject + "\",\"recurrenceType\":0,\"noticeFor\":0,"
				+ "\"postTime\":\"2026-01-05 08:00:00\",\"noticeTime\":\"" + noticeTime + "\",\"status\":0,"
				+ "\"finishBy\":0,\"taskType\":1,\"isNoticeTimeSet\":1}";
	}

	@Test
	public void eachPushTypeTakesEffect() throws Exception {
		AppTestSupport.signIn(AppTestSupport.register("mama", (byte) 2));
		listener = new MessageListener(app());
		// Smack hands the listener only what the service's filter takes: no presence
		assertFalse(new MessageFilter().accept(new Presence(Presence.Type.available)));
		// The partner JSON is left open so each push appends the fid and closing brace: 0 while
		// unpaired, 601 once paired.
		String papa = "{\"uid\":20001,\"nickname\":\"papa\",\"email\":\"papa@example.com\",\"sex\":1,\"fid\":";

		push(2, papa + "0}");
		// Type 2, a pair request, sets pair status 1 and opens ReceivePairActivity with the sender
		// as the user extra.
		assertEquals(1, LightDBHelper.getPairStauts(app()));
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ReceivePairActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("papa", ((User) opened.getParcelableExtra("user")).getNickname());

		push(4, papa + "601}");
		// Type 4 sets status 3, stores the sender as the paired user, puts the fid on the current
		// user and notifies.
		assertEquals(3, LightDBHelper.getPairStauts(app()));
		assertEquals(20001, UserHelper.getPairedUser(app()).getUid());
		assertEquals(601, (long) app().getCurrentUser().getFid());
		assertNotified(R.string.agreeyourpair, "papa", "");

		push(3, "{\"commodityId\":9001,\"name\":\"Crib\",\"price\":99.0,\"commodityWeekDTOList\":[{\"week\":39}]}");
		// Type 3 stores the commodity under its id.
		assertEquals("Crib", CommodityHelper.getCommodityById(app(), 9001).getName());

		// 86400000 ms is one day, so the notice time lies in the future and a reminder is armed.
		String tomorrow = DateHelper.getTextByDate(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd HH:mm:ss");
		push(6, task("Vitamins", tomorrow));
		Task stored = TaskHelper.getTaskByTaskId(app(), "t1");
		// Type 6 stores the task marked as read and notifies with the partner's name and the
		// subject.
		assertEquals(1, (byte) stored.getIsRead());
		assertNotified(R.string.havecreatetask, "papa", "Vitamins");
		// the reminder is armed under the stored row's id, as cancelClock looks it up
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(stored.getId(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getRequestCode());

		push(7, task("Iron", tomorrow));
		// Type 7 replaces the stored task that has the same taskId.
		assertEquals("Iron", TaskHelper.getTaskByTaskId(app(), "t1").getSubject());
		assertNotified(R.string.haveupdatetask, "papa", "Iron");

		push(9, "\"t1\"");
		// Type 9 carries only the task id and flags the task expedited; its notice has no text
		// around the string.
		assertEquals(1, (byte) TaskHelper.getTaskByTaskId(app(), "t1").getIsExpedite());
		assertNotified(R.string.expeditreceiver, "", "");

		push(8, "\"t1\"");
		// Type 8 removes the row, counts the delete in LightDBHelper and cancels its alarm.
		assertNull(TaskHelper.getTaskByTaskId(app(), "t1"));
		assertEquals(1, LightDBHelper.getDeleteCount(app()));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertNotified(R.string.havedeletetask, "papa", "Iron");

		push(10, "{\"uid\":20001,\"perinatal\":\"2027-01-15\"}");
		// Type 10 updates the due date both in memory and in the stored self user.
		assertEquals("2027-01-15", app().getCurrentUser().getPerinatal());
		assertEquals("2027-01-15", UserHelper.getSelfUser(app()).getPerinatal());

		// Advancing one second first means the expedite notice's removal falls due just after the
		// cancel notice shows.
		idle(1000);
		push(5, papa + "0}");
		// Type 5 resets the pair status to 0 and clears the paired user.
		assertEquals(0, LightDBHelper.getPairStauts(app()));
		assertNull(UserHelper.getPairedUser(app()));
		assertNotified(R.string.cancelyourpair, "papa", "");
		// the expedite notice's cancel, due now, leaves this later one under the same id
		idle(1500);
		assertNotified(R.string.cancelyourpair, "papa", "");

		// each notice goes away about two seconds after it shows
		idle(3000);
		assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());
	}
}
