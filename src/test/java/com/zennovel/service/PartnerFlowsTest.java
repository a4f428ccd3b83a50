/*
 * Runs two-user flows against running backend and XMPP servers. This device is the mother, signed
 * in with PregnantService started, and the father's actions are made through the app's request
 * classes under his uid and token. Pushes reaching this device are awaited by polling local state
 * or the screen. Pushes to the father are captured by partnerInbox, which logs in as him over XMPP
 * and decodes them the way the listener does. setUp registers both users before every test, and
 * tearDown stops the service and the father's connection if a test opened them.
 */
package com.zennovel.service;

import static com.zennovel.AppTestSupport.app;
import static com.zennovel.AppTestSupport.await;
import static com.zennovel.AppTestSupport.follow;
import static com.zennovel.AppTestSupport.register;
import static com.zennovel.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovel.AppTestSupport;
import com.zennovel.R;
import com.zennovel.activity.CommentActivity;
import com.zennovel.activity.CreateTaskActivity;
import com.zennovel.activity.PairActivity;
import com.zennovel.activity.PregnantActivity;
import com.zennovel.activity.ReceivePairActivity;
import com.zennovel.appinterface.AcceptPair;
import com.zennovel.appinterface.AddComment;
import com.zennovel.appinterface.CancelPair;
import com.zennovel.appinterface.DeleteTask;
import com.zennovel.appinterface.Expedite;
import com.zennovel.appinterface.GetComments;
import com.zennovel.appinterface.GetTaskList;
import com.zennovel.appinterface.GetUser;
import com.zennovel.appinterface.Pairing;
import com.zennovel.appinterface.UpdateTask2;
import com.zennovel.data.Task;
import com.zennovel.data.User;
import com.zennovel.data.XMPPUserInfo;
import com.zennovel.db.LightDBHelper;
import com.zennovel.dto.UserDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.Base64;
import com.zennovel.util.FileHelper;
import com.zennovel.util.TaskHelper;
import com.zennovel.util.UserHelper;
import com.zennovel.util.ZipUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Flows between two users through the backend replacement and prosody (bash stubs/start). The
 * mother is this device, running PregnantService; the father's device is played by the app's
 * own request classes and, for the pushes he gets, an XMPP login of his.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerFlowsTest {

	private User me;
	private User partner;
	/**
	 * Null until a test starts the service; tearDown destroys it only if it was set.
	 */
	private ServiceController<PregnantService> service;
	/**
	 * Null unless partnerInbox ran; tearDown disconnects it only if it was set.
	 */
	private XMPPConnection partnerDevice;

	@Before
	public void setUp() {
		// signIn returns the user it signs in, which is kept as me.
		me = signIn(register("mama", (byte) 2));
		partner = register("papa", (byte) 1);
	}

	@After
	public void tearDown() {
		if (service != null) service.destroy();
		if (partnerDevice != null) partnerDevice.disconnect();
	}

	/** The pushes the partner's device gets from now on, decoded as MessageListener does. */
	private List<MyMessage> partnerInbox() throws Exception {
		XMPPUserInfo x = partner.getXmppUserInfo();
		// Port 5222 is the standard XMPP client port; the host comes from the partner's XMPP info.
		partnerDevice = new XMPPConnection(new ConnectionConfiguration(x.getXmppHost(), 5222));
		partnerDevice.connect();
		// Logs in with the JID built from the username and domain, plus his resource.
		partnerDevice.login(x.getXmppUsername() + "@" + x.getXmppDomain(), x.getXmppPassword(), x.getXmppResource());
		// Copy-on-write, because Smack adds from its own thread while the test thread scans the
		// list in await and find.
		List<MyMessage> inbox = new CopyOnWriteArrayList<MyMessage>();
		// Each chat body is Base64-decoded, decompressed and parsed into a MyMessage; a failure is
		// rethrown unchecked on Smack's thread.
		partnerDevice.addPacketListener(p -> {
			try {
				inbox.add(GsonFactory.getGsonInstance().fromJson(
						ZipUtil.uncompress(Base64.decode(((Message) p).getBody())), MyMessage.class));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, new MessageFilter());
		// Only pushes sent after this call are caught, so tests call it before the action they
		// check.
		return inbox;
	}

	/** Paired as PairActivity asks and the partner accepts; push 4 tells this device. */
	private void pair() throws Exception {
		service = AppTestSupport.startService();
		// The pair request must return code 0; his acceptance then triggers the push that moves
		// status here to 3, waited on for up to ten seconds.
		assertEquals("0", new Pairing(me.getUid(), me.getToken(), partner.getUid()).connect().getCode());
		assertNotNull(new AcceptPair(partner.getUid(), partner.getToken(), me.getUid()).connect());
		await(() -> LightDBHelper.getPairStauts(app()) == 3, 10000);
	}

	private static Task task(String subject) {
		// A random taskId makes each task new on the server.
		return new Task(UUID.randomUUID().toString(), subject, (byte) 0, (byte) 0, "2026-01-05 08:00:00",
				null, null, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
	}

	/** The task as the user's other device sends it after making or editing it. */
	private static Task saves(User who, Task task) {
		// UpdateTask2 returns 0 on success; the same call sends both new and edited tasks, matched
		// by taskId.
		assertEquals(0, (int) new UpdateTask2(app(), who.getUid(), who.getToken(),
				GsonFactory.getGsonInstance().toJson(task)).connect());
		return task;
	}

	private static MyMessage find(List<MyMessage> pushes, int type) {
		// Returns the first push of that type, or null if none has arrived yet.
		for (MyMessage m : pushes) if (m.getMessageType() == type) return m;
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(Activity main) {
		ListView list = main.findViewById(R.id.tasklistview);
		// Passing a null convertView builds a fresh view for position 0 from the adapter's current
		// data.
		return list.getAdapter().getView(0, null, list);
	}

	private static int rows(Activity main) {
		return ((ListView) main.findViewById(R.id.tasklistview)).getAdapter().getCount();
	}

	private UserDTO partnerOnServer() {
		// Asks the server for the partner by email and parses the result, giving his fid as the
		// server holds it.
		return GsonFactory.getGsonInstance().fromJson(new GetUser(partner.getEmail()).connect().getResult(), UserDTO.class);
	}

	@Test
	public void pairRequestSentHereIsAcceptedThenCancelledByPartner() throws Exception {
		// The service starts first so pushes to this device are handled, and the inbox opens
		// before the request so the push to him is caught.
		service = AppTestSupport.startService();
		List<MyMessage> partnerPushes = partnerInbox();
		PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
		((EditText) pair.findViewById(R.id.search_et)).setText(partner.getEmail());
		// Searches by the partner's email; the await then waits for the pair panel that shows his
		// nickname.
		pair.findViewById(R.id.suresearch_bt).performClick();
		await(() -> pair.findViewById(R.id.pairlayout).getVisibility() == View.VISIBLE, 5000);
		assertEquals("papa", text(pair.getWindow().getDecorView(), R.id.username_tv));
		pair.findViewById(R.id.surepair_bt).performClick();
		// Sending the request finishes PairActivity and leaves pair status 1 locally.
		await(pair::isFinishing, 5000);
		assertEquals(1, LightDBHelper.getPairStauts(app()));
		await(() -> find(partnerPushes, 2) != null, 5000);
		// The request push to him carries this user's email in its object content, read here as a
		// Map.
		assertEquals(me.getEmail(), ((Map<?, ?>) find(partnerPushes, 2).getContentObject()).get("email"));

		// He accepts directly on the server; the fid he gets back is what this device must end up
		// holding.
		UserDTO accepted = new AcceptPair(partner.getUid(), partner.getToken(), me.getUid()).connect();
		await(() -> app().getCurrentUser().getFid() == accepted.getFid(), 5000); // the push's last change
		assertEquals(3, LightDBHelper.getPairStauts(app()));
		assertEquals(partner.getUid(), UserHelper.getPairedUser(app()).getUid());

		// His cancel reaches this device as a push that resets the status and removes the paired
		// user.
		assertNotNull(new CancelPair(partner.getUid(), partner.getToken(), me.getUid()).connect());
		await(() -> LightDBHelper.getPairStauts(app()) == 0, 5000);
		assertNull(UserHelper.getPairedUser(app()));
	}

	@Test
	public void pairRequestFromPartnerIsAcceptedThenCancelledHere() throws Exception {
		service = AppTestSupport.startService();
		// Here he sends the request, and its push starts ReceivePairActivity on this device.
		assertEquals("0", new Pairing(partner.getUid(), partner.getToken(), me.getUid()).connect().getCode());
		// A one-slot array lets the await lambda keep the Intent it found, since a captured local
		// cannot be reassigned.
		Intent[] opened = new Intent[1];
		await(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000);
		// The activity is built from that Intent so it receives the sender's extras.
		ReceivePairActivity receive = Robolectric.buildActivity(ReceivePairActivity.class, opened[0]).setup().get();
		assertEquals(partner.getEmail(), text(receive.getWindow().getDecorView(), R.id.mail_tv));
		receive.findViewById(R.id.surepair_bt).performClick();
		await(receive::isFinishing, 5000);
		assertEquals(3, LightDBHelper.getPairStauts(app()));
		// Accepting here stores the same fid that the server holds for the partner.
		assertEquals(partnerOnServer().getFid(), (long) app().getCurrentUser().getFid());

		PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
		// Once paired, PairActivity opens showing the partner's email.
		assertEquals(partner.getEmail(), text(pair.getWindow().getDecorView(), R.id.pairedmail_tv));
		pair.findViewById(R.id.cancelpair_bt).performClick();
		await(pair::isFinishing, 5000);
		assertEquals(0, LightDBHelper.getPairStauts(app()));
		// Cancelling here clears the fid on the server too, checked through the partner's record.
		assertEquals(0, partnerOnServer().getFid());
	}

	@Test
	public void serviceFetchesTheTaskListSavedFromAnotherDevice() throws Exception {
		// The task is saved to the server before the service starts, so only the service's fetch
		// can bring it to the screen.
		saves(me, task("Buy vitamins"));
		PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
		service = AppTestSupport.startService();
		await(() -> rows(main) == 1, 5000);
		assertEquals("Buy vitamins", text(row(main), R.id.subject_tv));
	}

	@Test
	public void tasksMadeOnEitherDeviceReachTheOther() throws Exception {
		PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
		pair();
		Task his = saves(partner, task("Buy vitamins"));
		await(() -> main.findViewById(R.id.newtasklayout).getVisibility() == View.VISIBLE, 5000); // after the list
		// The new-task banner shows the count 1 placed before the newtaskcount string.
		assertEquals("1" + main.getString(R.string.newtaskcount), text(main.getWindow().getDecorView(), R.id.updatecount_tv));
		assertEquals("Buy vitamins", text(row(main), R.id.subject_tv));
		his.setSubject("Buy iron");
		saves(partner, his);
		// His edit replaces the subject in this device's row.
		await(() -> "Buy iron".equals(text(row(main), R.id.subject_tv)), 5000);
		his.setStatus((byte) 1);
		his.setFinishTime("2026-01-06 09:00:00");
		saves(partner, his);
		// Status 1 with a finish time takes the task off this list.
		await(() -> rows(main) == 0, 5000);

		main.findViewById(R.id.createtask_iv).performClick();
		CreateTaskActivity create = follow(main, CreateTaskActivity.class);
		((EditText) create.findViewById(R.id.details_et)).setText("Book the scan");
		// A task made here must reach him, so his server list grows to two: his finished task and
		// this new one.
		create.findViewById(R.id.finish_bt).performClick();
		await(() -> new GetTaskList(partner.getUid(), partner.getToken()).connect().size() == 2, 5000);
	}

	@Test
	public void taskDeletedByPartnerLeavesList() throws Exception {
		PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
		pair();
		String taskId = saves(partner, task("Buy vitamins")).getTaskId();
		await(() -> rows(main) == 1, 5000);
		// DeleteTask returns 0; its push removes both the row and the stored task here.
		assertEquals(0, (int) new DeleteTask(app(), partner.getUid(), partner.getToken(), taskId).connect());
		await(() -> rows(main) == 0, 5000);
		assertNull(TaskHelper.getTaskByTaskId(app(), taskId));
	}

	@Test
	public void expediteMarksTheTaskOnTheOtherDevice() throws Exception {
		PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
		pair();
		String taskId = saves(partner, task("Buy vitamins")).getTaskId();
		await(() -> rows(main) == 1, 5000);
		assertEquals(0, (int) new Expedite(app(), partner.getUid(), partner.getToken(), taskId).connect());
		// An expedited task's subject turns mothercolor.
		await(() -> ((TextView) row(main).findViewById(R.id.subject_tv)).getCurrentTextColor()
				== main.getResources().getColor(R.color.mothercolor), 5000);

		// Opened after his expedite, so only this device's own expedite is caught.
		List<MyMessage> partnerPushes = partnerInbox();
		row(main).findViewById(R.id.msupervision_layout).performClick();
		await(() -> find(partnerPushes, 9) != null, 5000);
		// An expedite push's content is the bare taskId string.
		assertEquals(taskId, find(partnerPushes, 9).getContentObject());
	}

	@Test
	public void partnersCommentShowsInHisRowAndMineReachesHim() throws Exception {
		PregnantActivity main = Robolectric.buildActivity(PregnantActivity.class).setup().get();
		pair();
		String taskId = saves(partner, task("Buy vitamins")).getTaskId();
		await(() -> rows(main) == 1, 5000);
		// He comments directly on the server under a random comment id.
		assertEquals(0, (int) new AddComment(partner.getUid(), partner.getToken(), taskId, "papa",
				UUID.randomUUID().toString(), "Bought them?").connect());

		// The row's comment area opens CommentActivity for this task.
		row(main).findViewById(R.id.mcomment_layout).performClick();
		CommentActivity comments = follow(main, CommentActivity.class);
		ListView list = comments.findViewById(R.id.commentlistview);
		await(() -> list.getAdapter().getCount() == 2, 5000); // the task header and his comment
		// Position 1 is his comment, drawn in the other-person layout.
		View his = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, his.findViewById(R.id.other_layout).getVisibility());
		assertEquals(View.GONE, his.findViewById(R.id.me_layout).getVisibility());
		assertEquals("Bought them?", text(his, R.id.othercomment_tv));

		((EditText) comments.findViewById(R.id.reply_et)).setText("Not yet");
		comments.findViewById(R.id.reply_bt).performClick();
		// The reply goes to the server and comes second, after his comment.
		await(() -> new GetComments(taskId).connect().size() == 2, 5000);
		assertEquals("Not yet", new GetComments(taskId).connect().get(1).getCommentText());
	}

	@Test
	public void commentScreenOpenedWithoutATaskFetchesNothing() throws Exception {
		AppTestSupport.online();
		// Built with no Intent extras, so the screen has no task to load.
		Robolectric.buildActivity(CommentActivity.class).setup();
		AppTestSupport.idle(1000);
		// Counts files whose names start with crash- in the log directory and expects none.
		assertEquals(0, new File(FileHelper.getLogPath()).listFiles((dir, name) -> name.startsWith("crash-")).length);
	}
}
