/*
 * Writes the app's saved objects through ObjectUtil.writeObject into memory and reads them back
 * with readObject, checking field by field that the profile, the users and the threads come back
 * as they were. It also checks that a type the writer does not handle, and bytes the reader cannot
 * accept, raise IOException. The last test needs the emulator's RMS: Phone.boot starts it, and
 * ObjectStorage is then expected to return the last object saved under a name.
 */
package com.telrono.imsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ObjectStorage;
import unnamed.ObjectUtil;
import unnamed.Phone;

/** What the app saves comes back as it was: its profile, its users and its threads. */
public class StorageTest {

	/**
	 * A round trip in memory only, with no RecordStore; both directions must use the same format.
	 */
	static Object roundTrip(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectUtil.writeObject(o, new DataOutputStream(bytes));
		return ObjectUtil.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void profileRoundTrip() throws Exception {
		// The constructor takes status, name, number and prefix; getMsisdn joins prefix and
		// number: "+44" + "7700900111".
		CommonData c = new CommonData(AppConfig.STATUS_READY, "Al\u00e9", "7700900111", "+44");
		c.imsyId = "u1";
		c.currentSince = "7";
		c.appsTS = "3";
		c.deviceId = "dev";
		c.attachDir = "file:///c/imsy_files/";
		CommonData r = (CommonData) roundTrip(c);
		assertEquals(AppConfig.STATUS_READY, r.status);
		// The accented character checks that non-ASCII text survives.
		assertEquals("Al\u00e9", r.name);
		assertEquals("+447700900111", r.getMsisdn());
		assertEquals("u1", r.imsyId);
		assertEquals("7", r.currentSince);
		// contactsTS is never set, so whatever the constructor gave it must come back unchanged.
		assertEquals(c.contactsTS, r.contactsTS);
		assertEquals("3", r.appsTS);
		// Fields left unset come back as null, while pushTS comes back as "0" without ever being
		// set.
		assertNull(r.groupsTS);
		assertNull(r.selfPhoto);
		assertEquals("0", r.pushTS);
		assertEquals("dev", r.deviceId);
		assertEquals("file:///c/imsy_files/", r.attachDir);
	}

	@Test
	public void usersRoundTrip() throws Exception {
		Vector<Object> users = new Vector<Object>();
		users.add(new ImsyContact("+447700900222", "07700 900222", "Bob", Boolean.TRUE, null));
		users.add(new ImsyAppln("echo", "Echo", "Keeps it", "free", Boolean.TRUE, "http://c", null, "", Boolean.FALSE, 17L));
		Vector<Object> members = new Vector<Object>();
		members.add("+447700900333");
		users.add(new ImsyGroup("Hikers", "g1", members, Boolean.TRUE));
		Vector<?> r = (Vector<?>) roundTrip(users);
		ImsyContact bob = (ImsyContact) r.get(0);
		assertEquals("Bob", bob.iname);
		assertEquals("07700 900222", bob.number);
		assertEquals("+447700900222", bob.msisdn);
		assertTrue(bob.isImsyUser.booleanValue());
		ImsyAppln echo = (ImsyAppln) r.get(1);
		assertEquals("echo", echo.appId);
		assertEquals("Echo", echo.iName);
		assertEquals("http://c", echo.configureUrl);
		assertNull(echo.helpUrl);
		assertTrue(echo.isRegistered.booleanValue());
		assertEquals(Boolean.FALSE, echo.removable);
		// lastUpdated is a long, 17L, and is saved as one.
		assertEquals(17L, echo.lastUpdated);
		ImsyGroup hikers = (ImsyGroup) r.get(2);
		// One stored member still gives "(2)", the same title RegistrationTest expects.
		assertEquals("Hikers (2)", hikers.getGroupTitleInList());
		// Vector.equals compares element by element, so the member list matches by content.
		assertEquals(members, hikers.msisdns);
	}

	@Test
	public void threadsRoundTripWithTheirMessages() throws Exception {
		ImsyMsgThread t = new ImsyMsgThread("+447700900222", ImsyMsg.BPARTY_TYPE_USER, "+447700900222");
		ImsyMsg in = new ImsyMsg(ImsyMsg.BPARTY_TYPE_USER, "+447700900222", ImsyMsg.BPARTY_TYPE_USER, "+447700900222", "a1",
			"image/jpeg", null, "Look", false, ImsyMsg.MSG_STATUS_DEL_RECV);
		in.msgId = "m1";
		in.updTime = 1000;
		ImsyMsg out = new ImsyMsg(ImsyMsg.BPARTY_TYPE_USER, "+447700900222", ImsyMsg.BPARTY_TYPE_USER, null, null, null, null,
			"Hi", true, ImsyMsg.MSG_STATUS_SENT);
		out.updTime = 2000;
		// Messages are added incoming first; after the round trip the first message is the
		// incoming one and recentMsg is the outgoing one added last.
		t.addMsg(in);
		t.addMsg(out);
		Vector<Object> threads = new Vector<Object>();
		threads.add(t);
		ImsyMsgThread r = (ImsyMsgThread) ((Vector<?>) roundTrip(threads)).get(0);
		assertEquals(ImsyMsg.BPARTY_TYPE_USER, r.bPartyType);
		assertEquals("+447700900222", r.bPartyId);
		// The unread flag, set by the incoming message, is saved with the thread.
		assertTrue(r.hasUnreadMessages);
		assertEquals(2, r.messages.size());
		ImsyMsg m = (ImsyMsg) r.messages.get(0);
		assertEquals("m1", m.msgId);
		assertEquals("a1", m.attachId);
		assertEquals("image/jpeg", m.attachMime);
		assertEquals("Look", m.msgText);
		assertEquals(Boolean.FALSE, m.outgoing);
		assertEquals(ImsyMsg.MSG_STATUS_DEL_RECV, m.status);
		assertEquals(1000, m.updTime);
		assertEquals("Hi", r.recentMsg.msgText);
		assertEquals(Boolean.TRUE, r.recentMsg.outgoing);
	}

	@Test
	public void whatCannotBeStoredOrReadIsRefused() {
		// Integer is not a type the writer handles, so the write throws before anything is read.
		assertThrows(IOException.class, () -> roundTrip(Integer.valueOf(1)));
		// Hand-built byte streams that readObject must reject with an IOException instead of
		// returning an object.
		assertThrows(IOException.class, () -> ObjectUtil.readObject(new DataInputStream(new ByteArrayInputStream(new byte[] { 9 }))));
		assertThrows(IOException.class, () -> ObjectUtil.readObject(new DataInputStream(
			new ByteArrayInputStream(new byte[] { 3, 0, 0, 0, 3, 'x', '.', 'Y' }))));
	}

	@Test
	public void recordStoreKeepsOneObjectPerStore() throws Exception {
		// boot starts the emulator only if no test has yet; RecordStore needs it.
		Phone.boot();
		ObjectStorage storage = new ObjectStorage();
		// A store that was never saved loads as null instead of throwing.
		assertNull(storage.load("imsy_test_none"));
		// The second save to the same name replaces the first, so load returns the contact, not
		// the string.
		storage.save("first", "imsy_test");
		storage.save(new ImsyContact("+1", "1", "One", null, null), "imsy_test");
		assertEquals("One", ((ImsyContact) storage.load("imsy_test")).iname);
	}
}
