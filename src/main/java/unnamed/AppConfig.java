package unnamed;

import java.util.TimeZone;

/**
 * Settings, store names, registration states and the texts the screens show.
 */
public final class AppConfig {

	private AppConfig() {
	}

	// ---- servers (ImsyMidlet.setUrls replaces them with the JAD settings when present) ----

	/**
	 * Base address of every request except asking for a code and registering.
	 */
	public static String SERVER_URL = "http://127.0.0.1:8480";
	/**
	 * Base address for asking for a code (type 11) and registering (type 0).
	 */
	public static String SECURE_SERVER_URL = "http://127.0.0.1:8480";
	/**
	 * The push server as a socket address, "socket://host:port".
	 */
	public static String PUSH_URL = "socket://127.0.0.1:8481";

	/**
	 * The app version; ImsyMidlet.setVersion sets it from MIDlet-Version.
	 */
	public static String VERSION = "1.0.0";
	/**
	 * The device id; ImsyMidlet.setDeviceId sets it.
	 */
	public static String DEVICE_ID = null;
	/**
	 * Sent as the "platform" parameter of every request.
	 */
	public static final String PLATFORM = "midp2";
	/**
	 * The name shown for the user's own messages.
	 */
	public static String selfName = "Me";

	// ---- record stores ----
	public static final String COMMON_DATA_STORE = "imsy_common";
	public static final String USERS_STORE = "imsy_users";
	public static final String THREADS_STORE = "imsy_threads";

	// ---- registration states, in the order they are passed ----
	public static final int STATUS_REGISTER = 0;
	public static final int STATUS_VERIFY = 1;
	public static final int STATUS_CONTACTS_UPLOAD = 2;
	public static final int STATUS_READY = 3;

	// ---- input limits ----
	public static final int MIN_NAME_LENGTH = 2;
	public static final int MIN_PHONE_LENGTH = 5;
	public static final int MIN_CODE_LENGTH = 4;

	// ---- titles ----
	public static final String TABS_TITLE = "Imsy";
	public static final String INBOX_TITLE = "Inbox";
	public static final String CONTACTS_TITLE = "Contacts";
	public static final String GROUPS_TITLE = "Groups";
	public static final String APPS_TITLE = "Apps";
	public static final String REGISTER_TITLE = "Register";
	public static final String VERIFY_TITLE = "Verify";
	public static final String COMPOSE_TITLE = "New message";
	public static final String INVITE_TITLE = "Invite";
	public static final String ABOUT_TITLE = "About";
	public static final String ALERT_TITLE = "Alert";
	public static final String CREATE_GROUP_TITLE = "New group";
	public static final String DELETE_THREAD_TITLE = "Delete";
	public static final String REG_APP_TITLE = "Enable app";
	public static final String UNREG_APP_TITLE = "Disable app";
	public static final String LEAVE_GROUP_TITLE = "Leave group";
	public static final String CREATE_GROUP_PROGRESS_TITLE = "Create group";
	public static final String ADD_MEMBER_TITLE = "Add members";

	// ---- progress texts ----
	public static final String PLEASE_WAIT_TEXT = "Please wait...";
	public static final String UPLOADING_CONTACTS_TEXT = "Uploading contacts...";
	public static final String REG_APP_TEXT = "Enabling app...";
	public static final String UNREG_APP_TEXT = "Disabling app...";
	public static final String LEAVE_GROUP_TEXT = "Leaving group...";
	public static final String CREATE_GROUP_PROGRESS_TEXT = "Creating group...";
	public static final String ADD_MEMBER_TEXT = "Adding members...";

	// ---- errors and alerts ----
	public static final String CONTACTS_SYNC_ERROR = "Could not sync contacts. Please try again later.";
	public static final String INBOX_LOAD_ERROR = "Could not load new messages. Please try again later.";
	public static final String APP_REGISTER_ERROR = "Could not enable the app.";
	public static final String APP_UNREGISTER_ERROR = "Could not disable the app.";
	public static final String LEAVE_GROUP_ERROR = "Could not leave the group.";
	public static final String CREATE_GROUP_ERROR = "Could not create the group.";
	public static final String ADD_MEMBER_ERROR = "Could not add the members.";
	public static final String REGISTER_ERROR_TEXT = "Registration failed. Check the code and try again.";
	public static final String PUSH_SMS_ERROR_TEXT = "Could not send the verification code. Please try again.";
	public static final String EMPTY_MESSAGE_ERROR = "Choose a recipient and enter a message.";
	public static final String INVITE_MISSING_FIELDS = "Choose a contact and enter a message.";
	public static final String INVITE_SEND_ERROR = "Could not send the invitation.";
	public static final String CAMERA_ERROR = "Could not take a picture.";
	public static final String OPEN_LINK_ERROR = "Could not open the link.";
	public static final String INVALID_NAME = "Please enter your name.";
	public static final String MISSING_COUNTRY = "Please choose your country.";
	public static final String INVALID_PHONE = "Please enter your phone number.";
	public static final String VERIFY_CODE_ERROR = "Please enter the code from the SMS.";
	public static final String EMPTY_GROUP_NAME = "Please enter a group name.";
	public static final String NO_MEMBERS_SELECTED = "No members selected.";
	public static final String NO_CONTACTS_TEXT = "None of your contacts uses Imsy yet. Invite them!";
	public static final String DELETE_THREAD_PREFIX = "Delete the conversation with ";
	public static final String DELETE_THREAD_SUFFIX = "?";

	// ---- labels and hints ----
	public static final String GROUP_NAME_FIELD_LABEL = "Name";
	public static final String GROUP_NAME_HINT = "Group name";
	public static final String SELF_MEMBER_LABEL = "You";
	public static final String nameHint = "Your name";
	public static final String msisdnHint = "Phone number";
	public static final String verifyInstructions = "We will send you a code by SMS to verify your number.";
	public static final String registeringText = "Registering...";

	// ---- about screen ----
	public static final String ABOUT_VERSION_LABEL = "Version";
	public static final String ABOUT_LINK1_LABEL = "My profile";
	/**
	 * The user's imsyId is appended to this.
	 */
	public static final String ABOUT_LINK1_URL_PREFIX = "http://127.0.0.1:8480/about/profile?imsyId=";
	public static final String ABOUT_LINK2_LABEL = "Help";
	public static final String ABOUT_LINK2_URL = "http://127.0.0.1:8480/about/help";
	public static final String ABOUT_LINK3_LABEL = "Terms of use";
	public static final String ABOUT_LINK3_URL = "http://127.0.0.1:8480/about/terms";
	public static final String ABOUT_LINK4_LABEL = "Privacy";
	public static final String ABOUT_LINK4_URL = "http://127.0.0.1:8480/about/privacy";
	public static final String ABOUT_LINK5_LABEL = "Feedback";
	public static final String ABOUT_LINK5_URL = "http://127.0.0.1:8480/about/feedback";

	/**
	 * Returns the value of the "platform" request parameter.
	 */
	public static String platform() {
		return PLATFORM;
	}

	public static String deviceId() {
		return DEVICE_ID;
	}

	public static String appVersion() {
		return VERSION;
	}

	/**
	 * The id the push server knows this device by: the device id.
	 */
	public static String getPushId() {
		return DEVICE_ID;
	}

	/**
	 * Returns the id of the phone's time zone, such as "GMT".
	 */
	public static String timeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Returns the phone's locale such as "en-US", or null when the phone does not say.
	 */
	public static String locale() {
		return System.getProperty("microedition.locale");
	}
}
