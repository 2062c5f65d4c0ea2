package com.telrono.imsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AppConfig;
import unnamed.BaseForm;
import unnamed.Command;
import unnamed.CountryPhoneForm;
import unnamed.ProgressScreen;
import unnamed.SplashScreen;
import unnamed.TabbedForm;
import unnamed.VerifySmsForm;

/**
 * A first start, registration and verification, and resuming after a restart, in the order a user
 * goes through them. The methods build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
	/**
	 * NUMBER is what the user types after picking the country; MSISDN, the "+44" prefix joined to
	 * it, is the key server.codeFor looks the sent code up by.
	 */
	static final String NUMBER = "7700900101", MSISDN = "+44" + NUMBER;

	@BeforeClass
	public static void freshPhone() throws Exception {
		// launch(true) starts the emulator on first use, or deletes the three record stores and
		// the attachment files, so the app sees a first start.
		launch(true);
		// Bob already uses Imsy and has put the new user in his group.
		String bob = register("Bob", "+447700900222");
		register("Erin", "+447700900444"); // in the phone book with no name
		// value() pulls the quoted string after "groupId" out of the reply with a regex; when the
		// key is absent it returns the whole reply unchanged.
		String group = value(post("/createGroup", null, null, "imsyId", bob, "name", "Hikers"), "groupId");
		// Adding the number before the app registers is what lets c_ expect "Hikers (2)" in the
		// groups tab.
		post("/addMembers", null, null, "imsyId", bob, "groupId", group, "member", MSISDN);
	}

	/** Fills the registration form and picks Register. */
	static void submit(String name, boolean pickCountry, String number) {
		// Callers must be on a form whose rows 0, 1 and 2 are name, country choice and number; any
		// other screen fails the cast.
		BaseForm form = (BaseForm) current();
		type(form.getItem(0), name);
		if (pickCountry) {
			// choose fires row 1, which opens a list screen, then fires the row whose text
			// contains the option, failing when none does.
			choose(form, 1, "United Kingdom (+44)");
		}
		type(form.getItem(2), number);
		command(app("okRegisterCommand"));
	}

	/**
	 * Alerts are ProgressScreens; alertText reads their textItem, and waitFor polls every 20 ms
	 * for up to 10 s before failing with the screen's text.
	 */
	static void assertAlert(String text) {
		waitFor("alert " + text, () -> current() instanceof ProgressScreen && text.equals(alertText(null)));
	}

	@Test
	public void a_firstStartChecksInputAndAsksForCode() throws Exception {
		assertTrue(firstScreen instanceof SplashScreen);
		assertTrue(current() instanceof CountryPhoneForm);
		assertEquals(AppConfig.REGISTER_TITLE, ((CountryPhoneForm) current()).getTitle());

		// The checks run in order: a one-letter name is refused before the empty number is looked
		// at, then the missing country, then a three-digit number.
		submit("A", false, "");
		assertAlert(AppConfig.INVALID_NAME);
		dismiss();
		submit("Ann", false, "");
		assertAlert(AppConfig.MISSING_COUNTRY);
		dismiss();
		submit("Ann", true, "123");
		assertAlert(AppConfig.INVALID_PHONE);
		dismiss();

		// 17 digits after the '+': the server refuses to send a code.
		submit("Ann", true, "123456789012345");
		// Unlike the checks above, this alert only comes after a reply from the server, hence the
		// wait.
		waitFor("the code error", () -> current() instanceof ProgressScreen
			&& AppConfig.PUSH_SMS_ERROR_TEXT.equals(alertText(null)));
		// okCommand goes back to the same form with the country still chosen, so only the number
		// has to be retyped.
		command(app("okCommand"));
		assertTrue(current() instanceof CountryPhoneForm);

		CountryPhoneForm form = (CountryPhoneForm) current();
		type(form.getItem(2), NUMBER);
		// The command and the read of the alert run in one event-thread task, so the progress text
		// is caught before the reply replaces the screen.
		String progress = ui(() -> {
			form.handleCommand(app("okRegisterCommand"));
			return alertText(current());
		});
		assertEquals(AppConfig.registeringText, progress);
		waitFor("the verify form", () -> current() instanceof VerifySmsForm);
		assertNotNull("code sent by SMS", server.codeFor(MSISDN));
	}

	@Test
	public void b_restartDuringVerificationResumesThere() throws Exception {
		// No wipe: the saved state makes the app reopen the verify form instead of registration.
		launch(false);
		assertTrue(current() instanceof VerifySmsForm);
	}

	@Test
	public void c_verifyChecksTheCodeAndFinishesRegistration() throws Exception {
		VerifySmsForm verify = (VerifySmsForm) current();
		Command verifyCommand = app("verifySmsCommand");
		// A two-digit code gets VERIFY_CODE_ERROR, while the full-length wrong code below gets
		// REGISTER_ERROR_TEXT and is dismissed with okCommand.
		type(verify.getItem(1), "12");
		command(verifyCommand);
		assertAlert(AppConfig.VERIFY_CODE_ERROR);
		dismiss();

		String code = server.codeFor(MSISDN);
		// A code sure to differ from the real one: "1111" when the server's code is "0000",
		// otherwise "0000".
		type(verify.getItem(1), code.equals("0000") ? "1111" : "0000");
		command(verifyCommand);
		assertAlert(AppConfig.REGISTER_ERROR_TEXT);
		command(app("okCommand"));
		// Identity check: the same VerifySmsForm instance comes back, not a new one.
		assertTrue(current() == verify);

		command(app("backCommand"));
		assertTrue(current() instanceof CountryPhoneForm);
		// text() writes one entry per line, so "Ann\n" matches the name field kept from before
		// going back.
		assertTrue(text(current()).contains("Ann\n" ));
		submit("Ann", true, NUMBER); // the country has to be picked again
		waitFor("the verify form", () -> current() instanceof VerifySmsForm);

		// After the second submit, codeFor returns the newly sent code.
		type(((BaseForm) current()).getItem(1), server.codeFor(MSISDN));
		command(verifyCommand);
		waitFor("the tabs", () -> current() instanceof TabbedForm);
		// This is the status d_ rewinds to STATUS_UPLOAD before relaunching.
		assertEquals(AppConfig.STATUS_READY, midlet.cdata.status);

		// The phone book went up: the server matched "07700 900333" to an msisdn.
		ImsyContact carol = unnamed.ImsyData.contactByMsisdn("+447700900333");
		assertEquals("Carol Smith", carol.iname);
		assertEquals("Erin", unnamed.ImsyData.contactByMsisdn("+447700900444").iname);
		assertTrue(text(app("contactsForm")).contains("Bob Jones"));
		String apps = text(app("appsForm"));
		assertTrue(apps, apps.contains("Echo") && apps.contains("News") && apps.contains("Weather"));
		// The count in brackets follows getGroupTitleInList; in StorageTest a group with one
		// stored member also shows "(2)".
		assertTrue(text(app("groupsForm")).contains("Hikers (2)"));
	}

	@Test
	public void d_restartDuringContactsUploadFinishesIt() throws Exception {
		// Only the in-memory status is changed; the relaunch without wiping is expected to finish
		// the upload and end at STATUS_READY.
		midlet.cdata.status = AppConfig.STATUS_CONTACTS_UPLOAD; // closed before the upload was done
		launch(false);
		waitFor("the tabs", () -> current() instanceof TabbedForm);
		assertEquals(AppConfig.STATUS_READY, midlet.cdata.status);
	}
}
