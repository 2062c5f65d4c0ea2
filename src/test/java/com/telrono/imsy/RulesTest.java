/*
 * Feeds ImsyMidlet's message and contact handlers JSON written with single quotes, then inspects
 * the threads, contacts and apps they leave behind through the midlet's fields and ImsyData. One
 * wiped launch serves the whole class. Before each test the users vector and the message threads
 * are emptied, so counts start from zero. Two tests go beyond the data handlers: one checks the
 * private attachment file-name filter through reflection, the other checks the registration form
 * at the shortest name and number it accepts.
 */
package com.telrono.imsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppConfig;
import unnamed.BaseForm;
import unnamed.ImsyData;
import unnamed.JsonArray;
import unnamed.JsonParser;
import unnamed.ParamMap;
import unnamed.ProgressScreen;
import unnamed.VerifySmsForm;

/** The rules the jobs rest on, checked on a freshly started app. */
public class RulesTest {
	/**
	 * The two msisdns used as message senders.
	 */
	static final String BOB = "+447700900222", CAROL = "+447700900333";

	@BeforeClass
	public static void freshPhone() throws Exception {
		launch(true);
	}

	@Before
	public void noData() {
		// removeAllElements empties the vectors in place, so the references the app holds stay the
		// same objects.
		midlet.usersData.removeAllElements();
		((Vector<?>) app("msgThreads")).removeAllElements();
	}

	static JsonArray json(String s) throws Exception {
		// Every single quote becomes a double quote, so the JSON can sit in Java strings without
		// escapes; a quote meant inside a value would be swapped too.
		return (JsonArray) new JsonParser().parse(new ByteArrayInputStream(s.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
	}

	static ImsyMsg first(ImsyMsgThread t) {
		// The first message added to the thread; in the test below, m1 comes before m4.
		return (ImsyMsg) t.messages.get(0);
	}

	@Test
	public void newMessagesJoinTheThreadOfTheirSender() throws Exception {
		// The group is added first so the test can check that a group message's sender ends up in
		// its msisdns.
		ImsyGroup team = new ImsyGroup("Team", "g7", new Vector<Object>(), Boolean.TRUE);
		midlet.usersData.addElement(team);
		// The eight entries are four complete messages (user, app, group, then user again)
		// followed by a null, one with no msgId, one from "nobody" and one from "bot:x".
		int n = midlet.handleNewMessages(json("[{'msgId':'m1','msg':'hi','from':'user:" + BOB + "','fromMsisdn':'x:" + BOB
			+ "','sentAt':1700000000,'attaches':[{'attachId':'a9','attachMime':'image/jpeg'},{'attachId':'a10'}]},"
			+ "{'msgId':'m2','msg':'news','from':'app:news','fromMsisdn':'x:app','sentAt':1700000001},"
			+ "{'msgId':'m3','msg':'yo','from':'group:g7','fromMsisdn':'x:" + CAROL + "','sentAt':1700000002},"
			+ "{'msgId':'m4','msg':'again','from':'user:" + BOB + "','fromMsisdn':'x:" + BOB + "','sentAt':1700000003},"
			+ "null,{'msg':'no id','from':'user:+1'},{'msgId':'m5','from':'nobody'},{'msgId':'m6','from':'bot:x','sentAt':1}]"));
		// Only m1 to m4 are counted; the last four entries are skipped without an exception.
		assertEquals(4, n);

		Vector<?> threads = app("msgThreads");
		// Three threads, not four: m1 and m4 come from the same sender and share one thread.
		assertEquals(3, threads.size());
		// Threads are in order of first arrival: user, group, app.
		ImsyMsgThread user = (ImsyMsgThread) threads.get(0);
		assertEquals(ImsyMsg.BPARTY_TYPE_USER, user.bPartyType);
		assertEquals(BOB, user.bPartyId);
		assertEquals(2, user.messages.size());
		ImsyMsg hi = first(user);
		assertEquals("hi", hi.msgText);
		// The message keeps the id and mime of the first attach entry.
		assertEquals("a9", hi.attachId);
		assertEquals("image/jpeg", hi.attachMime);
		// sentAt is in seconds and updTime in milliseconds: 1700000000 × 1000 = 1700000000000.
		assertEquals(1700000000000L, hi.updTime);
		assertEquals(Boolean.FALSE, hi.outgoing);
		assertTrue(user.hasUnreadMessages);

		ImsyMsgThread group = (ImsyMsgThread) threads.get(1);
		assertEquals(ImsyMsg.BPARTY_TYPE_GROUP, group.bPartyType);
		assertEquals("g7", group.bPartyId);
		// In a group thread bPartyId is the group id, and the sender from fromMsisdn, after its
		// "x:" prefix, goes into cPartyId.
		assertEquals(CAROL, first(group).cPartyId);
		assertTrue(team.msisdns.contains(CAROL));

		ImsyMsgThread app = (ImsyMsgThread) threads.get(2);
		assertEquals(ImsyMsg.BPARTY_TYPE_APP, app.bPartyType);
		assertEquals(ImsyMsg.BPARTY_TYPE_APP, first(app).cPartyType);

		// Senders not known yet are kept, so that the user can answer them.
		assertTrue(ImsyData.contactByMsisdn(BOB).isImsyUser.booleanValue());
		assertNotNull(ImsyData.contactByMsisdn(CAROL));
		assertTrue(ImsyData.appById("news").isRegistered.booleanValue());

		// A null array and an empty array both give 0.
		assertEquals(0, midlet.handleNewMessages(null));
		assertEquals(0, midlet.handleNewMessages(json("[]")));
	}

	@Test
	public void contactNamesPreferThePhoneBookThenTheServer() throws Exception {
		// phonePimNums is keyed by the number as written in the reply's 'number' field, here with
		// its space.
		midlet.phonePimNums = new ParamMap();
		midlet.phonePimNums.put("07700 900444", "Erin Book");
		// Three rows: a name both in the phone book and from the server, a server name only, and
		// no name at all.
		midlet.updateContactsDB(json("[{'msisdn':'+447700900444','name':'Erin Server','number':'07700 900444','isImsyUser':true},"
			+ "{'msisdn':'+447700900555','name':'Finn','number':'+447700900555','isImsyUser':false},"
			+ "{'msisdn':'+447700900666','number':'+447700900666'}]"));
		assertEquals("Erin Book", ImsyData.contactByMsisdn("+447700900444").iname);
		assertEquals("Finn", ImsyData.contactByMsisdn("+447700900555").iname);
		ImsyContact noName = ImsyData.contactByMsisdn("+447700900666");
		// With no name anywhere, the msisdn itself becomes the name, and a missing isImsyUser
		// reads as false.
		assertEquals("+447700900666", noName.iname);
		assertFalse(noName.isImsyUser.booleanValue());

		// the same number again updates its contact
		midlet.updateContactsDB(json("[{'msisdn':'+447700900555','name':'Finn Two','number':'+447700900555','isImsyUser':true}]"));
		// Still three contacts: a known msisdn updates its contact instead of adding a second one.
		assertEquals(3, ImsyData.allContacts().size());
		assertEquals("Finn Two", ImsyData.contactByMsisdn("+447700900555").iname);
		assertTrue(ImsyData.contactByMsisdn("+447700900555").isImsyUser.booleanValue());
	}

	@Test
	public void attachmentNamesStayInsideTheirDirectory() throws Exception {
		// isPlainFileName is private and static, hence setAccessible and the null receiver in
		// invoke.
		Method plain = ImsyMidlet.class.getDeclaredMethod("isPlainFileName", String.class);
		plain.setAccessible(true);
		// Refused: null, the empty name, "." and "..", any slash or backslash, and a
		// percent-encoded slash.
		String[] refused = { null, "", ".", "..", "../x", "a/b", "a\\b", "..%2Fx" };
		for (String name : refused) {
			assertFalse(name, (Boolean) plain.invoke(null, name));
		}
		assertTrue((Boolean) plain.invoke(null, "a12"));
		assertTrue((Boolean) plain.invoke(null, "sent-1700000000000"));
	}

	@Test
	public void registrationTakesTheShortestNameAndNumber() throws Exception {
		// Relies on the registration form from the wiped launch still being the current screen.
		BaseForm form = (BaseForm) current();
		// Two letters pass the name check, so the first alert is about the missing country.
		type(form.getItem(0), "Al"); // MIN_NAME_LENGTH
		command(app("okRegisterCommand"));
		assertEquals(AppConfig.MISSING_COUNTRY, alertText(null));
		dismiss();
		choose(form, 1, "United Kingdom (+44)");
		// Four digits is refused and five accepted, the edge of the number check.
		type(form.getItem(2), "1234");
		command(app("okRegisterCommand"));
		assertEquals(AppConfig.INVALID_PHONE, alertText(null));
		dismiss();
		type(form.getItem(2), "12345"); // MIN_PHONE_LENGTH
		// beforeSending holds the dispatcher's queue lock while the command runs, so the progress
		// screen can be seen before any request goes out.
		assertTrue(beforeSending(() -> {
			form.handleCommand(app("okRegisterCommand"));
			return current() instanceof ProgressScreen;
		}));
		waitFor("the verify form", () -> current() instanceof VerifySmsForm);
		// The code is keyed by the chosen "+44" joined to the five digits.
		assertNotNull("the code went to prefix + number", server.codeFor("+4412345"));
	}
}
