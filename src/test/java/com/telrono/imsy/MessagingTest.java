/*
 * Drives the app end to end after registration. The class setup launches it, registers two other
 * users straight on the server, has the second one create a group and add the app's number to it,
 * then registers through the app's own forms and enters the SMS code. The tests run in name order
 * and share static state: the picture bytes, the second user's server id, the stored picture id
 * and whether the server was stopped. Later tests build on earlier ones: d deletes the thread that
 * c opened, l reuses the group made in g, and k stops the server, which l needs and the class
 * teardown restarts.
 */
package com.telrono.imsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AddMembersForm;
import unnamed.AppConfig;
import unnamed.AttachmentView;
import unnamed.BaseForm;
import unnamed.Command;
import unnamed.ComposeForm;
import unnamed.FormItem;
import unnamed.InviteForm;
import unnamed.NamedElement;
import unnamed.ProgressScreen;
import unnamed.PushThread;
import unnamed.TabbedForm;
import unnamed.VerifySmsForm;

/**
 * The jobs after registration, for one registered user, Alice, whose contacts Bob and Carol use Imsy too (they
 * act straight on the server). The methods run in name order and build on each other; the last
 * two run with the server down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagingTest {
	/**
	 * ALICE must equal the "+44" prefix chosen at registration followed by the local number typed,
	 * "7700900111", since the verify form sends the msisdn as prefix plus number.
	 */
	static final String ALICE = "+447700900111", BOB = "+447700900222", CAROL = "+447700900333";
	/**
	 * The id that register returns for the second user; it is passed as imsyId to post as that
	 * user.
	 */
	static String bob;
	static byte[] jpeg;
	/**
	 * Set in c from the picture message's attachId; d then checks that the file of this name is
	 * gone.
	 */
	static String pictureId;
	/**
	 * Set by k after stopping the server, so serverBack restarts it only when it was stopped.
	 */
	static boolean serverDown;

	@BeforeClass
	public static void registeredAlice() throws Exception {
		// Read relative to the working directory; the picture sends attach these bytes, and c
		// compares the stored file against them.
		jpeg = Files.readAllBytes(new File("stubs/camera.jpg").toPath());
		launch(true);
		bob = register("Bob", BOB);
		register("Carol", CAROL);
		// value pulls "groupId" out of the createGroup response; g later finds this group under
		// the user's groups and leaves it.
		String hikers = value(post("/createGroup", null, null, "imsyId", bob, "name", "Hikers"), "groupId");
		post("/addMembers", null, null, "imsyId", bob, "groupId", hikers, "member", ALICE);

		// The registration form is current here: item 0 is the name, item 1 the country choice,
		// item 2 the local number.
		BaseForm form = (BaseForm) current();
		type(form.getItem(0), "Alice");
		choose(form, 1, "United Kingdom (+44)");
		type(form.getItem(2), "7700900111");
		command(app("okRegisterCommand"));
		waitFor("the verify form", () -> current() instanceof VerifySmsForm);
		// Item 1 is the code field, because the verify form appends its instruction label first.
		type(((BaseForm) current()).getItem(1), server.codeFor(ALICE));
		command(app("verifySmsCommand"));
		waitFor("the tabs", () -> current() instanceof TabbedForm);
		settle();
	}

	@AfterClass
	public static void serverBack() throws Exception {
		// Only restarts the server when k stopped it.
		if (serverDown) {
			startServer();
		}
	}

	static TabbedForm tabs() {
		return app("allTabs");
	}

	static BaseForm form(String name) {
		return app(name);
	}

	static BaseForm inbox() {
		return app("msgThreadsList");
	}

	/**
	 * Each inbox row carries its thread as the "thread" attribute.
	 */
	static ImsyMsgThread thread(int row) {
		return (ImsyMsgThread) inbox().getItem(row).getAttribute("thread");
	}

	static boolean has(ImsyMsgThread t, String text) {
		// Matches the whole message text, not a part of it.
		for (Object m : t.messages) {
			if (text.equals(((ImsyMsg) m).msgText)) {
				return true;
			}
		}
		return false;
	}

	/** The row of form whose text holds s, or -1. */
	static int row(BaseForm form, String s) {
		// Uses contains, so "Friends" also finds a row such as "Friends (2)"; the first match
		// wins.
		for (int i = 0; i < form.size(); i++) {
			if (text(form.getItem(i)).contains(s)) {
				return i;
			}
		}
		return -1;
	}

	static int appRow(String appId) {
		BaseForm apps = form("appsForm");
		for (int i = 0; i < apps.size(); i++) {
			// Compares the appId of the "app" attribute exactly; -1 when no row carries it.
			if (appId.equals(((ImsyAppln) apps.getItem(i).getAttribute("app")).appId)) {
				return i;
			}
		}
		return -1;
	}

	static void assertAlert(String text) {
		// Alerts appear as ProgressScreen instances and may only show once a request finishes, so
		// this waits for both the type and the text.
		waitFor("alert " + text, () -> current() instanceof ProgressScreen && text.equals(alertText(null)));
	}

	/** Alice's own state on the server, as a request of hers sees it. */
	static String serverSays(String path) throws Exception {
		// Uses the app's own imsyId from midlet.cdata, so the response shows this user's state on
		// the server.
		return post(path, null, null, "imsyId", midlet.cdata.imsyId);
	}

	@Test
	public void a_contactsTabListsWhoUsesImsy() {
		showTab(tabs(), form("contactsForm"));
		String shown = text(current());
		// Only contacts who use the service are listed; the third name is a phone contact without
		// an account, invited by SMS in f.
		assertTrue(shown, shown.contains("Bob Jones") && shown.contains("Carol Smith"));
		assertFalse(shown.contains("Dave Brown"));
	}

	@Test
	public void b_refreshShowsNewMessages() throws Exception {
		// This message carries the picture as "attach"; c finds it by the text "Look".
		post("/send", "attach", jpeg, "imsyId", bob, "to", "user:" + ALICE, "msg", "Look");
		post("/send", null, null, "imsyId", bob, "to", "user:" + ALICE, "msg", "Hello Alice");
		// A poll that the push started may have gone out between the two sends; Refresh asks for
		// what it missed once it is answered.
		settle();
		showTab(tabs(), inbox());
		// The refresh must put a ticker on the inbox at once, and the ticker must go once loading
		// ends.
		assertNotNull("ticker while loading", beforeSending(() -> {
			tabs().handleCommand(app("refreshCommand"));
			return inbox().getTicker();
		}));
		// Both messages come from one sender, so they share one thread and the inbox has exactly
		// one row.
		waitFor("both messages", () -> inbox().size() == 1 && has(thread(0), "Look") && has(thread(0), "Hello Alice"));
		waitFor("the ticker to go", () -> inbox().getTicker() == null);
		assertTrue(text(inbox().getItem(0)).contains("Bob Jones"));
	}

	@Test
	public void c_conversationShowsMessagesAndStoresThePicture() throws Exception {
		fire(inbox(), 0);
		BaseForm conv = form("openMsgThread");
		assertSame(conv, current());
		assertEquals("Bob Jones", conv.getTitle());
		assertTrue(text(conv).contains("Look") && text(conv).contains("Hello Alice"));
		FormItem picture = conv.getItem(row(conv, "Look"));
		pictureId = ((ImsyMsg) picture.getAttribute("msg")).attachId;
		File stored = new File(attachDir(), pictureId);
		// A read that throws, for instance while the file is still being written, counts as not
		// yet stored.
		waitFor("the stored picture", () -> {
			try {
				return stored.exists() && Arrays.equals(jpeg, Files.readAllBytes(stored.toPath()));
			} catch (Exception e) {
				return false;
			}
		});
		waitFor("the picture on screen", () -> field(AttachmentView.class, picture, "image") != null);
		assertTrue(midlet.attaches.contains(pictureId));
		command(app("backCommand"));
		assertSame(tabs(), current());
	}

	@Test
	public void d_deleteThreadAsksThenRemovesIt() {
		itemCommand(inbox(), 0, app("deleteThreadCommand"));
		// The delete command asks first, wrapping the contact name in the configured prefix and
		// suffix.
		assertEquals(AppConfig.DELETE_THREAD_PREFIX + "Bob Jones" + AppConfig.DELETE_THREAD_SUFFIX, alertText(null));
		command(app("okDeleteCommand"));
		assertSame(tabs(), current());
		assertEquals(0, inbox().size());
		// Deleting the thread also removes its stored picture file.
		assertFalse(new File(attachDir(), pictureId).exists());
	}

	@Test
	public void e_composeSendsToTheOtherUser() {
		command(app("createNewMsgCommand"));
		ComposeForm compose = (ComposeForm) current();
		// Sending with no recipient and no text must fail, and dismissing the alert returns to the
		// compose form.
		command(app("sendMsgCommand"));
		assertAlert(AppConfig.EMPTY_MESSAGE_ERROR);
		dismiss();
		assertSame(compose, current());
		choose(compose, 0, "Bob Jones");
		type(compose.messageField, "Hi Bob");
		command(app("sendMsgCommand"));
		assertSame(tabs(), current());
		// The new message shows at once as the newest row; its status turns to sent only once the
		// server has it.
		assertTrue(text(inbox().getItem(0)).contains("Hi Bob"));
		waitFor("Bob to get it", () -> server.messagesTo("user:" + BOB).contains("Hi Bob"));
		waitFor("the message sent", () -> thread(0).recentMsg.status == ImsyMsg.MSG_STATUS_SENT);
	}

	@Test
	public void f_inviteWritesTheSms() throws Exception {
		command(app("inviteCommand"));
		InviteForm invite = (InviteForm) current();
		command(app("sendSmsCommand"));
		assertAlert(AppConfig.INVITE_MISSING_FIELDS);
		dismiss();
		choose(invite, 0, "Dave Brown");
		command(app("sendSmsCommand"));
		assertSame(tabs(), current());
		// The outbox holds one line per SMS: the number, a tab, then the message text.
		assertTrue(Files.readAllLines(smsOutbox.toPath()).contains("+12025550144\t" + invite.messageField.getText()));

		// With the outbox property cleared the SMS cannot be written, giving INVITE_SEND_ERROR;
		// finally puts the property back for later tests.
		String outbox = System.clearProperty("imsy.sms.outbox");
		try {
			command(app("inviteCommand"));
			choose((BaseForm) current(), 0, "Dave Brown");
			command(app("sendSmsCommand"));
			assertAlert(AppConfig.INVITE_SEND_ERROR);
		} finally {
			System.setProperty("imsy.sms.outbox", outbox);
		}
		dismiss();
		command(app("backCommand"));
		assertSame(tabs(), current());
	}

	@Test
	public void g_groupsCreateAddMemberLeave() throws Exception {
		BaseForm groups = form("groupsForm");
		showTab(tabs(), groups);
		command(app("createGroupCommand"));
		BaseForm create = (BaseForm) current();
		command(app("okCreateGroupCommand"));
		assertAlert(AppConfig.EMPTY_GROUP_NAME);
		dismiss();
		type(create.getItem(0), "Friends");
		command(app("okCreateGroupCommand"));
		// The row shows the member count in brackets, 1 while only the creator is in the group.
		waitFor("the new group", () -> current() == tabs() && row(groups, "Friends (1)") != -1);
		settle();

		fire(groups, row(groups, "Friends"));
		assertTrue(text(current()).contains(AppConfig.SELF_MEMBER_LABEL));
		command(app("addGroupMembersCommand"));
		AddMembersForm add = (AddMembersForm) current();
		assertTrue(text(add).contains("Carol Smith"));
		fire(add, row(add, "Bob Jones"));
		command(app("addGroupMembersCommand"));
		settle();
		// After adding, the app may be on the group details or back on the tabs; Back leads from
		// the details to the tabs.
		if (current() != tabs()) {
			command(app("backCommand"));
		}
		waitFor("Bob in the group", () -> text(groups).contains("Friends (2)") && text(groups).contains("Bob Jones"));
		// The server lists members in joining order: creator first, then the added member.
		assertTrue(serverSays("/groups").contains("\"Friends\", \"members\": [\"" + ALICE + "\", \"" + BOB + "\"]"));

		fire(groups, row(groups, "Hikers"));
		command(app("leaveGroupCommand"));
		waitFor("the tabs", () -> current() == tabs());
		settle();
		assertEquals(-1, row(groups, "Hikers"));
		assertFalse(serverSays("/groups").contains("Hikers"));
	}

	@Test
	public void h_appsEnableThenDisable() throws Exception {
		BaseForm apps = form("appsForm");
		showTab(tabs(), apps);
		Command enable = app("enableAppCommand"), disable = app("disableAppCommand");
		// The news app offers no disable command, so it cannot be removed.
		assertFalse("News cannot be removed", apps.getItem(appRow("news")).hasCommand(disable));
		itemCommand(apps, appRow("echo"), enable);
		waitFor("echo enabled", () -> current() == tabs() && apps.getItem(appRow("echo")).hasCommand(disable));
		settle();
		// (?s) lets .* cross line breaks, and [^}]* keeps "registered" inside the same JSON object
		// as "echo".
		assertTrue(serverSays("/apps").matches("(?s).*\"echo\"[^}]*\"registered\"\\s*:\\s*true.*"));
		itemCommand(apps, appRow("echo"), disable);
		waitFor("echo disabled", () -> current() == tabs() && apps.getItem(appRow("echo")).hasCommand(enable));
		settle();
		assertTrue(serverSays("/apps").matches("(?s).*\"echo\"[^}]*\"registered\"\\s*:\\s*false.*"));
	}

	@Test
	public void i_aboutShowsNameAndNumber() {
		showTab(tabs(), inbox());
		command(app("aboutCommand"));
		String about = text(current());
		// The about screen shows the prefix and the local number separated by a space.
		assertTrue(about, about.contains("Alice") && about.contains("+44 7700900111"));
		command(app("backCommand"));
		assertSame(tabs(), current());
	}

	@Test
	public void j_exitSavesAndARestartShowsTheSameData() throws Exception {
		command(app("exitCommand"));
		// launch(false) starts the app again; it must open on the tabs with the data saved on
		// exit.
		launch(false);
		assertTrue(current() instanceof TabbedForm);
		assertTrue(text(inbox()).contains("Hi Bob"));
		assertTrue(text(form("contactsForm")).contains("Bob Jones"));
	}

	@Test
	public void ja_pollingStartsAgainAfterAStop() throws Exception {
		PushThread push = PushThread.getInstance(midlet);
		waitFor("polling", () -> (Boolean) field(PushThread.class, push, "running"));
		push.stop();
		// A message answers the held poll, so the push thread can see the stop and clear its
		// running flag.
		post("/send", null, null, "imsyId", bob, "to", "user:" + ALICE, "msg", "Ends the held poll");
		waitFor("polling to stop", () -> !(Boolean) field(PushThread.class, push, "running"));
		settle();
		push.start();
		post("/send", null, null, "imsyId", bob, "to", "user:" + ALICE, "msg", "After the start");
		// This message can only arrive through a poll that start began.
		waitFor("a message through the new poll", () -> has(thread(0), "After the start"));
	}

	@Test
	public void k_pollWithTheServerDownSaysSo() throws Exception {
		// Arrives while the server is up, so l can open its picture after the server has gone.
		post("/send", "attach", jpeg, "imsyId", bob, "to", "user:" + ALICE, "msg", "Pic2");
		waitFor("Pic2", () -> has(thread(0), "Pic2"));
		stopServer();
		serverDown = true;
		assertNotNull(beforeSending(() -> {
			tabs().handleCommand(app("refreshCommand"));
			return inbox().getTicker();
		}));
		// The failed load shows INBOX_LOAD_ERROR and removes the ticker.
		assertAlert(AppConfig.INBOX_LOAD_ERROR);
		assertEquals(null, inbox().getTicker());
		dismiss();
		assertSame(tabs(), current());
	}

	@Test
	public void l_failedRequestsShowWhatFailed() {
		// contacts sync
		BaseForm contacts = form("contactsForm");
		showTab(tabs(), contacts);
		assertNotNull(beforeSending(() -> {
			tabs().handleCommand(app("refreshCommand"));
			return contacts.getTicker();
		}));
		assertAlert(AppConfig.CONTACTS_SYNC_ERROR);
		assertEquals(null, contacts.getTicker());
		dismiss();

		// send: the message is marked as failed; a picture that cannot be fetched says so
		showTab(tabs(), inbox());
		command(app("createNewMsgCommand"));
		ComposeForm compose = (ComposeForm) current();
		choose(compose, 0, "Bob Jones");
		type(compose.messageField, "Still there?");
		command(app("sendMsgCommand"));
		// A send that cannot reach the server marks the message with MSG_STATUS_ERROR, and the
		// conversation shows "error".
		waitFor("the failed send", () -> thread(0).recentMsg.status == ImsyMsg.MSG_STATUS_ERROR);
		fire(inbox(), 0);
		BaseForm conv = form("openMsgThread");
		assertTrue(text(conv).contains("error"));
		FormItem picture = conv.getItem(row(conv, "Pic2"));
		// The picture view's caption reports that the download failed.
		waitFor("the picture error", () -> "Unable to load image".equals(field(AttachmentView.class, picture, "caption")));
		command(app("backCommand"));

		// enable app
		BaseForm apps = form("appsForm");
		showTab(tabs(), apps);
		itemCommand(apps, appRow("weather"), app("enableAppCommand"));
		assertAlert(AppConfig.APP_REGISTER_ERROR);
		dismiss();

		// add member, leave group
		BaseForm groups = form("groupsForm");
		showTab(tabs(), groups);
		fire(groups, row(groups, "Friends"));
		NamedElement details = (NamedElement) current();
		command(app("addGroupMembersCommand"));
		// The third user is not yet in "Friends", so the add form still lists them.
		fire((BaseForm) current(), row((BaseForm) current(), "Carol Smith"));
		command(app("addGroupMembersCommand"));
		assertAlert(AppConfig.ADD_MEMBER_ERROR);
		dismiss();
		// Dismissing the failed add returns to the group details shown before.
		assertSame(details, current());
		command(app("leaveGroupCommand"));
		assertAlert(AppConfig.LEAVE_GROUP_ERROR);
		dismiss();
		command(app("backCommand"));

		// create group
		command(app("createGroupCommand"));
		type(((BaseForm) current()).getItem(0), "Walkers");
		command(app("okCreateGroupCommand"));
		// Creating a group with the server down fails after the name was accepted, then returns to
		// the tabs.
		assertAlert(AppConfig.CREATE_GROUP_ERROR);
		dismiss();
		assertSame(tabs(), current());
	}
}
