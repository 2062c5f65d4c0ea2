/*
 * Drives the whole messaging client: at startup it loads the saved common data, users (contacts,
 * apps and groups) and message threads, builds the four tab screens and picks a start screen from
 * the registration status. User actions arrive through the two commandAction methods. One matches
 * the screen that raised the command against the stored screen fields; the other matches the
 * command on a list row, whose attributes carry the underlying object. Server work is queued on
 * RequestDispatcher as NetRequest objects with numeric type codes, and requestDone and
 * requestError switch on the same codes to update cdata, usersData and msgThreads, save them and
 * refresh screens. Picture attachments are files under cdata.attachDir, and the attaches vector
 * lists their names.
 */
package com.telrono.imsy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.AddMembersForm;
import unnamed.AlertKind;
import unnamed.AppFactory;
import unnamed.AppItem;
import unnamed.AttachmentView;
import unnamed.BaseForm;
import unnamed.Command;
import unnamed.ComposeForm;
import unnamed.ContactCheckItem;
import unnamed.ContactItem;
import unnamed.ConvAttachItem;
import unnamed.CountryPhoneForm;
import unnamed.FilePart;
import unnamed.FormItem;
import unnamed.GroupItem;
import unnamed.ImsyData;
import unnamed.InviteForm;
import unnamed.ItemCommandListener;
import unnamed.ItemHelper;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.ListForm;
import unnamed.LabelItem;
import unnamed.Log;
import unnamed.MessageBubble;
import unnamed.MessageItem;
import unnamed.NetRequest;
import unnamed.ObjectStorage;
import unnamed.ParamMap;
import unnamed.ProgressScreen;
import unnamed.Display;
import unnamed.Recipient;
import unnamed.RequestDispatcher;
import unnamed.Screen;
import unnamed.SnapshotScreen;
import unnamed.SplashScreen;
import unnamed.StringIterator;
import unnamed.StringList;
import unnamed.StyleCatalog;
import unnamed.Ticker;
import unnamed.TabbedForm;
import unnamed.TextInputField;
import unnamed.TextPart;
import unnamed.UiActionListener;
import unnamed.UserInfo;
import unnamed.VerifySmsForm;
import unnamed.AppConfig;

public class ImsyMidlet extends MIDlet implements AppFactory, ItemCommandListener, UiActionListener {

    /**
     * openCommand and openAttachCommand have the same label, and several commands below are all
     * labelled Compose; commandAction tells them apart only by object identity, so each must stay
     * a separate instance.
     */
    private final Command openCommand = new Command("Open", Command.OK, 1);
    private final Command openAttachCommand = new Command("Open", Command.OK, 1);
    private final Command createNewMsgCommand = new Command("Compose", Command.SCREEN, 2);
    private final Command refreshCommand = new Command("Refresh", Command.SCREEN, 3);
    private final Command inviteCommand = new Command("Invite", Command.SCREEN, 3);
    private final Command aboutCommand = new Command("About", Command.SCREEN, 5);
    /**
     * deleteThreadCommand sits on every inbox row, while okDeleteCommand is offered by the
     * confirmation screen built in confirmDeleteMsgThread.
     */
    private final Command deleteThreadCommand = new Command("Delete thread", Command.SCREEN, 5);
    private final Command okDeleteCommand = new Command("OK", Command.OK, 1);
    private final Command okRegisterCommand = new Command("Register", Command.SCREEN, 1);
    private final Command verifySmsCommand = new Command("Verify", Command.SCREEN, 1);
    private final Command exitCommand = new Command("Exit", Command.SCREEN, 10);
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command sendMsgCommand = new Command("Send", Command.OK, 1);
    private final Command sendSmsCommand = new Command("Send Invite", Command.OK, 1);
    /**
     * backCommand is shared by many screens; what it does is decided in commandAction by which
     * screen raised it.
     */
    private final Command backCommand = new Command("Back", Command.BACK, 2);
    private final Command okCreateGroupCommand = new Command("Create", Command.OK, 1);
    
    //apps form related
    private final Command enableAppCommand = new Command("Enable", Command.SCREEN, 2);
    private final Command disableAppCommand = new Command("Disable", Command.SCREEN, 2);
    
    //groups form related
    private final Command openGroupCommand = new Command("Open", Command.SCREEN, 1);
    private final Command leaveGroupCommand = new Command("Leave Group", Command.SCREEN, 3);  
    private final Command createGroupCommand = new Command("Create Group", Command.SCREEN, 2);  
    /**
     * addGroupMembersCommand serves two roles: on the group details form it opens the member
     * picker, and on the picker it is also the select command that submits the checked contacts.
     */
    private final Command addGroupMembersCommand = new Command("Add member", Command.SCREEN, 2);  
    
   //compose msg form commands
    private Command addPictureCommand = new Command("Add picture", Command.ITEM, 2);
    private Command removePictureCommand = new Command("Remove picture", Command.ITEM, 3);
    //camera related
    private Command takePictureCommand = new Command("Click", Command.ITEM, 1);
 
    /**
     * configureAppCommand and helpAppCommand carry their target URL through setData;
     * openCurrMsgThread rewrites it each time an app thread opens, and commandAction reads it back
     * with getData.
     */
    private Command configureAppCommand = new Command("Configure", Command.ITEM, 3);
    private Command helpAppCommand = new Command("Help", Command.ITEM, 3);
    /**
     * replyCommand carries the Recipient found by getReplyUser, set each time a thread opens.
     */
    private Command replyCommand = new Command("Reply", Command.ITEM, 2);
    private Command forwardCommand = new Command("Forward", Command.ITEM, 2);
    
    
    private final Command sendMsgContactCommand = new Command("Compose", Command.OK, 1);
    private final Command sendMsgAppCommand = new Command("Compose", Command.OK, 1);
    private final Command sendMsgGroupCommand = new Command("Compose", Command.OK, 2);
    
    /**
     * openLinkCommand is the default command of the About links; the URL itself travels in the
     * item's "url" attribute.
     */
    private Command openLinkCommand = new Command("Open", Command.ITEM, 1);
    
    /**
     * One ticker instance is shown by both the inbox while refreshing and the contacts tab while
     * syncing.
     */
    private final Ticker plsWaitTicker = new Ticker(AppConfig.PLEASE_WAIT_TEXT, StyleCatalog.defaultStyle);
    private Display display;
    
    /**
     * storage reads and writes the saved objects under the AppConfig store names for common data,
     * users and threads.
     */
    private final ObjectStorage storage = new ObjectStorage();
    
    public Vector usersData; // of ImsyItem types (ImsyContact, ImsyAppln and ImsyGroup)
    
    private Vector msgThreads; // of type (ImsyMsgThread) - sorted based on latest at the beginning
    
    /**
     * cdata holds registration status, identity, sync timestamps, deviceId and attachDir; nearly
     * every request reads imsyId from it, and it is written back through saveCommonData.
     */
    public CommonData cdata;
    
    /**
     * Names of files in attachDir. indexOfAttach checks this list, not the file system.
     */
    public Vector attaches; //ids of the attachments stored in the attach dir
    
    /**
     * Maps each phone-book number to that contact's name; getPIMContactsAsSB fills it and
     * updateContactsDB prefers these names over the names the server sends.
     */
    ParamMap phonePimNums = null;
    
    //screen references
    private CountryPhoneForm createRegForm;
    /**
     * commandAction routes commands by comparing the raising screen with these fields, and each
     * field is set to null when its screen is dismissed so a discarded screen no longer matches.
     */
    private ComposeForm createMsgForm;
    private InviteForm createInviteForm;
    private Screen cameraDisp;
    private VerifySmsForm verifySmsForm;
    private BaseForm msgThreadsList;
    private TabbedForm allTabs;
    private BaseForm openMsgThread;
    private BaseForm attachMsgView; 
    private BaseForm appsForm; //tab in main screen
    private BaseForm groupsForm; //tab in main screen
    private BaseForm contactsForm; // tab in main screen.
    private BaseForm createGroupForm;
    private BaseForm groupDetailsForm;
    private AddMembersForm addGroupMembersForm;
    private BaseForm aboutForm;
    /**
     * Each of these four progress screens is non-null only while its request is outstanding;
     * requestDone and requestError move the display only when the matching field is still set, and
     * then clear it.
     */
    private ProgressScreen regAppAlert; //screen used to register app
    private ProgressScreen leaveGrpAlert; //screen used to leave group
    private ProgressScreen createGrpAlert; //screen used to create group
    private ProgressScreen addMemberGrpAlert; //screen used to add group members
    
    /**
     * Shown in place of an attachment that could not be loaded; stays null if the error picture
     * resource cannot be read.
     */
    private javax.microedition.lcdui.Image errorAttachImage;
    
    /**
     * Shows the splash screen, handing it this midlet; if the splash image or screen cannot be
     * created, initialisation runs right here and its chosen start screen is shown instead.
     */
    protected void startApp() {
	display = Display.getDisplay(this);
	try {
	    final javax.microedition.lcdui.Image i = javax.microedition.lcdui.Image.createImage("/splash.jpg");
	    SplashScreen splashScreen = new SplashScreen(display, i, this);
	    display.setCurrent(splashScreen);
	} catch(Exception e) {
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 209, "Unable to create splash screen", e);
	    this.errorAttachImage = null;
	    final Screen startScreen = initApp();
	    display.setCurrent(startScreen);
            System.gc();
	}
    }
    
    /**
     * Loads saved state and builds every screen. Order matters: cdata must exist before
     * setAttachDir and setDeviceId read it, the inbox form, msgThreads and attaches must be filled
     * before the inbox rows are built, ImsyData.init runs before the screens query it, and the
     * four tab forms must exist before recreateTabs adds them.
     */
    public void imsyMidletInit() {
	//initialise cdata first
	CommonData cd = null;
	try {
	    // A load failure or a null result both lead to fresh data in STATUS_REGISTER, which makes
	    // initApp open the registration form.
	    cd = (CommonData) storage.load(AppConfig.COMMON_DATA_STORE);
	} catch(Exception e) {
	   //ignore
	}
	if (null == cd)
	    cd = new CommonData(AppConfig.STATUS_REGISTER, null, null, null);
		
	this.cdata = cd;
	AppConfig.selfName = cd.name;
	setAttachDir();
	// Saved right away so the directory chosen by setAttachDir is reused on the next launch.
	saveCommonData(); //to store attach dir in rms
	setVersion();
	setDeviceId();
	setUrls();
		
	//initialize data
		
	//initialise phonePimNums
	this.phonePimNums = new ParamMap();
	
	Vector ud = null;
	try {
	    // Any exception while loading users falls back to an empty list.
	    ud = (Vector) storage.load(AppConfig.USERS_STORE);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (null == ud)
	    ud = new Vector();
		
	this.usersData = ud;
	// ---------- BUILD GUI -----------
		 
	createRegForm = null;
	verifySmsForm = null;
	allTabs = null;
	createMsgForm = null;
	cameraDisp = null;
	msgThreadsList = new BaseForm("", StyleCatalog.msgThreadListStyle);
	this.msgThreadsList.setTitle(AppConfig.INBOX_TITLE, StyleCatalog.topLevelTabTitleStyle);
	this.msgThreadsList.setListener(this);
	this.msgThreadsList.addCommand(this.createNewMsgCommand);
	this.msgThreadsList.addCommand(this.refreshCommand);
	this.msgThreadsList.addCommand(this.inviteCommand);
	this.msgThreadsList.addCommand(this.aboutCommand);
	this.msgThreadsList.addCommand(this.exitCommand);
		    
	Vector mt = null;
	try {
	    // Only IOException is caught for the threads store; a null result becomes an empty thread
	    // list.
	    mt = (Vector) storage.load(AppConfig.THREADS_STORE);
	} catch (IOException e) {
	    //ignore
	}
	if (null == mt)
	    mt = new Vector();
	    
	this.attaches = new Vector();
	// The attachment list is rebuilt at each start from the files present in the directory.
	restoreAttachesList(this.cdata.attachDir);
	
	if (true) {
	    ImsyData.init(this);
	}
	
	//initialise msgThreads
	this.msgThreads = mt;
	this.openMsgThread = null;
	this.attachMsgView = null;
	this.appsForm = null;
	this.createGroupForm = null;
	this.groupsForm = null;
	this.contactsForm = null;
	this.groupDetailsForm = null;
	this.aboutForm = null;
	this.leaveGrpAlert = null;
	this.regAppAlert = null;
	this.createGrpAlert = null;
	this.addMemberGrpAlert = null;
	try {
	    // If the error picture cannot be read, the field stays null and showAttachImage then shows
	    // only its caption text.
	    this.errorAttachImage = javax.microedition.lcdui.Image.createImage("/error.png");
	} catch(Exception e) {
	    //ignore
	}
	// The tab forms are built after the data is in place, and recreateTabs comes last because it
	// adds those four forms.
	recreateInboxScreen();
	createContactsScreen();
	createAppsScreen();
	createGroupsScreen();
	recreateTabs();
    }
    
    /**
     * Runs initialisation and returns the screen for the saved status: the registration form, the
     * SMS verification form, the contacts-upload progress screen (showContactsUpload also queues
     * the upload requests again), or the tabs once the request monitor is started.
     */
    public Screen initApp() {
	final long startTime = System.currentTimeMillis();
	
	imsyMidletInit();
	
	Screen startScreen = null;
	    
	if (this.cdata.getStatus() == AppConfig.STATUS_REGISTER) {
	    this.showRegisterForm(false);
	    startScreen = this.createRegForm;
	} else if (this.cdata.getStatus() == AppConfig.STATUS_VERIFY) {
	    this.showVerifySmsForm(false);
	    startScreen = this.verifySmsForm;
	} else if (this.cdata.getStatus() == AppConfig.STATUS_CONTACTS_UPLOAD) {
	    this.showContactsUpload(false);
	    // showContactsUpload builds createRegForm when it is null and calls showProgress when its
	    // progress screen is missing, before this line reads progressScreen.
	    startScreen = this.createRegForm.progressScreen;
	} else { //registered
	    RequestDispatcher.getInstance(this).startMonitor();
	    startScreen = this.allTabs;
	}
	
	//keep the splash screen up for about three seconds in total
	final long elapsed = System.currentTimeMillis() - startTime;
	// Pads the wait to about three seconds: if initialisation took 1200 ms, diff is 1800 and the
	// thread sleeps 1800 ms; if it took 2700 ms, diff is 300, not above 500, so there is no sleep.
	final long diff = 3000L - elapsed;
	if (diff > 500) {
	    try {
		Thread.sleep(diff);
	    } catch (InterruptedException e) {
	    }
	}
	return startScreen;
    }

    protected void pauseApp() {
    }

    /**
     * Stops the request dispatcher, then writes common data and threads so state survives the
     * exit.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Log.init();
        RequestDispatcher.getInstance(this).shutdown();
        saveCommonData();
	saveThreads();
	saveAttaches();
    }
    
    /**
     * Returns true when the directory already existed or mkdir returned normally; an IOException
     * closes the connection and returns false, while other exception types are not caught here.
     */
    boolean createDirForWriteIfNeeded(String rootDir) {
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(rootDir, Connector.READ_WRITE);
	    if (!fc.exists())
		fc.mkdir();
	    fc.close();
	    return true;
	} catch (IOException e) {
	    closeAfterFailure(null, fc);
	    return false;
	}
    }
    
    /**
     * Chooses the attachment folder, trying in turn the stored directory, an imsy_files folder
     * under the private directory, then one under the memory card. The trailing slash is required
     * because every attachment path is built as attachDir + attachId.
     */
    void setAttachDir() {
	if (true) {
	    String rootDir = null;
	    
	    if (null != this.cdata.attachDir) {
		if (createDirForWriteIfNeeded(this.cdata.attachDir))
		    rootDir = this.cdata.attachDir;
			    
	    }
	    if (null == rootDir) {
		    
		// System property naming a private directory; null when the device does not define it, and
		// the candidate is then skipped.
		final String privateDir = System.getProperty("fileconn.dir.private");
		    
		if (null != privateDir) {
		    rootDir = privateDir + "imsy_files" + "/";
		    if (!createDirForWriteIfNeeded(rootDir))
			rootDir = null;
		}
	    }
		    
	    if (null == rootDir) {
		final String memoryCardDir = System.getProperty("fileconn.dir.memorycard");
		if (null != memoryCardDir) {
		    rootDir = memoryCardDir + "imsy_files" + "/";
		    if (!createDirForWriteIfNeeded(rootDir))
			rootDir = null;
		}
	    }
		    
	    //now set attachDir
		    
	    if (null != rootDir)
		this.cdata.attachDir = rootDir;
		
	}
    }

    /**
     * Adds the name of every non-hidden entry in the directory to attaches.
     */
    void restoreAttachesList(String attachDir) {
	FileConnection dc = null;
	try {
	    // A null or unreadable directory throws here; the error is logged and attaches keeps
	    // whatever was added before the failure.
	    dc = (FileConnection) Connector.open(attachDir);
	    for (Enumeration e = dc.list("*", false); e.hasMoreElements();) {
		String fname = (String) e.nextElement();
			
		this.attaches.addElement(fname);
	    } //for each file in dir
	    dc.close();
	} catch(Exception e) {
	    closeAfterFailure(null, dc);
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 512, "restoreAttachesList ex:", e);
	}
    }
    
    /**
     * The built-in version is replaced only when the application descriptor supplies
     * MIDlet-Version.
     */
    void setVersion() {
	if (this.getAppProperty("MIDlet-Version") != null) {
	    AppConfig.VERSION = this.getAppProperty("MIDlet-Version");
	}
    }
    
    /**
     * Picks a device id from the first non-null source: the stored id, a series of handset IMEI
     * system properties, the imsy-random-deviceid application property, and finally a generated
     * value. The first check always runs and sets deviceIdFetched, so cdata.deviceId always
     * receives the result, and a generated id stays the same across launches once common data is
     * saved again.
     */
    void setDeviceId() {
	String deviceId = null;
	boolean deviceIdFetched = false;
	    
	boolean cont = true;
	if (cont && (null == deviceId)) {
	    deviceId = this.cdata.deviceId;
	    deviceIdFetched = true;
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("com.nokia.mid.imei"); //Nokia property
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("phone.imei");
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("com.sonyericsson.imei");
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("IMEI");
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("com.motorola.IMEI");
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("com.samsung.imei");
	}
	if (cont && (null == deviceId)) {
	    deviceId = System.getProperty("com.siemens.imei");
	}
	if (cont && (null == deviceId)) {
	    deviceId = this.getAppProperty("imsy-random-deviceid");
	}
	if (cont && (null == deviceId)) {
	    // Last resort when no property supplies an id: ImsyData.randomString(5), a dash and the
	    // current time in milliseconds.
	    deviceId = ImsyData.randomString(5) + "-" + System.currentTimeMillis();
	}
		
	if (deviceIdFetched)
	    this.cdata.deviceId = deviceId;
	AppConfig.DEVICE_ID = deviceId;
    }
    
    /**
     * Each server URL keeps its default unless the matching application property is present.
     */
    void setUrls() {
	String url = null;
	url = this.getAppProperty("imsy-server-url"); 
	if (url != null) {
	    AppConfig.SERVER_URL = url;
	}
	url = null;
	url = this.getAppProperty("imsy-secure-server-url"); 
	if (url != null) {
	    AppConfig.SECURE_SERVER_URL = url;
	}
	
	url = null;
	url = this.getAppProperty("imsy-push-url"); 
	if (url != null) {
	    AppConfig.PUSH_URL = url;
	}
	
	url = null;
    }
    
    /**
     * Deletes the users, common-data and threads stores independently, so a missing store is
     * reported and the next deletion still runs.
     */
    void deleteAllRMS() {
	//delete usersData
	try {
	    RecordStore.deleteRecordStore(AppConfig.USERS_STORE);
	} catch (RecordStoreNotFoundException e) {
	    e.printStackTrace();
	} catch (RecordStoreException e) {
	    e.printStackTrace();
	}
	//delete common data
	try {
	    RecordStore.deleteRecordStore(AppConfig.COMMON_DATA_STORE);
	} catch (RecordStoreNotFoundException e) {
	    e.printStackTrace();
	} catch (RecordStoreException e) {
	    e.printStackTrace();
	}
	try {
	    RecordStore.deleteRecordStore(AppConfig.THREADS_STORE);
	} catch (RecordStoreNotFoundException e) {
	    e.printStackTrace();
	} catch (RecordStoreException e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Scans the apps tab for the row whose "app" attribute has the same appId and rebuilds that
     * row from the object already attached to it. Returns false when the tab was never built or no
     * row matches; appId is compared case-sensitively.
     */
    boolean repaintRowInAppsScreen(ImsyAppln app) {
	if (this.appsForm == null)
	    return false;
	    
	for (int i = 0; i < this.appsForm.size(); i++) {
	    final FormItem p = this.appsForm.getItem(i);
	    final Object ia = p.getAttribute("app");
	    if (null == ia)
		continue;
	    if (false == (ia instanceof ImsyAppln))
		continue;
	    ImsyAppln ib = (ImsyAppln) ia;
	    // Rows without an app attribute, or with another type, are skipped above, so only app rows
	    // reach this comparison.
	    if (!ib.appId.equals(app.appId)) //has to equal
		continue;
	    //this is same : replace
	    final AppItem si = createItemForApp(ib);
	    this.appsForm.replaceItem(i, si);
	    //do not continue to check
	    return true;
	} //for each apps row
	return false;
    }
    
    /**
     * Same scan as for apps, keyed on groupId; only the first matching row is rebuilt, and false
     * means no groups tab or no match.
     */
    boolean repaintRowInGroupsScreen(ImsyGroup group) {
	if (this.groupsForm == null)
	    return false;
	
	for (int i = 0; i < this.groupsForm.size(); i++) {
	    final FormItem p = this.groupsForm.getItem(i);
	    final Object ia = p.getAttribute("group");
	    if (null == ia)
		continue;
	    if (false == (ia instanceof ImsyGroup))
		continue;
	    ImsyGroup ib = (ImsyGroup) ia;
	    if (!ib.groupId.equals(group.groupId)) //has to equal
		continue;
	    //this is same : replace
	    final GroupItem si = createItemForGroup(ib);
	    this.groupsForm.replaceItem(i, si);
	    //do not continue to check
	    return true;
	} //for each groups row
	
	return false;
    }
    
    /**
     * Deletes only the first row whose group has the same groupId; false when the tab is missing
     * or nothing matches.
     */
    boolean removeRowInGroupsScreen(ImsyGroup group) {
	if (this.groupsForm == null)
	    return false;
	
	for (int i = 0; i < this.groupsForm.size(); i++) {
	    final FormItem p = this.groupsForm.getItem(i);
	    final Object ia = p.getAttribute("group");
	    if (null == ia)
		continue;
	    if (false == (ia instanceof ImsyGroup))
		continue;
	    ImsyGroup ib = (ImsyGroup) ia;
	    if (!ib.groupId.equals(group.groupId)) //has to equal
		continue;
	    //this is same : remove
	    this.groupsForm.deleteItem(i);
	    //do not continue to check
	    return true;
	} //for each groups row
	
	return false;
    }
    
    /**
     * Finds the inbox row whose thread has the message's party type and, ignoring case, its party
     * id, then rebuilds it so a changed status shows; logs and returns false when no row matches.
     */
    boolean repaintRowInInboxScreen(ImsyMsg msg) {
	if (this.msgThreadsList == null)
	    return false;
    
	for (int i = 0; i < this.msgThreadsList.size(); i++) {
	    final FormItem p = this.msgThreadsList.getItem(i);
	    final Object ia = p.getAttribute("thread");
	    if (null == ia)
		continue;
	    if (false == (ia instanceof ImsyMsgThread))
		continue;
	    ImsyMsgThread ib = (ImsyMsgThread) ia;
	    if (ib.bPartyType != msg.bPartyType) //has to equal
		continue;
	    if (!msg.bPartyId.equalsIgnoreCase(ib.bPartyId)) //has to equal
		continue;
	    //this is same : replace
	    final MessageItem si = createItemForThread(ib);
	    this.msgThreadsList.replaceItem(i, si);
	    //do not continue to check
	    return true;
	} //for each thread row
	Log.log("error", "com.telrono.imsy.ImsyMidlet", 721, "No matching imsythead stringitem found for " + msg.bPartyType + " ", msg.bPartyId);
	return false;
    }
    
    /**
     * Rebuilds every inbox row in msgThreads order, which keeps row index i pointing at thread
     * index i; updateMsgThreadSingle and the delete confirmation both rely on that.
     */
    void recreateInboxScreen() {
	if (this.msgThreadsList.size() > 0)
	    this.msgThreadsList.clear();
	    
	for (int i = 0; i < this.msgThreads.size(); i++) {
	    final ImsyMsgThread mt = (ImsyMsgThread) this.msgThreads.elementAt(i);
	    this.msgThreadsList.append(createItemForThread(mt));
	}
	
	if (this.msgThreads.size() > 0) {
	}
    }
    
    /**
     * Builds a new tab pane with the inbox, contacts, groups and apps forms in that order.
     */
    void recreateTabs() {
	if (null != this.allTabs)
	    this.allTabs = null;
	this.allTabs = new TabbedForm(AppConfig.TABS_TITLE, StyleCatalog.tabbedPaneStyle);
	
	javax.microedition.lcdui.Image tabicon1 = null;
	javax.microedition.lcdui.Image tabicon2 = null;
	javax.microedition.lcdui.Image tabicon3 = null;
	javax.microedition.lcdui.Image tabicon4 = null;
	
	// All four icons load in one try block, so a failing icon leaves itself and every later icon
	// null while earlier ones keep their images.
	try {
	    tabicon1 = javax.microedition.lcdui.Image.createImage("/ImsyBarIcon.png");
	    tabicon2 = javax.microedition.lcdui.Image.createImage("/ContactsBarIcon.png");
	    tabicon3 = javax.microedition.lcdui.Image.createImage("/GroupsBarIcon.png");
	    tabicon4 = javax.microedition.lcdui.Image.createImage("/ServicesBarIcon.png");
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	this.allTabs.addTab(this.msgThreadsList, tabicon1, "", StyleCatalog.tabIconStyle);
	this.allTabs.addTab(this.contactsForm, tabicon2, "", StyleCatalog.tabIconStyle);
	this.allTabs.addTab(this.groupsForm, tabicon3, "", StyleCatalog.tabIconStyle);
	this.allTabs.addTab(this.appsForm, tabicon4, "", StyleCatalog.tabIconStyle);
    }
    
    /**
     * The row shows the thread name, the unread flag, the most recent message's text and formatted
     * time and whether it has an attachment, so recentMsg must be non-null. The thread goes on the
     * wrapper under "thread", the key that the row command handler reads.
     */
    public MessageItem createItemForThread(final ImsyMsgThread t) {
	final MessageItem mi = new MessageItem(t.getThreadName(), t.hasUnreadMessages, t.recentMsg.msgText, ImsyData.formatTime(t.recentMsg.updTime), t.recentMsg.doesHaveAttach(), StyleCatalog.msgThreadListItemStyle);
	mi.setDefaultCommand(this.openCommand);
	mi.addCommand(this.deleteThreadCommand);
	final FormItem wrapper = ItemHelper.wrap(mi);
	wrapper.setAttribute("thread", t);
	wrapper.setListener(this);
	return mi;
    }
    
    /**
     * Group rows get Open as the default command plus Compose; the group is stored under "group"
     * for the row command handler.
     */
    public GroupItem createItemForGroup(final ImsyGroup g) {
	final GroupItem gi = new GroupItem(g.getGroupTitleInList(), g.getSummary(), StyleCatalog.grpListItemStyle);
	FormItem wrapper = ItemHelper.wrap(gi);
	wrapper.addCommand(this.openGroupCommand);
	wrapper.setDefaultCommand(this.openGroupCommand);
	wrapper.addCommand(this.sendMsgGroupCommand);
	
	wrapper.setAttribute("group", g);
	wrapper.setListener(this);
	return gi;
    }
    
    /**
     * allowEdit is passed on to ContactItem, and every contact row gets the Compose command with
     * the contact stored under "contact".
     */
    public ContactItem createItemForContact(final ImsyContact c, boolean allowEdit) {
	final ContactItem ci = new ContactItem(c.getImsyName(), c.msisdn, allowEdit, StyleCatalog.grpListItemStyle);
	FormItem wrapper = ItemHelper.wrap(ci);
	wrapper.setAttribute("contact", c);
	if (true) {
	    wrapper.addCommand(this.sendMsgContactCommand);
	}
	wrapper.setListener(this);
	return ci;
    }
    
    /**
     * Commands follow the app's state: registered and removable gets Disable and Compose,
     * registered but not removable gets only Compose, and unregistered gets only Enable.
     */
    public AppItem createItemForApp(final ImsyAppln a) {
	//build data
	final AppItem ai = new AppItem(a.getImsyName(), a.getDescription(), a.getPrice(), StyleCatalog.grpListItemStyle);
	FormItem wrapper = ItemHelper.wrap(ai);
	wrapper.setAttribute("app", a);
	if (a.isRegistered) {
	    if (a.removable)
		wrapper.addCommand(this.disableAppCommand);
	    wrapper.addCommand(this.sendMsgAppCommand);
	} else
	    wrapper.addCommand(this.enableAppCommand);
	wrapper.setListener(this);
	return ai;
    }
    
    /**
     * Builds a conversation row for one message. For an attachment already listed in attaches,
     * fetchAttach returns its id and the picture is decoded from the file at once; otherwise
     * fetchAttach queues a type 12 download with this row as payload and returns null, and
     * requestDone fills the picture in later.
     */
    public ConvAttachItem createItemForMsg(final ImsyMsg m) {
	final ConvAttachItem aii = new ConvAttachItem(m, StyleCatalog.msgConvListItemStyle);
	FormItem wrapper = ItemHelper.wrap(aii);
	wrapper.setAttribute("msg", m);
	wrapper.addCommand(this.openAttachCommand);
	wrapper.setDefaultCommand(this.openAttachCommand);
	wrapper.setListener(this);
	if (null != m.attachId) {
	    javax.microedition.lcdui.Image loadedImage = null;
	    String fetchedAttachId = fetchAttach(m.attachId, aii);
	    if (null != fetchedAttachId) {
		loadedImage = loadAttach(m.attachId);
		showAttachImage(aii, loadedImage);
		loadedImage = null;
		System.gc();
	    } //attach already exists
	} //msg has attach
	return aii;
    }
    
    /**
     * A null image means loading failed: the view gets an error caption and errorAttachImage; a
     * real image clears the caption. refresh redraws the row either way.
     */
    public void showAttachImage(ConvAttachItem aii, javax.microedition.lcdui.Image newImage) {
	AttachmentView v = aii.getAttachmentView();
	if (newImage != null) {
	    v.setImage(newImage);
	    v.setCaption((String) null);
	} else {
	    v.setCaption("Unable to load image");
	    v.setImage(this.errorAttachImage);
	}
	aii.refresh();
    }
    
    
    private Screen showList() {
	final ListForm list = new ListForm("Test list", 1, StyleCatalog.filterPopupStyle); 
	list.append("one", null, StyleCatalog.recipientOptionStyle);
	list.append("two", null, StyleCatalog.recipientOptionStyle);
	list.append("three", null, StyleCatalog.recipientOptionStyle);
	return list;
    }
    
    /**
     * Always builds a new registration form prefilled from cdata's name, number and country code,
     * so returning to it keeps what was entered; with pushToDisplay false the caller decides what
     * to show.
     */
    private void showRegisterForm(boolean pushToDisplay) {
	if (null != this.createRegForm)
	    this.createRegForm = null;
	final CountryPhoneForm regForm = new CountryPhoneForm(display, AppConfig.REGISTER_TITLE, cdata.name, cdata.phNumber, cdata.cc);
	regForm.setListener(this);
	regForm.addCommand(this.okRegisterCommand);
	regForm.addCommand(this.exitCommand);
	createRegForm = regForm;
	if (pushToDisplay)
	    this.display.setCurrent(regForm);
    }

    
    /**
     * Builds a new verification form each time; its Back command leads to a rebuilt registration
     * form in commandAction.
     */
    private void showVerifySmsForm(boolean pushToDisplay) {
	if (null != this.verifySmsForm)
	    this.verifySmsForm = null;
	final VerifySmsForm vf = new VerifySmsForm(AppConfig.VERIFY_TITLE);
	
	//add commands
	vf.addCommand(this.backCommand);
	vf.addCommand(this.verifySmsCommand);
	vf.addCommand(this.exitCommand);
	
	vf.setListener(this);
	this.verifySmsForm = vf;
	if (pushToDisplay)
	    this.display.setCurrent(this.verifySmsForm);
    }
    
    /**
     * Does nothing before the threads are loaded; a write failure is logged and not rethrown.
     */
    public void saveThreads() {
	if (null == this.msgThreads)
	    return;
	try {
	    storage.save(this.msgThreads, AppConfig.THREADS_STORE);
	} catch (IOException e) {
	    //error in storing threads.
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 985, "Unable to store threads", e);
	}
    }
    
    public void saveAttaches() {
    }
    
    /**
     * Handles a failed request by its type code, the same codes requestDone switches on; types 4
     * and 5 have no branch here, so their failures change nothing on screen.
     */
    public void requestError(final NetRequest req, final Exception e)
    {
	// While the tabs are up, the selected tab's form is the screen the user sees.
	final Screen current = Display.getDisplay(this).getCurrent() == this.allTabs ? this.allTabs.getSelectedForm() : Display.getDisplay(this).getCurrent();
		
	switch(req.type) {
	// The error goes onto the verification form's progress screen; in requestDone a type 0 success
	// moves the status to contacts upload, which comes after verification.
	case 0: //register
		
	    showRegisterError();
		
	    break;
	case 1: //contacts sync
	    // The sync ticker is removed in every case, but the alert appears only when the contacts
	    // tab is what the user sees.
	    removeContactsTicker();
	    if (contactsForm != null && current == contactsForm) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.CONTACTS_SYNC_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		ProgressScreen.show(display, errorAlert, contactsForm);
	    }
	    break;
	case 2: //new messages
	    // The alert appears only when the inbox is visible; the refresh ticker is cleared either
	    // way so it does not stay up.
	    if (current == this.msgThreadsList) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.INBOX_LOAD_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		this.display.setCurrent(errorAlert);
	    }
	    hideRefreshingTicker();
	    break;
	case 3: //send message
	    final ImsyMsg m = (ImsyMsg) req.payload;
	    if (null == m) {
		//should never happen
		return;
	    }
	    // The send failed, so status goes back to error. Unlike the success path, the inbox row is
	    // not repainted.
	    m.status = ImsyMsg.MSG_STATUS_ERROR;
	    break;
	// Both app request types share this branch, and only the alert text differs between enabling
	// and disabling.
	case 6: //enable app
	case 7: //disable app
	    ImsyAppln app = null;
	
	    if (null != req.payload) {
		app = (ImsyAppln) req.payload;
	    }
		
	    if (null == app) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1073, "Matching app not found during regUnreg error");
		break;
	    }
	    String msg = AppConfig.APP_REGISTER_ERROR;
	    if (req.type == 7) {
		msg = AppConfig.APP_UNREGISTER_ERROR;
	    }
	    // regAppAlert is set only while the progress screen from enableApp or disableApp is
	    // pending, so a result arriving after it was cleared shows nothing.
	    if (regAppAlert != null) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, msg, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		ProgressScreen.show(display, errorAlert, allTabs);
		this.regAppAlert = null;
	    }
	    break;
	case 8: //leave group
	    ImsyGroup grp = null;
	
	    if (null != req.payload) {
		grp = (ImsyGroup) req.payload;
	    }
		
	    if (null == grp) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1094, "Matching group not found during leave group error");
		break;
	    }
	    // The error returns the user towards the group details form, and clearing leaveGrpAlert
	    // stops any later result for this request from showing again.
	    if (leaveGrpAlert != null) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.LEAVE_GROUP_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		ProgressScreen.show(display, errorAlert, groupDetailsForm);
		this.leaveGrpAlert = null;
	    }
	    break;
	case 9: //create group
	    // Clearing both fields discards the create-group form and its progress screen after
	    // showing the error.
	    if (createGrpAlert != null) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.CREATE_GROUP_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		ProgressScreen.show(display, errorAlert, groupsForm);
		this.createGroupForm = null;
		this.createGrpAlert = null;
	    }
	    break;
	case 10: //add group members
	    // The picker and its progress screen are both discarded after the error is shown.
	    if (addMemberGrpAlert != null) {
		final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.ADD_MEMBER_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		ProgressScreen.show(display, errorAlert, groupDetailsForm);
		this.addGroupMembersForm = null;
		this.addMemberGrpAlert = null;
	    }
	    break;
	// The error goes onto the registration form's progress screen; in requestDone a type 11
	// success leads to the verification form.
	case 11: //verify
	    showPushSmsError();
		
	    break;
	case 12: //fetch attachment
	    // The payload is the conversation row waiting for the picture; passing null makes it show
	    // the error picture and caption.
	    if (null != req.payload && req.payload instanceof ConvAttachItem) {
		showAttachImage((ConvAttachItem) req.payload, null);
	    }
	    //otherwise no action
	    break;
	}
    }
    
    public void requestCancelled(final NetRequest req)
    {
	final Screen current = Display.getDisplay(this).getCurrent();
		
	switch(req.type) {
	case 0: //register
	    if (current == createRegForm) {
	    }
	    break;
	}
    }
    
    /**
     * Turns the messages array of a polling response into ImsyMsg objects, adds them to their
     * threads and returns how many were accepted; a null or empty array returns 0 and changes
     * nothing.
     */
    public int handleNewMessages(final JsonArray msgs) {
	if (null == msgs || msgs.size() == 0)
	    return 0;
	    
	boolean gotNewInboundMsgs = false;
	boolean gotNewGroupMsg = false;
	    
	StringList newMessageList = new StringList();
	for (int i = 0; i < msgs.size(); i++) {
	    JsonObject msgObj = (JsonObject) msgs.get(i);
	    if (msgObj == null)
		continue;
	    // Entries with no msgId, or a "from" value without a colon, are skipped and not counted.
	    if (msgObj.get("msgId") == null)
		continue;
	    final String msgId = (String) msgObj.get("msgId");
	    final String text = (String) msgObj.get("msg");
	    String from = (String) msgObj.get("from");
	    if (null == from || -1 == from.indexOf(':'))
		continue;
	    // "from" is split at its first colon: for example "group:g42" gives message type "group"
	    // and sender id "g42".
	    final String mType = from.substring(0, from.indexOf(':'));
	    final String senderId = from.substring(from.indexOf(':') + 1);
	    final String senderMsisdn = (String) msgObj.get("fromMsisdn");
	    JsonArray attaches = (JsonArray) msgObj.get("attaches");
	    String attachId = null;
	    String attachMime = null;
	    // Only the first attachment of a message is kept.
	    if (attaches != null && attaches.size() > 0) {
		JsonObject a0 = (JsonObject) attaches.get(0);
		attachId = (String) a0.get("attachId");
		attachMime = (String) a0.get("attachMime");
	    }
	    
	    // Both the tag and msisdn are the text after the first colon of fromMsisdn; a tag equal to
	    // "app" in any case makes the sender type app, otherwise it stays user.
	    String senderMsisdnTag = null;
	    try {
		if (null != senderMsisdn) {
		    if (senderMsisdn.indexOf(":") >= 0) {
			senderMsisdnTag = senderMsisdn.substring(senderMsisdn.indexOf(":") + 1);
		    }
		}
	    } catch(Exception e) {
		//ignore
	    }
	    
	    int sType = ImsyMsg.BPARTY_TYPE_USER;
	    if ("app".equalsIgnoreCase(senderMsisdnTag)) {
		sType = ImsyMsg.BPARTY_TYPE_APP;
	    }
	    
	    String msisdn = null;
	    try {
		if (null != senderMsisdn) {
		    if (senderMsisdn.indexOf(":") >= 0) {
			msisdn = senderMsisdn.substring(senderMsisdn.indexOf(":") + 1);
		    }
		}
	    } catch(Exception e) {
		//ignore
	    }
	    ImsyMsg im = null;
	    if ("user".equalsIgnoreCase(mType)) {
		im = new ImsyMsg(ImsyMsg.BPARTY_TYPE_USER, senderId, sType, msisdn, attachId, attachMime, null, text, false, ImsyMsg.MSG_STATUS_DEL_RECV);
		// sentAt is multiplied by 1000 into updTime, so a sentAt of 1500 is stored as 1500000.
		im.updTime = 1000 * Long.parseLong(((TextPart) msgObj.get("sentAt")).toString());
			    
		// A true result from addContactIfNew sets the flag that later triggers notifyUnread.
		if (ImsyData.addContactIfNew(senderId, null)) {
		    gotNewInboundMsgs = true;
		}
			    
	    } else if ("app".equalsIgnoreCase(mType)) {
			
		im = new ImsyMsg(ImsyMsg.BPARTY_TYPE_APP, senderId, sType, msisdn, attachId, attachMime, null, text, false, ImsyMsg.MSG_STATUS_DEL_RECV);
		im.updTime = 1000 * Long.parseLong(((TextPart) msgObj.get("sentAt")).toString());
                        
		ImsyData.noteAppMessage(senderId);
	    } else if ("group".equalsIgnoreCase(mType)) {
				
		im = new ImsyMsg(ImsyMsg.BPARTY_TYPE_GROUP, senderId, sType, msisdn, attachId, attachMime, null, text, false, ImsyMsg.MSG_STATUS_DEL_RECV);
		im.updTime = 1000 * Long.parseLong(((TextPart) msgObj.get("sentAt")).toString());
                        
				
		// For group messages the sender's number is offered as a new contact, and ImsyData is told
		// about the group message with that number.
		if (ImsyData.addContactIfNew(msisdn, null)) {
		    gotNewGroupMsg = true;
		}
			    
		ImsyData.noteGroupMessage(senderId, msisdn);
	    } else { //unknown mType
		// Messages whose type is not user, app or group are dropped without being counted.
		continue;
	    }
	    
	    if (null != im) {
		newMessageList.add(im);
	    }
	} //for each message
    
	// updateMsgThreads changes only the thread list, not the inbox rows, so the polling handler
	// rebuilds the inbox when the count is above zero.
	updateMsgThreads(newMessageList);
	    
	saveUsersDB();
	    
	// notifyUnread runs only when some addContactIfNew call returned true, not for every new
	// message.
	if (gotNewInboundMsgs || gotNewGroupMsg) {
	    ImsyData.notifyUnread();
	}
    
	return newMessageList.size();
    }
    
    /**
     * Handles a successful response by request type. Each branch first parses the body as JSON
     * and, on an exception or a null root, hands the same request to requestError; then it updates
     * cdata, usersData or the threads, saves what changed and refreshes the affected screens.
     */
    public void requestDone(final NetRequest req, final InputStream resp, final String content_type)
    {
	final Screen current = Display.getDisplay(this).getCurrent();
		
	JsonObject jo = null; //json object at root level, does not handle array type
	JsonArray ja = null; //json array at root level
	
	switch(req.type) {
	case 0: //register
	    //the user submitted details. But verification is still pending.
		
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1309, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1316, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object at top"));
		return;
	    }
		
	    // The registration response supplies the user's id, the starting value for message polling
	    // and the photo reference.
	    this.cdata.imsyId = (String) jo.get("imsyId");
		
	    TextPart t = (TextPart) jo.get("currentSince");
	    this.cdata.currentSince = "" + t;
	    
	    this.cdata.selfPhoto = (String) jo.get("photo");
		
	    // The new status is saved before the upload starts, so a restart in this status resumes at
	    // the contacts upload through initApp.
	    this.cdata.status = AppConfig.STATUS_CONTACTS_UPLOAD;
		
	    //store state of common data and other data
	    saveCommonData();
		
	    //start uploading contacts
	    showContactsUpload(true);
		
	    break;
	
	case 1: //contacts sync
	    
	    try {
		ja = (JsonArray) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1508, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == ja) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1515, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object in response at top"));
		return;
	    }
	    // Contact details are merged into usersData before the timestamp is recorded.
	    updateContactsDB(ja);
		
	    // The payload is the timestamp the sync was requested with; the first upload passes null,
	    // which leaves contactsTS unchanged.
	    if (null != req.payload) { //if contactsTs (request's parameter available)
		this.cdata.contactsTS = (String) req.payload;
	    }

	    saveCommonData();
	    
	    // The contacts list is rebuilt only when that tab exists, and the sync ticker is removed
	    // with it.
	    if (contactsForm != null) {
		recreateItemsForContactsScreen();
		removeContactsTicker();
	    }
	    break;
	case 2: //new messages
	    
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1381, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1388, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object at top"));
		return;
	    }
	    
	    // The server's contacts, apps and groups timestamps are compared with the stored ones
	    // below to decide which follow-up fetches to queue.
	    String serverContactsTS = ((TextPart) jo.get("contactsTS")).toString();
	    
	    //check each of apps/groups/users versions, if different call corresponding nw request
	    TextPart serverAppsTS = (TextPart) jo.get("appsTS");
	    TextPart serverGroupsTS = (TextPart) jo.get("groupsTS");
	    
	    TextPart sinceTS = (TextPart) jo.get("currentSince");
	    
	    //refresh inbox screen and the current tab and tick count
	    ja = (JsonArray) jo.get("messages");
	    int newMsgs = handleNewMessages(ja);
	    if (newMsgs > 0) {
		//refresh current open screen
		if (openMsgThread != null) {
		    final ImsyMsgThread mt = (ImsyMsgThread) this.openMsgThread.getData();
		    recreateConversationItems(mt);
		    mt.hasUnreadMessages = false;
		}
		recreateInboxScreen();
		ImsyData.flush();
		saveThreads();
	    }
	    
	    // makePendingRequest sends this value as "since" on the next poll, so later polls ask only
	    // for newer messages.
	    this.cdata.currentSince = sinceTS.toString();
	    
	    // A contacts sync is queued whenever the timestamps differ, including when none is stored;
	    // its payload is the server value, so a successful sync stores it and stops the repeat.
	    if (null != serverContactsTS && !serverContactsTS.equalsIgnoreCase(this.cdata.contactsTS)) {
		makeContactsSyncNwRequest(serverContactsTS);
	    }
	    
	    // The registration fetch passes a null timestamp and leaves appsTS null, so the first poll
	    // adopts the server value instead of fetching again: a stored null and a server "17" make
	    // appsTS "17", the comparison below is equal, and no request is queued.
	    if (this.cdata.appsTS == null && serverAppsTS != null) {
		this.cdata.appsTS = serverAppsTS.toString(); //to avoid second call to apps req
	    }
	    if (null != serverAppsTS && false == serverAppsTS.toString().equalsIgnoreCase(this.cdata.appsTS)) {
		makeAppsNwRequest(serverAppsTS.toString());
	    }
	    
	    // Same adoption for groups, so a stored null never triggers a second groups fetch.
	    if (this.cdata.groupsTS == null && serverGroupsTS != null) {
		this.cdata.groupsTS = serverGroupsTS.toString(); //to avoid second call to groups req
	    }
	    if (null != serverGroupsTS && false == serverGroupsTS.toString().equalsIgnoreCase(this.cdata.groupsTS)) {
		makeGroupsNwRequest(serverGroupsTS.toString());
	    }
	    
	    
	    // The new polling position and any adopted timestamps are saved before the refresh ticker
	    // is cleared.
	    saveCommonData();
	    hideRefreshingTicker();
	    break;
	case 3: //send message
	    try {
		ja = (JsonArray) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1465, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
            // An empty array is handled like a parse failure, because the message id is read from
            // its first element.
            if (null == ja || ja.size() < 1) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1472, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object at top"));
		return;
	    }
	    JsonObject resp1 = (JsonObject) ja.get(0);
	    final ImsyMsg p = (ImsyMsg) req.payload;
	    if (null == p) {
		//should never happen
		requestError(req, new Exception("invalid reference to msg in send msg request"));
		return;
	    }
	    
	    String mid = (String) resp1.get("msgId");
	    // The payload is the ImsyMsg that sendNewImsyMsg placed in its thread, so the thread sees
	    // the new id and the sent status.
	    p.msgId = mid;
	    p.status = ImsyMsg.MSG_STATUS_SENT;
	
	    // Rebuilding the inbox row shows the changed status.
	    this.repaintRowInInboxScreen(p);
		
	    break;
	case 4: //fetch apps
	    try {
		// A null root makes jo.get throw inside the try block, so it takes the same requestError
		// path as a parse failure.
		jo = (JsonObject) new JsonParser().parse(resp);
		ja = null;
		ja = (JsonArray) jo.get("apps");
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1557, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == ja) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1564, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object or apps object in response at top"));
		return;
	    }
	    
	    // Only the stored apps change here; the apps tab is rebuilt by the groups response or by
	    // repaint calls.
	    updateAppsDB(ja);
	    
	    if (null != req.payload) { //if appsTs (request's parameter available)
		this.cdata.appsTS = (String) req.payload;
	    }
	    //a) store data
	    saveCommonData();
	    
	    break;
	case 5: //fetch groups
	    
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
		ja = null;
		ja = (JsonArray) jo.get("groups");
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1813, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == ja) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1820, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object or groups object in response at top"));
		return;
	    }
	    // A groups response may name members not yet known as contacts; a contacts sync with the
	    // current timestamp then fetches their details.
	    boolean reqContactSync = updateGroupsDB(ja);
	    
	    if (reqContactSync) { //if contacts added
		makeContactsSyncNwRequest(this.cdata.contactsTS);
	    }
		
	    if (null != req.payload) { //if groupsTs (request's parameter available)
		this.cdata.groupsTS = (String) req.payload;
	    }
	    
	    // A status below ready means this response finishes registration, since showContactsUpload
	    // queues contacts, apps and groups in that order; the status becomes ready and the polling
	    // monitor starts.
	    if (this.cdata.status < AppConfig.STATUS_READY) {
		//successfully registered.
		this.cdata.status = AppConfig.STATUS_READY;
		
		//a) start monitor thread
		RequestDispatcher.getInstance(this).startMonitor();
	    }
	    // The registration screens are dropped and all tabs are rebuilt and shown. This happens
	    // for every groups response, including ones triggered by a timestamp change, so the tabs
	    // come to the front each time.
	    this.createRegForm = null;
	    this.verifySmsForm = null;
	    this.recreateItemsForAppsScreen();
	    recreateInboxScreen();
	    this.recreateItemsForContactsScreen();
	    this.recreateItemsForGroupsScreen();
	    showInbox();
		
	    //b) store data
	    saveCommonData();
	    break;
	case 6: //enable app
	case 7: //disable app
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1594, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1601, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object in response at top"));
		return;
	    }
	    // The response's appId is used only when the request carried no app object.
	    String appId = (String) jo.get("appId");
	    
	    ImsyAppln app = null;
	    if (null != req.payload) {
		app = (ImsyAppln) req.payload;
	    } else { //alternative: find in memory
		app = ImsyData.appById(appId);
	    }
	    
	    if (null == app) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1618, "Matching app not found for ", appId);
		break;
	    }
    
	    // The new flag is saved and the row rebuilt, so its commands switch between Enable and
	    // Disable or Compose.
	    if (req.type == 6) {
		app.isRegistered = new Boolean(true);
	    } else {
		app.isRegistered = new Boolean(false);
	    }
	    saveUsersDB();
	    boolean repainted = repaintRowInAppsScreen(app);
	    if (!repainted) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1635, "Unable to repaint row in app screen for app:", app.getImsyName());
	    }
	
	    // Only while the progress screen is pending does the display return to the tabs, with the
	    // apps form refreshed.
	    if (regAppAlert != null) {
		showAppsTabScreen();
		this.regAppAlert = null;
	    }
	
	    break;
	case 8: //leave group
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1696, "Unable to parse response for "+req.type+" ", e);
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1703, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object in response at top"));
		return;
	    }
	    String groupId = (String) jo.get("groupId");
	    
	    ImsyGroup grp = null;
	    if (null != req.payload) {
		grp = (ImsyGroup) req.payload;
	    } else { //alternative: find in memory
		grp = ImsyData.groupById(groupId);
	    }
	    
	    if (null == grp) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1720, "Matching group not found for ", groupId);
		break;
	    }
	    
	    // A left group stays in usersData with iAmMember false; only its row is removed.
	    grp.iAmMember = new Boolean(false);
	    saveUsersDB();
	    boolean removed = removeRowInGroupsScreen(grp);
	    if (!removed) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1735, "Unable to remove row in groups screen for group:", grp.getImsyName());
	    }
	
	    // The details form belonged to the group just left, so it is discarded along with the
	    // progress screen.
	    if (leaveGrpAlert != null) {
		showTabScreen();
		leaveGrpAlert = null;
		groupDetailsForm = null;
	    }
	    break;
	case 9: //create group
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1649, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1656, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object in response at top"));
		return;
	    }
	    String ngrpId = (String) jo.get("groupId");
	    
	    // The name comes from the payload, which createGroup sets to the name it sent; the group
	    // id stands in when it is absent.
	    String nGrpName = null;
	    if (null != req.payload) {
		nGrpName = (String) req.payload;
	    } else { //alternative: grp id
		nGrpName = ngrpId;
	    }
	    // The new group starts with no members and with membership true, and its row goes to the
	    // top of the groups tab.
	    ImsyGroup ngrp = new ImsyGroup(nGrpName, ngrpId, new Vector(), new Boolean(true));
	    usersData.addElement(ngrp);
	    saveUsersDB();
	    groupsForm.insertItem(0, createItemForGroup(ngrp));
	    if (createGrpAlert != null) {
		showTabScreen();
		this.createGroupForm = null;
		this.createGrpAlert = null;
	    }
	    break;
	case 10: //add group members
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1751, "Unable to parse response for "+req.type+" ", e);
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1758, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object in response at top"));
		return;
	    }
	    String groupId2 = (String) jo.get("groupId");
	    
	    ImsyGroup grp2 = null;
	    if (null != req.payload) {
		grp2 = (ImsyGroup) req.payload;
	    } else { //alternative: find in memory
		grp2 = ImsyData.groupById(groupId2);
	    }
	    
	    if (null == grp2) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1775, "Matching group not found for ", groupId2);
		break;
	    }
    
	    // Each entry of the response's members array is an object with an "msisdn" field; only
	    // those numbers are passed to the group.
	    JsonArray members = (JsonArray) jo.get("members");
	    //need to update group members, and repaint current row in group details form
	    Vector members2 = new Vector();
	    for (int i = 0; i < members.size(); i++) {
		JsonObject m1 = (JsonObject) members.get(i);
		String msisdn = (String) m1.get("msisdn");
		members2.addElement(msisdn);
	    }
	    
	    grp2.addMembers(members2);
	    
	    saveUsersDB();
	    // An open details form is refilled and the group's row rebuilt so the new member count and
	    // summary show.
	    if (this.groupDetailsForm != null) {
		showGroupMembers(grp2);
	    }
	    if (groupsForm != null) {
		repaintRowInGroupsScreen(grp2);
	    }
	    // Only while the progress screen is pending does the display go back to the details form
	    // and the picker get discarded.
	    if (addMemberGrpAlert != null) {
		this.display.setCurrent(this.groupDetailsForm);
		this.addGroupMembersForm = null;
		this.addMemberGrpAlert = null;
	    }
	    break;
	case 11: //verify
	    
	    try {
		jo = (JsonObject) new JsonParser().parse(resp);
	    } catch(Exception e) {
		//unable to parse json
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1349, "Unable to parse response for "+req.type+" ", e.getMessage());
		requestError(req, e);
		return;
	    }
	    if (null == jo) {
		//json could not be parsed at root level.
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 1356, "Unable to parse json response for "+req.type, " ");
		requestError(req, new Exception("invalid json object at top"));
		return;
	    }
		
	    // The status is saved as verify so a restart opens the verification form.
	    this.cdata.status = AppConfig.STATUS_VERIFY;
		
	    //store state of common data and other data
	    saveCommonData();
		
	    showVerifySmsForm(true);
		
	    break;
		
	case 12: //fetch attachment
	    if (null != req.payload && req.payload instanceof ConvAttachItem) { //an item is waiting for the image
		// attachId comes from the request parameters. A null image from storeAttach makes showAttachImage
		// show the error picture.
		final Image newImage = storeAttach(req.params.get("attachId"), resp);
		showAttachImage((ConvAttachItem) req.payload, newImage);
		System.gc();
	    }
	    else { //no active screen, so no image
		// The picture is still written and listed, so a later createItemForMsg finds it locally
		// instead of downloading it again.
		storeAttach(req.params.get("attachId"), resp);
		System.gc();
	    }
	    break;
	    
	}
    }

    public void showInbox()
    {
	// Only brings the tab pane to the front; the selected tab is left as it was.
	this.showTabScreen();
    }
    
    /**
     * Builds a new About form each time: the user's own name and number, the app version, and five
     * links, the first of whose URLs ends with the user's imsyId.
     */
    public void showAbout()
    {
	if (this.aboutForm != null)
	    this.aboutForm = null;
		
	this.aboutForm = new BaseForm(AppConfig.ABOUT_TITLE);
	this.aboutForm.addCommand(this.backCommand);
	this.aboutForm.setListener(this);
	
	ContactItem ci0 = new ContactItem(this.cdata.getName(), this.cdata.getMsisdn(), false, StyleCatalog.grpListItemStyle);
	this.aboutForm.append(ci0);
	ContactItem ci = new ContactItem(AppConfig.ABOUT_VERSION_LABEL, AppConfig.appVersion(), false, StyleCatalog.grpListItemStyle);
	this.aboutForm.append(ci);
	LabelItem lik = createAboutLink(AppConfig.ABOUT_LINK1_LABEL, AppConfig.ABOUT_LINK1_URL_PREFIX+this.cdata.imsyId);
	this.aboutForm.append(lik);
	lik = createAboutLink(AppConfig.ABOUT_LINK2_LABEL, AppConfig.ABOUT_LINK2_URL);
	this.aboutForm.append(lik);
	lik = createAboutLink(AppConfig.ABOUT_LINK3_LABEL, AppConfig.ABOUT_LINK3_URL);
	this.aboutForm.append(lik);
	lik = createAboutLink(AppConfig.ABOUT_LINK4_LABEL, AppConfig.ABOUT_LINK4_URL);
	this.aboutForm.append(lik);
	lik = createAboutLink(AppConfig.ABOUT_LINK5_LABEL, AppConfig.ABOUT_LINK5_URL);
	this.aboutForm.append(lik);
	
	this.display.setCurrent(this.aboutForm);
    }
    
    /**
     * The URL travels in the item's "url" attribute; the row command handler reads it and opens it
     * through openUrl.
     */
    public LabelItem createAboutLink(String title, String url) {
	LabelItem li = new LabelItem("", title, StyleCatalog.aboutListItemStyle);
	li.addCommand(this.openLinkCommand);
	li.setDefaultCommand(this.openLinkCommand);
	li.setListener(this);
	li.setAttribute("url", url);
	return li;
    }
    
    public void saveCommonData() {
	if (null == this.cdata)
	    return;
	// A write failure is only logged, so callers continue with the in-memory state.
	try {
	    storage.save(this.cdata, AppConfig.COMMON_DATA_STORE);
	} catch (IOException e) {
	    //error in storing commondata.
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 1996, "Unable to store common data", e);
	}
    }
    
    /**
     * Merges the server's contact list into usersData and saves it. Contacts are matched by phone
     * number rather than msisdn, and contacts missing from the response are left as they are.
     */
    public void updateContactsDB(final JsonArray ja) {
	    
	Vector phonesToApp = new Vector();
	    
	for (int i = 0; i < ja.size(); i++) {
	    final JsonObject o = (JsonObject) ja.get(i);
	    	
	    final String msisdn = (String) o.get("msisdn");
	    final String iname = (String) o.get("name");
	    final String number = (String) o.get("number");
	    final Boolean isImsyUser = (Boolean) o.get("isImsyUser");
	    final String photo = (String) o.get("photo");
	    
	    if (phonesToApp.indexOf(msisdn) == -1) {
		phonesToApp.addElement(msisdn);
	    }

	    ImsyContact c = ImsyData.contactByNumber(number);
	    if (null != c) { //found
		// The name is chosen in order: the phone-book name for that number, then the server's
		// name, then the number itself.
		final String pimName = number != null ? phonePimNums.get(number) : null;
		c.iname = pimName != null ? pimName : (iname != null ? iname : number);
		c.number = number;
		c.msisdn = msisdn;
		// A missing isImsyUser counts as false, which keeps the contact off the contacts tab.
		c.isImsyUser = isImsyUser != null ? isImsyUser : new Boolean(false);
		c.photo = photo;
	    } else {
		final String pimName = number != null ? phonePimNums.get(number) : null;
		final ImsyContact newC = new ImsyContact(msisdn, number, pimName != null ? pimName : (iname != null ? iname : number), isImsyUser != null ? isImsyUser : new Boolean(false), photo);
		// Numbers with no matching contact become new contacts appended to usersData.
		usersData.addElement(newC);
	    }
			    
	} //for each item
	

	saveUsersDB(); //save contacts
    }
    
    /**
     * Replaces each listed app by removing the stored object and appending a newly built one, so
     * updated apps move to the end of usersData and apps missing from the response remain. Rows
     * built earlier keep the old object until the apps tab is rebuilt.
     */
    public void updateAppsDB(final JsonArray ja) {
	Vector appsToApp = new Vector();
	for (int i = 0; i < ja.size(); i++) {
	    final JsonObject o = (JsonObject) ja.get(i);
	    final String appId = (String) o.get("appId");
	    final String name = (String) o.get("name");
	    final String desc = (String) o.get("description");
	    final String price = (String) o.get("price");
	    final Boolean isRegistered = (Boolean) o.get("registered");
	    final Boolean removable = (Boolean) o.get("removable");
	    final String configureUrl = (String) o.get("configureUrl");
	    final String helpUrl = (String) o.get("helpUrl");
	    final String iconSmallUrl = (String) o.get("iconSmallUrl");
	    final TextPart updatedAtStr = (TextPart) o.get("updatedAt");
	    
	    if (appsToApp.indexOf(appId) == -1) {
		appsToApp.addElement(appId);
	    }

	    ImsyAppln a = ImsyData.appById(appId);
	    usersData.removeElement(a);
	    // updatedAt stays 0 when the field is missing or not a number.
	    long updatedAt = 0;
	    try {
		updatedAt = Long.parseLong(updatedAtStr.toString());
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    ImsyAppln na = new ImsyAppln(appId, name, desc, price, isRegistered, configureUrl, helpUrl, iconSmallUrl, removable, updatedAt);
	    usersData.addElement(na);
	} //for each item
	
	saveUsersDB(); //save apps
    }
    
    /**
     * Replaces each listed group the same way as apps, rebuilding its member list and marking the
     * user as a member; returns true when any member number was new as a contact, which makes the
     * caller run a contacts sync.
     */
    public boolean updateGroupsDB(final JsonArray ja) {
	    
	Vector groupsToApp = new Vector();
	boolean newContactsAdded = false;
	
	for (int i = 0; i < ja.size(); i++) {
	    final JsonObject o = (JsonObject) ja.get(i);
	    
	    final String groupId = (String) o.get("groupId");
	    final String name = (String) o.get("name");
	    final JsonArray members = (JsonArray) o.get("members");
	    
	    if (groupsToApp.indexOf(groupId) == -1) {
		groupsToApp.addElement(groupId);
	    }

	    ImsyGroup g = ImsyData.groupById(groupId);
	    usersData.removeElement(g);
	    
	    Vector mv = new Vector();
	    for (int j = 0; j < members.size(); j++) {
		String s = (String) members.get(j);
		// The user's own number, compared ignoring case, is left out of the member list; null
		// entries are kept.
		if (s == null || (false == s.equalsIgnoreCase(this.cdata.getMsisdn()))) {
		    mv.addElement(s);
		    //check if this member is a contact not known yet
		    if (ImsyData.addContactIfNew(s, s)) {
			newContactsAdded = true;
		    }
		}
	    }
		    
	    ImsyGroup ng = new ImsyGroup(name, groupId, mv, new Boolean(true));
	    usersData.addElement(ng);
	    
	} //for each item
	
	saveUsersDB(); //save groups
	
	return newContactsAdded;
    }
    
    /**
     * Writes the whole users list; a failure is only logged.
     */
    public void saveUsersDB() {
	    
	if (null == usersData)
	    return;
	    
	try {
	    storage.save(usersData, AppConfig.USERS_STORE);
	}
	catch (IOException e) {
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 2146, "Unable to store users data ex:", e.getMessage());
	}
    }
    
    /**
     * Shows the upload progress on the registration form, creating the form and its progress
     * screen when missing, for instance after a restart in this status.
     */
    public void showContactsUpload(boolean pushToDisplay) {
	if (null == this.createRegForm)
	    this.showRegisterForm(false);
	if (null == this.createRegForm.progressScreen) { //progress screen is null
	    //create fresh progress screen
	    this.createRegForm.showProgress();
	    if (pushToDisplay)
		this.display.setCurrent(this.createRegForm.progressScreen);
	}
		
	this.createRegForm.progressScreen.setText(AppConfig.UPLOADING_CONTACTS_TEXT);
	// Null timestamps send "0" for contacts and, because they are also the payloads, leave the
	// stored timestamps unchanged; the groups response queued last completes registration.
	makeContactsSyncNwRequest(null); //null string as contactsTS
	makeAppsNwRequest(null); //null string as appsTS
	makeGroupsNwRequest(null); //null string as groupsTS
    }
    
    /**
     * Requires createRegForm to exist. The OK command is added to the progress screen, and any
     * command from that screen returns the user to the registration form in commandAction.
     */
    public void showPushSmsError() {
	if (null == this.createRegForm.progressScreen) { //progress screen is null
	    //create fresh progress screen
	    this.createRegForm.showProgress();
	    this.display.setCurrent(this.createRegForm.progressScreen);
	}

	this.createRegForm.progressScreen.setTitle(AppConfig.ALERT_TITLE);
	this.createRegForm.progressScreen.setText(AppConfig.PUSH_SMS_ERROR_TEXT);
	this.createRegForm.progressScreen.addCommand(this.okCommand);
	
	// The Register command is added again to the registration form so the user can retry.
	this.createRegForm.addCommand(this.okRegisterCommand);
    }
    
    /**
     * Requires verifySmsForm to exist; any command from its progress screen returns the user to
     * the verification form.
     */
    public void showRegisterError() {
	if (null == this.verifySmsForm.progressScreen) { //progress screen is null
	    //create fresh progress screen
	    this.verifySmsForm.showProgress();
	    this.display.setCurrent(this.verifySmsForm.progressScreen);
	}

	this.verifySmsForm.progressScreen.setTitle(AppConfig.ALERT_TITLE);
	this.verifySmsForm.progressScreen.setText(AppConfig.REGISTER_ERROR_TEXT);
	this.verifySmsForm.progressScreen.addCommand(this.okCommand);
    }
    
    private StringBuffer phonePimToSB() {
	StringBuffer sb = new StringBuffer();
	// Writes each phone-book number followed by a newline.
	StringIterator it = this.phonePimNums.keys();
	while (it.hasNext()) {
	    sb.append(it.next()).append("\n");
	}
	return sb;
    }
    
    /**
     * Reads the phone book once: when the map already has entries they are reused; otherwise every
     * phone number of every contact is put into the map with that contact's name, and the numbers
     * are returned one per line.
     */
    private StringBuffer getPIMContactsAsSB() {
	if (this.phonePimNums != null && this.phonePimNums.size() > 0) {
	    return phonePimToSB();
	}
	// The map is replaced before reading, so a failed open leaves it empty and the next call tries
	// the phone book again.
	this.phonePimNums = new ParamMap();
	PIM pim = PIM.getInstance();
	PIMList contactList;
	try {
	    contactList = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
	} catch (Exception e) {
	    return new StringBuffer();
	}
	Enumeration items;
	try {
	    items = contactList.items();
	} catch (Exception e) {
	    return new StringBuffer();
	}
	while (items.hasMoreElements()) {
	    PIMItem contact = (Contact) items.nextElement();
	    // The formatted name is preferred, then the first NAME value; a contact with neither maps
	    // its numbers to a null name.
	    String name = contact.countValues(Contact.FORMATTED_NAME) > 0 ? contact.getString(Contact.FORMATTED_NAME, 0) : null;
	    if (null == name && contact.countValues(Contact.NAME) > 0) {
		name = contact.getString(Contact.NAME, 0);
	    }
	    int telCount = contact.countValues(Contact.TEL);
	    for (int i = 0; i < telCount; i++) {
		contact.getAttributes(Contact.TEL, i);
		String number = contact.getString(Contact.TEL, i);
		// Every phone number of a contact maps to the same name.
		this.phonePimNums.put(number, name);
	    }
	}
	try {
	    contactList.close();
	} catch (Exception e) {
	    //ignore
	}
	return phonePimToSB();
    }
    
    /**
     * Phone-book numbers come first, then the numbers of stored contacts not listed yet, one per
     * line. A failed phone-book read is logged, and the upload proceeds with the stored contacts
     * only.
     */
    public StringBuffer getAllNumbersAsSB() {
	// Numbers go in the "added" vector as they are written, which keeps any number from appearing
	// twice: phone-book numbers A and B with stored contacts B and C give A, B and C, one per
	// line.
	Vector added = new Vector();
	StringBuffer allNums = new StringBuffer();
	StringBuffer pimNums = getPIMContactsAsSB();
	if (pimNums.length() == 0) {
	    Log.log("error", "com.telrono.imsy.ImsyMidlet", 2286, "unable to load phone contacts");
	} else {
	    allNums.append((Object) pimNums);
	}
	for (StringIterator it = this.phonePimNums.keys(); it.hasNext();) {
	    added.addElement(it.next());
	}
	final Vector contacts = ImsyData.allContacts();
	for (int i = 0; i < contacts.size(); i++) {
	    final ImsyContact contact = (ImsyContact) contacts.elementAt(i);
	    if (!added.contains(contact.number)) {
		allNums.append(contact.number).append("\n");
		added.addElement(contact.number);
	    }
	}
	return allNums;
    }


    public void showTabScreen() {
	this.display.setCurrent(this.allTabs);
    }
    
    public void showAppsTabScreen() {
	// The apps form is refreshed before the tabs are shown, so rebuilt rows appear.
	this.appsForm.refresh();
	this.display.setCurrent(this.allTabs);
    }
    
    
    public void removeContactsTicker() {
	if (contactsForm != null) {
	    contactsForm.setTicker(null);
	}
    }
    
    public void addContactsTicker() {
	if (contactsForm != null) {
	    contactsForm.setTicker(this.plsWaitTicker);
	}
    }
    
    /**
     * Queues a type 1 request that uploads every known number as a plain-text file part, with
     * contactsTS "0" when no timestamp is given, and shows the contacts ticker until the result
     * arrives.
     */
    public void makeContactsSyncNwRequest(String contactsTs) {
	addContactsTicker();
	ParamMap pm = new ParamMap();
	
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("protoVersion", "2");
	pm.put("contactsTS", (null == contactsTs) ? "0" : contactsTs);
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	
	
	StringBuffer allNums = getAllNumbersAsSB();
	// getBytes uses the platform's default character encoding.
	byte[] mNums = (allNums.toString()).getBytes();
	FilePart contacts = new FilePart("msisdnFile", "msisdnFile", "text/plain", mNums);
	
	// The payload is the timestamp exactly as given, possibly null, and requestDone stores it on
	// success.
	NetRequest nr = new NetRequest(1, pm, contacts, contactsTs);
	RequestDispatcher.getInstance(this).enqueue(nr);
    }
    
    public void makeAppsNwRequest(String appsTs) {
	
	ParamMap pm1 = new ParamMap();
	pm1.put("imsyId", this.cdata.imsyId);
	pm1.put("platform", AppConfig.platform());
	pm1.put("deviceId", AppConfig.deviceId());
	pm1.put("version", AppConfig.appVersion());
	// Type 4 request; its payload appsTs is stored as the apps timestamp on success.
	NetRequest nr1 = new NetRequest(4, pm1, appsTs);
	RequestDispatcher.getInstance(this).enqueue(nr1);
    }
    
    public void makeGroupsNwRequest(String groupsTs) {
	ParamMap pm2 = new ParamMap();
	pm2.put("imsyId", this.cdata.imsyId);
	pm2.put("platform", AppConfig.platform());
	pm2.put("deviceId", AppConfig.deviceId());
	pm2.put("version", AppConfig.appVersion());

	// Type 5 request; its payload groupsTs is stored as the groups timestamp on success.
	NetRequest nr2 = new NetRequest(5, pm2, groupsTs);
	RequestDispatcher.getInstance(this).enqueue(nr2);
    }
    
    /**
     * Returns the poll request already queued when there is one, so repeated refreshes do not pile
     * up; otherwise queues a type 2 request asking for messages since cdata.currentSince.
     */
    public NetRequest makePendingRequest() {
	final NetRequest r1 = RequestDispatcher.getInstance(this).findPending(); //reuse a queued request if any
	if (null != r1)
	    return r1;
		
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("since", this.cdata.currentSince);
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());

		
	final NetRequest nr = new NetRequest(2, pm, null);
	RequestDispatcher.getInstance(this).enqueue(nr);
	return nr;
    }
    
    public NetRequest makeNewMsgRequest(final ImsyMsg m, final byte[] attachData) {
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("msg", m.msgText);
	// Any party type other than user or app is addressed as a group: a user with id u7 is sent to
	// "user:u7".
	String pType = "group:";
	switch (m.bPartyType) {
	case ImsyMsg.BPARTY_TYPE_USER:
	    pType = "user:";
	    break;
	case ImsyMsg.BPARTY_TYPE_APP:
	    pType = "app:";
	    break;
	}
	pm.put("to", pType + m.bPartyId);
		
	FilePart fp = null;
	if (null != attachData) {
	    // The picture is sent as a file part named by the message's attachId under the field
	    // "attach".
	    fp = new FilePart(m.attachId,"attach", "image/binary", attachData);
	}
		
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	    
	NetRequest nr = null;
	if (null != fp)
	    nr = new NetRequest(3, pm, fp, m);
	else
	    nr = new NetRequest(3, pm, m);
		
	RequestDispatcher.getInstance(this).enqueue(nr);
	return nr;
    }
    
    /**
     * Moves the message's thread, or a new one, to the front of both msgThreads and the inbox rows
     * and adds the message to it.
     */
    public ImsyMsgThread updateMsgThreadSingle(final ImsyMsg m) {
	ImsyMsgThread mt = null;
	    
	for (int j = 0; j < this.msgThreads.size(); j++) {

	    final ImsyMsgThread jt = (ImsyMsgThread) this.msgThreads.elementAt(j);
	    if (null == jt) //hanging item
		continue;
	    if (jt.bPartyType != m.bPartyType)
		continue;
	    if (false == jt.bPartyId.equalsIgnoreCase(m.bPartyId))
		continue;
		
	    mt = jt;
	    //remove from here.
	    this.msgThreads.removeElementAt(j);
		    
	    // Deleting row j removes this thread's row, because recreateInboxScreen keeps row order
	    // equal to msgThreads order.
	    if (this.msgThreadsList.size() > j) //the list has a row at index j
		this.msgThreadsList.deleteItem(j);
	    break;
	} //for each msg thread

	if (null == mt) { //no such message thread
	    // A new thread uses the party id as its name.
	    mt = new ImsyMsgThread(m.bPartyId, m.bPartyType, m.bPartyId);
	}
	
	mt.addMsg(m);
	    
	this.msgThreads.insertElementAt(mt, 0); //put it at beginning
		
	this.msgThreadsList.insertItem(0, this.createItemForThread(mt));
		
	return mt;
    }
    
    public ImsyMsgThread getSelectedThread(final int index) {
	// Index must be within msgThreads; Vector.elementAt throws otherwise.
	return (ImsyMsgThread) this.msgThreads.elementAt(index);
    }
    
    
    /**
     * The apps tab has no screen commands; each row carries its own Enable, Disable or Compose
     * commands.
     */
    public void createAppsScreen() {
	if (this.appsForm != null)
	    this.appsForm = null;
	this.appsForm = new BaseForm("");
	this.appsForm.setTitle(AppConfig.APPS_TITLE, StyleCatalog.topLevelTabTitleStyle);
	this.appsForm.setListener(this);
	
	//add all apps in user db
	recreateItemsForAppsScreen();
    }
    
    public void recreateItemsForAppsScreen() {
	// Rows are rebuilt from the apps in usersData as ImsyData.appsOf returns them.
	this.appsForm.clear();
	
	final Vector apps = ImsyData.appsOf(usersData);
	
	for (int i = 0; i < apps.size(); i++) {
	    final ImsyAppln app = (ImsyAppln) apps.elementAt(i);
	    final AppItem ai = createItemForApp(app);
	    this.appsForm.append(ai);
	}
    }
    
    /**
     * Groups tab with a Create Group screen command; rows carry Open and Compose.
     */
    public void createGroupsScreen() {
	if (this.groupsForm != null)
	    this.groupsForm = null;
	this.groupsForm = new BaseForm(AppConfig.GROUPS_TITLE);
	this.groupsForm.setTitle(AppConfig.GROUPS_TITLE, StyleCatalog.topLevelTabTitleStyle);
	this.groupsForm.setListener(this);
	this.groupsForm.addCommand(this.createGroupCommand);
    
	//add all groups in user db
	recreateItemsForGroupsScreen();
    }
    
    public void recreateItemsForGroupsScreen() {
	this.groupsForm.clear();
	
	final Vector groups = ImsyData.groupsOf(usersData);
	
	for (int i = 0; i < groups.size(); i++) {
	    final ImsyGroup group = (ImsyGroup) groups.elementAt(i);
	    final GroupItem gi = createItemForGroup(group);
	    this.groupsForm.append(gi);
	}
    }
    
    /**
     * Lists only contacts that are Imsy users; when there are none, a single label with the
     * no-contacts text takes their place.
     */
    public void recreateItemsForContactsScreen() {
	this.contactsForm.clear();
	
	final Vector contacts = ImsyData.allContacts();
	
	int imsyUserCount = 0;
	for (int i = 0; i < contacts.size(); i++) {
	    final ImsyContact contact = (ImsyContact) contacts.elementAt(i);
	    if (contact.isImsyUser) {
		final ContactItem ci = createItemForContact(contact, true);
		this.contactsForm.append(ci);
		imsyUserCount++;
	    }
	}
	
	if (0 == imsyUserCount) {
	    LabelItem li = new LabelItem(null, AppConfig.NO_CONTACTS_TEXT, StyleCatalog.inviteFooterStyle);
	    this.contactsForm.append(li);
	    return;
	}
    }
    
    /**
     * Contacts tab with Refresh, which runs a contacts sync, and Invite.
     */
    public void createContactsScreen() {
	if (this.contactsForm != null)
	    this.contactsForm = null;
	this.contactsForm = new BaseForm(AppConfig.CONTACTS_TITLE);
	this.contactsForm.setTitle(AppConfig.CONTACTS_TITLE, StyleCatalog.topLevelTabTitleStyle);
	this.contactsForm.setListener(this);
	
	this.contactsForm.addCommand(this.refreshCommand);
	this.contactsForm.addCommand(this.inviteCommand);
    
	// add all registred contacts
	recreateItemsForContactsScreen();
    }


    
    /**
     * Returns who a reply would go to, or null when replying is not possible: an app must be known
     * and registered, a group must be known with the user still a member, and a user must be a
     * known contact by msisdn. Other party types give null.
     */
    Recipient getReplyUser(final ImsyMsgThread mt) {
	
	if (mt.bPartyType == ImsyMsg.BPARTY_TYPE_APP) {
	    final ImsyAppln a = ImsyData.appById(mt.bPartyId);
	    if (null == a || false == a.isRegistered) {
		return null;
	    }
	    return a;
	} else if (mt.bPartyType == ImsyMsg.BPARTY_TYPE_GROUP) {
	    final ImsyGroup g = ImsyData.groupById(mt.bPartyId);
	    if (null == g || false == g.iAmMember) {
		return null;
	    }
	    return g;
	} else if (mt.bPartyType == ImsyMsg.BPARTY_TYPE_USER) {
	    final ImsyContact c = ImsyData.contactByMsisdn(mt.bPartyId);
	    if (null == c) {
		return null;
	    }
	    return c;
	}
	return null;
    }
    
    /**
     * Opens a new conversation form for the thread, adding Configure and Help for apps that supply
     * those URLs and Reply when getReplyUser finds a recipient.
     */
    public void openCurrMsgThread(final ImsyMsgThread mt) {
	// -- [DETAILED MESSAGES PAGE] -- //
	if (this.openMsgThread != null) {
	    this.openMsgThread = null;
	}
	final String sName = mt.getThreadName();
		
	this.openMsgThread = new BaseForm(sName);
	this.openMsgThread.setListener(this);
	this.openMsgThread.addCommand(this.backCommand);
	this.openMsgThread.setData(mt);
	   
	if (mt.bPartyType == ImsyMsg.BPARTY_TYPE_APP) {
	    ImsyAppln appln = ImsyData.appById(mt.bPartyId);
	    if (appln.configureUrl != null && appln.configureUrl.length() > 0) {
		this.openMsgThread.addCommand(this.configureAppCommand);
		String origConfigUrl = appln.configureUrl;
		String configUrl = null;
		// The imsyId is joined with '?' or '&' depending on whether the URL already has a query:
		// "/cfg" gives "/cfg?imsyId=ID&tz=TZ" and "/cfg?x=1" gives "/cfg?x=1&imsyId=ID&tz=TZ",
		// with "&locale=" added when a locale is known. A '?' at index 0 counts as no query.
		if (origConfigUrl.indexOf("?") > 0)
		    configUrl = origConfigUrl + "&imsyId=" + this.cdata.imsyId;
		else
		    configUrl = origConfigUrl + "?imsyId=" + this.cdata.imsyId;
		configUrl = configUrl + "&tz=" + AppConfig.timeZone();
		final String locale = AppConfig.locale();
		if (locale != null) {
		    configUrl = configUrl + "&locale=" + locale;
		}
		configureAppCommand.setData(configUrl);
	    }
	    if (appln.helpUrl != null && appln.helpUrl.length() > 0) {
		this.openMsgThread.addCommand(this.helpAppCommand);
		String origHelpUrl = appln.helpUrl;
		String helpUrl = null;
		if (origHelpUrl.indexOf("?") > 0)
		    helpUrl = origHelpUrl + "&imsyId=" + this.cdata.imsyId;
		else
		    helpUrl = origHelpUrl + "?imsyId=" + this.cdata.imsyId;
		helpUrl = helpUrl + "&tz=" + AppConfig.timeZone();
		final String locale = AppConfig.locale();
		if (locale != null) {
		    helpUrl = helpUrl + "&locale=" + locale;
		}
		helpAppCommand.setData(helpUrl);
	    }
	}
	
	Recipient r = getReplyUser(mt);
	
	if (null != r) {
	    this.replyCommand.setData(r);
	    this.openMsgThread.addCommand(this.replyCommand);
	}
	
	// The form is shown first and then filled; filling may queue attachment downloads.
	this.display.setCurrent(this.openMsgThread); // -- [DETAILED MESSAGES PAGE] -- //
	recreateConversationItems(mt);
    }
    
    /**
     * Refills the open conversation with one row per message, oldest first, and scrolls to the
     * last row; does nothing when no conversation is open.
     */
    public void recreateConversationItems(final ImsyMsgThread mt) {
	if (null == this.openMsgThread)
	    return;
	this.openMsgThread.clear();
	
	final Vector msgs = mt.messages;
	for (int j = 0; j < msgs.size(); j++) {
	    final ConvAttachItem aii = createItemForMsg((ImsyMsg) msgs.elementAt(j));
	    if (aii == null)
		continue;
	    this.openMsgThread.append(aii);
	}
	// With five messages this scrolls to index 4, the newest.
	ItemHelper.scrollTo(openMsgThread, msgs.size() - 1);
    }
    
    /**
     * Shows one message full size with Back and Forward; the picture is loaded only if its id is
     * listed in attaches, otherwise the bubble gets a null image.
     */
    public void showAttDetailView(final ImsyMsg m) {
	if (this.attachMsgView != null) {
	    this.attachMsgView = null;
	}
	final String sName = m.getImsyName();
	this.attachMsgView = new BaseForm(sName);
	this.attachMsgView.setListener(this);
	this.attachMsgView.addCommand(this.backCommand);
	this.attachMsgView.addCommand(this.forwardCommand);
	this.attachMsgView.setData(m);
	//get attach
	javax.microedition.lcdui.Image newImage = null;
	if (m.attachId != null && -1 != indexOfAttach(m.attachId)) {
	    newImage = loadAttach(m.attachId);
	}
	final MessageBubble amvi = new MessageBubble(m, newImage, StyleCatalog.msgAttachItemStyle);
	this.attachMsgView.append(amvi);
	this.display.setCurrent(this.attachMsgView);
    }
    
    private void makeAllMsgsRead(final ImsyMsgThread mt) {
	// Only the flag changes here; it is saved with the threads on the next saveThreads.
	mt.hasUnreadMessages = false;
    }
    
    /**
     * The confirmation screen does not hold the thread: on OK, commandAction takes the thread from
     * the inbox's selected row, so the selection must still be on that thread.
     */
    public void confirmDeleteMsgThread(final ImsyMsgThread mt) {
	final String sName = mt.getThreadName();
	final ProgressScreen deleteAlert = new ProgressScreen(AppConfig.DELETE_THREAD_TITLE, AppConfig.DELETE_THREAD_PREFIX+sName+AppConfig.DELETE_THREAD_SUFFIX, null, AlertKind.CONFIRM, StyleCatalog.imsyAlertStyle);
	deleteAlert.startProgress();
	deleteAlert.addCommand(this.okDeleteCommand);
	deleteAlert.addCommand(this.backCommand);
	deleteAlert.setListener(this);
	this.display.setCurrent(deleteAlert);
    }
    
    /**
     * Deletes the attachment file of every message in the thread.
     */
    public void removeAttachmentsOfThread(final ImsyMsgThread mt) {
	final Vector msgs = mt.messages;
		
	for (int i = 0; i < msgs.size(); i++) {
	    final ImsyMsg m = (ImsyMsg) msgs.elementAt(i);
	    removeAttachOfMsg(m);
	}
    }
    
    public void removeAttachOfMsg(final ImsyMsg m) {
	if (null == m.attachId)
	    return;
	deleteAttach(m.attachId);
    }
    
    /**
     * Adds each message to its thread and moves that thread to the front, but leaves the inbox
     * rows alone: messages for threads X then Y end with Y first and X second.
     */
    public void updateMsgThreads(StringList list) {
	for (int i = 0; i < list.size(); i++) {
	    ImsyMsg im = (ImsyMsg) list.get(i);
	    ImsyMsgThread mt = null;
	    for (int j = 0; j < this.msgThreads.size(); j++) {
		final ImsyMsgThread jt = (ImsyMsgThread) this.msgThreads.elementAt(j);
		if (null == jt) //hanging item
		    continue;
		if (jt.bPartyType != im.bPartyType)
		    continue;
		if (false == jt.bPartyId.equalsIgnoreCase(im.bPartyId))
		    continue;
				
		//the same thread is found
		mt = jt;
		this.msgThreads.removeElementAt(j);
		break;
	    } //for each msg thread
	    
	    if (null == mt) { //no such message thread
		mt = new ImsyMsgThread(im.bPartyId, im.bPartyType, im.bPartyId);
	    }
	    
	    mt.addMsg(im);
	    
	    this.msgThreads.insertElementAt(mt, 0); //put it at beginning
	} //for each new msg
	
    }
    
    private void showRefreshingTicker() {
        this.msgThreadsList.setTicker(this.plsWaitTicker);
    }
    
    private void hideRefreshingTicker() {
        this.msgThreadsList.setTicker(null);
    }
    
    private String getNextAttachId() {
	// Ids of pictures the user sends carry the "sent-" prefix plus the current time in
	// milliseconds.
	return "sent-" + System.currentTimeMillis();
    }
        
    /**
     * Builds an outgoing message for the recipient, puts it at the top of the inbox and queues its
     * type 3 send request, which is returned.
     */
    public NetRequest sendNewImsyMsg(final Object o, final String textPart, final byte[] attachData) {
	Recipient r = (Recipient) o;
	    
	String attachId = null;
	if (null != attachData) {
	    attachId = getNextAttachId();
	    // The picture is saved locally first, so the sender's own conversation finds it in
	    // attaches instead of downloading it.
	    storeAttach(attachId, attachData);
	}
	
	// The message starts as sending; requestDone sets it to sent and requestError sets it to
	// error.
	final ImsyMsg m = new ImsyMsg(r.getType(), r.getIId(), ImsyMsg.BPARTY_TYPE_USER, null, attachId, null == attachId ? null : "image",  null, textPart, true, ImsyMsg.MSG_STATUS_SENDING);
	updateMsgThreadSingle(m);
	return makeNewMsgRequest(m, attachData);
    }
    
    
    /**
     * Sends an invitation SMS and returns true only if send returned normally; any failure is
     * logged and gives false.
     */
    public boolean sendNewInviteMsg(final String number, final String textPart) {
        MessageConnection smsconn = null;
        try {
	        // The connection is opened on port 7000, but the message is addressed to the bare
	        // number.
	        String addr = "sms://" + number + ":7000";
	        String addrOnly = "sms://" + number;
	        
	        // Open an SMS Connection
	        smsconn = (MessageConnection) Connector.open(addr);
	        TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE, addrOnly);
	        txtmessage.setPayloadText(textPart);
	        smsconn.send(txtmessage);
        } catch (Exception e) {
	        Log.log("error", "com.telrono.imsy.ImsyMidlet", 2966, "Cannot open SMS connector ", e);
	        return false;
        } finally {
            // When opening failed, smsconn is null and the exception from close is swallowed.
            try {
            	smsconn.close();
            } catch (Exception e) {
            	//ignore
            }
        }
        return true;
    }
    
    public void showRegisterAlert(final String msg) {
	final ProgressScreen createRegAlert = new ProgressScreen(AppConfig.ALERT_TITLE, msg, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
	ProgressScreen.show(display, createRegAlert, createRegForm);
    }
    
    public void createSendNewMsgForm(final Recipient r) {
	// The recipient may be null, in which case the user picks one on the compose form.
	final ComposeForm csf = new ComposeForm(this.display, usersData, AppConfig.COMPOSE_TITLE, null, r);
	csf.setListener(this);
	csf.addCommand(this.addPictureCommand);
	csf.addCommand(this.sendMsgCommand);
	csf.addCommand(this.backCommand);
	this.createMsgForm = csf;
	this.display.setCurrent(this.createMsgForm);
    }
    
    public void showInvite() {
	// The invite form lists contacts from usersData and sends the typed text by SMS.
	InviteForm inviteForm = new InviteForm(this.display, usersData, AppConfig.INVITE_TITLE);
	inviteForm.setListener(this);
	inviteForm.addCommand(this.sendSmsCommand);
	inviteForm.addCommand(this.backCommand);
	this.createInviteForm = inviteForm;
	//display
	this.display.setCurrent(this.createInviteForm);
    }
    
    /**
     * Routes a screen command by comparing the screen with the stored screen fields in order;
     * ProgressScreen alerts with no stored field fall to the last branch.
     */
    public void commandAction(final Command c, final Screen s) {
	// Exit is handled first, for every screen.
	if (c == this.exitCommand) {
	    try {
		this.destroyApp(false);
		this.notifyDestroyed();
	    } catch (final MIDletStateChangeException e) {
		Log.log("error", "com.telrono.imsy.ImsyMidlet", 3019, "Unable to quit app", e);
	    }
	    return;
	}
	
	//--------------------------------------------
	
	if (s == this.msgThreadsList) {
	    if (c == this.exitCommand) {
		try {
		    this.destroyApp(false);
		    this.notifyDestroyed();
		} catch (final MIDletStateChangeException e) {
		    Log.log("error", "com.telrono.imsy.ImsyMidlet", 3031, "Unable to quit app", e);
		}
	    } else if (c == this.createNewMsgCommand) {
		createSendNewMsgForm(null);
	    }
	        //on refreshing
	    else if (c == this.refreshCommand) {
		// perform a sync and load operation
		showRefreshingTicker();
		this.makePendingRequest();
		showInbox();
	    } else if (c == this.inviteCommand) {
		showInvite();
	    } else if (c == this.aboutCommand) {
		showAbout();
	    }
	} else if (null != this.createMsgForm && s == this.createMsgForm) { //check for non-null !!!
	    if (c == this.sendMsgCommand) {
		final Object r = this.createMsgForm.getRecipient();
		final String text = this.createMsgForm.messageField.getText();
		
		// A missing recipient or blank text shows an alert and keeps the compose form open.
		if (null == r || null == text || 0 == text.trim().length()) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.EMPTY_MESSAGE_ERROR, null, AlertKind.INFO, StyleCatalog.createNewMsgInputErrorAlertStyle);
		    ProgressScreen.show(display, errorAlert, createMsgForm);
		    return;
		}
		
		byte[] attach = null;
		
		// Picture bytes are sent only while the form has a picture item.
		if (null != this.createMsgForm.pictureItem) {
		    attach = this.createMsgForm.pictureBytes;
		}
		sendNewImsyMsg(r, text.trim(), attach);
		
		// After sending, the user returns to where composing began: the conversation is reopened
		// so the new message shows, the attachment view is shown again, or else the tabs.
		if (this.createMsgForm.isFromThread()) {
		    if (this.openMsgThread != null) {
			final ImsyMsgThread mt = (ImsyMsgThread) this.openMsgThread.getData();
			if (mt != null) {
			    this.openCurrMsgThread(mt);
			} else {
			    this.showTabScreen();
			}
		    } else {
			this.showTabScreen();
		    }
		} else if (this.createMsgForm.isFromAttachment()) {
		    if (this.attachMsgView != null) {
			//display attachment detailed view
			this.display.setCurrent(this.attachMsgView);
		    } else {
			this.showTabScreen();
		    }
		} else {
		    this.showTabScreen();
		}
		// The compose form is discarded after every outcome except a validation failure.
		this.createMsgForm = null;
	    } else if (c == this.addPictureCommand) {
		// The camera screen is shown over the compose form; its Click and Back commands are
		// handled in the camera branch below.
		final SnapshotScreen cameraDisp = createSnapshotScreen();
		if (cameraDisp != null) {
		    this.cameraDisp = cameraDisp;
		    // Display the camera
		    this.display.setCurrent(this.cameraDisp);
		}
	    } else if (c == this.removePictureCommand) {
		// Removing the picture drops it from the form, so nothing is attached on send.
		this.createMsgForm.setPicture(null, this.addPictureCommand, this.removePictureCommand);
		this.createMsgForm.refresh();
	    } else if (c == this.backCommand) {
		//go back to previous tab screen.
		if (this.createMsgForm.isFromThread()) {
		    if (this.openMsgThread != null)
			this.display.setCurrent(this.openMsgThread);
		    else
			this.showTabScreen();
		} else if (this.createMsgForm.isFromAttachment()) {
		    if (this.attachMsgView != null)
			this.display.setCurrent(this.attachMsgView);
		    else
			this.showTabScreen();
		} else {
		    this.showTabScreen();
		}
		this.createMsgForm = null;
	    } else {
		this.showTabScreen();
		this.createMsgForm = null;
	    }
	} else if (null != this.createInviteForm && s == this.createInviteForm) {
	    // The invite goes to the selected contact's msisdn with the trimmed text; a missing number
	    // or blank text shows an alert and keeps the form.
	    if (c == this.sendSmsCommand) {
		final ImsyContact r = this.createInviteForm.getSelectedContact();
		final String number = (null == r) ? null : r.msisdn;
		final String text = this.createInviteForm.messageField.getText();
		
		if (null == number || null == text || 0 == text.trim().length()) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.INVITE_MISSING_FIELDS, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    ProgressScreen.show(display, errorAlert, createInviteForm);
		    return;
		}
		
		boolean smsSent = sendNewInviteMsg(number, text.trim());
		// A failed SMS keeps the invite form open behind the error alert.
		if (!smsSent) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.INVITE_SEND_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    ProgressScreen.show(display, errorAlert, createInviteForm);
		    return;
		}
		
		//on success go back
		this.showTabScreen();
		this.createInviteForm = null;
		
	    } else if (c == this.backCommand) {
		//go back to previous tab screen.
		this.showTabScreen();
		this.createInviteForm = null;
	    } else {
		this.showTabScreen();
		this.createInviteForm = null;
	    }
	} else if (null != this.cameraDisp && s == this.cameraDisp) {
	    if (c == this.takePictureCommand) {

		try {
		    // Capture the image. The call blocks until the image has been  captured.
		    final byte[] rawImage = ((SnapshotScreen) this.cameraDisp).getSnapshot();
		    // The picture bytes go into the compose form.
		    this.createMsgForm.setPicture(rawImage, this.takePictureCommand, this.removePictureCommand);
		    
		    // Change back to the application UI
		    if (null != this.cameraDisp) {
			((SnapshotScreen) this.cameraDisp).dismiss();
		    }
		    this.display.setCurrent(this.createMsgForm);
		    this.cameraDisp = null;
		    System.gc();
		} catch (final MediaException e) {
		    // A camera failure shows an alert over the compose form and still dismisses the
		    // camera.
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.CAMERA_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    //dismiss the camera
		    if (null != this.cameraDisp) {
			((SnapshotScreen) this.cameraDisp).dismiss();
		    }
		    ProgressScreen.show(display, errorAlert, createMsgForm);
		    this.cameraDisp = null;
		    System.gc();
		}
	    } else {
		// Any other camera command, such as Back, dismisses the camera and returns to composing.
		if (null != this.cameraDisp) {
		    ((SnapshotScreen) this.cameraDisp).dismiss();
		}
		this.display.setCurrent(this.createMsgForm);
		this.cameraDisp = null;
		System.gc();
	    }
	} //--------------------------------
	// -- [REGISTRATION PAGE] -- //
	else if (this.createRegForm != null && s == this.createRegForm) {
	    if (c == this.okRegisterCommand) {
		//collect request params
		final UserInfo info = this.createRegForm.collectUserInfo();
		// The name must have at least MIN_NAME_LENGTH characters, the country code must be set,
		// and the phone number must have at least MIN_PHONE_LENGTH characters; each failure shows
		// its own alert.
		if (info.getName() == null
		    || info.getName().length() < AppConfig.MIN_NAME_LENGTH) {
		    this.showRegisterAlert(AppConfig.INVALID_NAME);
		    return;
		}
		if (info.getCountryCode() == null) {
		    this.showRegisterAlert(AppConfig.MISSING_COUNTRY);
		    return;
		}
		if (info.getPhoneNumber() == null
		    || info.getPhoneNumber().length() < AppConfig.MIN_PHONE_LENGTH) {
		    this.showRegisterAlert(AppConfig.INVALID_PHONE);
		    return;
		}

		//store entered details in cdata
		this.cdata.name = info.getName();
		AppConfig.selfName = info.getName();
		this.cdata.phNumber = info.getPhoneNumber();
		this.cdata.cc = info.getCountryCode();
		//make an nw request and show progress screen
		final NetRequest nr = this.createRegForm.createRequest();
		RequestDispatcher.getInstance(this).enqueue(nr);
		this.createRegForm.showProgress();
		this.display.setCurrent(this.createRegForm.progressScreen);
	    }
	    
	} else if (this.createRegForm != null
		   && this.createRegForm.progressScreen != null
		   && s == this.createRegForm.progressScreen) {
	    // Any command from the registration progress screen, such as OK after an error, returns to
	    // the form and hides the progress.
	    this.display.setCurrent(this.createRegForm);
	    this.createRegForm.hideProgress();
	} // ---------------------
	// -- [VERIFICATION PAGE] -- //
	else if (this.verifySmsForm != null
		 && s == this.verifySmsForm) {
	    if (c == this.verifySmsCommand) {
		final String vcode = this.verifySmsForm.getCode();
		// A code shorter than MIN_CODE_LENGTH shows an alert and sends nothing.
		if (null == vcode || vcode.length() < AppConfig.MIN_CODE_LENGTH) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.VERIFY_CODE_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    ProgressScreen.show(display, errorAlert, verifySmsForm);
		    return;
		}
		// Verification sends the name, number and country code stored at registration.
		final UserInfo info = new UserInfo(this.cdata.name, this.cdata.phNumber, this.cdata.cc);
		//make an nw request and show progress screen
		final NetRequest nr = this.verifySmsForm.buildRequest(info);
		RequestDispatcher.getInstance(this).enqueue(nr);
		this.verifySmsForm.showProgress();
		this.display.setCurrent(this.verifySmsForm.progressScreen);
		
	    } else if (c == this.backCommand) {
		//reshow reg form
		this.showRegisterForm(false);
		this.display.setCurrent(this.createRegForm);
		this.verifySmsForm = null;
	    }
	} else if (this.verifySmsForm != null
		 && this.verifySmsForm.progressScreen != null
		 && s == this.verifySmsForm.progressScreen) {
	    // Any command from the verification progress screen returns to the form.
	    this.display.setCurrent(this.verifySmsForm);
	    this.verifySmsForm.hideProgress();
	} // ---------------------
	// -- [DETAILED MESSAGES PAGE] -- //
	else if (this.openMsgThread != null
		 && s == this.openMsgThread) {
	    if (c == this.backCommand) {
		//go back to previous tab screen.
		this.showTabScreen();
		// Dropping the conversation form means later polling responses no longer rebuild it.
		this.openMsgThread = null;
	    } else if (c == this.configureAppCommand) {
		String configUrl = (String) c.getData();
		try {
		    // The URL is the one openCurrMsgThread stored on the command.
		    this.platformRequest(configUrl);
		} catch (ConnectionNotFoundException e) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.OPEN_LINK_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    display.setCurrent(errorAlert);
		}
	    } else if (c == this.helpAppCommand) {
		String helpUrl = (String) c.getData();
		try {
		    this.platformRequest(helpUrl);
		} catch (ConnectionNotFoundException e) {
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.OPEN_LINK_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
		    display.setCurrent(errorAlert);
		}
	    } else if (c == this.replyCommand) {
		final Recipient r = (Recipient) c.getData();
		// Reply opens a compose form fixed to the recipient stored on the command.
		final ComposeForm csf = new ComposeForm(this.display, usersData, "Reply", null, r);
		csf.setListener(this);
		csf.addCommand(this.addPictureCommand);
		csf.addCommand(this.sendMsgCommand);
		csf.addCommand(this.backCommand);
		this.createMsgForm = csf;
		this.display.setCurrent(this.createMsgForm);
	    }
	} else if (this.attachMsgView != null
		 && s == this.attachMsgView) {
	    if (c == this.backCommand) {
		// Back goes to the conversation form that opened this view.
		this.display.setCurrent(this.openMsgThread);
		this.attachMsgView = null;
	    } else if (c == this.forwardCommand) {
		//forward this message
		final ImsyMsg msg = (ImsyMsg) this.attachMsgView.getData();
		// Forward opens a compose form holding this message and no recipient.
		final ComposeForm csf = new ComposeForm(this.display, usersData, "Forward", msg, null);
		csf.setListener(this);
		csf.addCommand(this.addPictureCommand);
		csf.addCommand(this.sendMsgCommand);
		csf.addCommand(this.backCommand);
		this.createMsgForm = csf;
		this.display.setCurrent(this.createMsgForm);
	    }
	} else if (this.appsForm != null
		 && s == this.appsForm) {
	    //the apps tab has no screen commands of its own
	} else if (this.groupsForm != null
		 && s == this.groupsForm) {
	    if (c == this.createGroupCommand) {
		//create new group
		this.createGroupForm = null;
		// A new form each time, with a single name field of up to 100 characters with words
		// capitalised.
		this.createGroupForm = new BaseForm(AppConfig.CREATE_GROUP_TITLE);
		final TextInputField nameTf = new TextInputField(AppConfig.GROUP_NAME_FIELD_LABEL, null, 100, TextField.INITIAL_CAPS_WORD, StyleCatalog.inputStyle);
		nameTf.setHint(AppConfig.GROUP_NAME_HINT, StyleCatalog.helpTextStyle);
		this.createGroupForm.append(nameTf);
		this.createGroupForm.setListener(this);
		this.createGroupForm.addCommand(this.okCreateGroupCommand);
		this.createGroupForm.addCommand(this.backCommand);
		this.display.setCurrent(this.createGroupForm);
	    }
	} else if (this.contactsForm != null
		 && s == this.contactsForm) {
	    if (c == this.refreshCommand) {
		// send contacts to start sync operation
		makeContactsSyncNwRequest(this.cdata.contactsTS);
	    } else if (c == this.inviteCommand) {
		//display invite form with friends who can be sent SMS invites.
		showInvite();
	    }
	} else if (this.createGroupForm != null
		 && s == this.createGroupForm) {
	    if (c == this.backCommand) {
		this.showTabScreen();
		this.createGroupForm = null;
	    } else if (c == this.okCreateGroupCommand) {
		// Item 0 is the name field added when the form was built.
		TextInputField nameTf = (TextInputField)this.createGroupForm.getItem(0);
		if (null == nameTf || null == nameTf.getText() || 0 == nameTf.getText().length()) {
		    //no name entered error: show alert
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.EMPTY_GROUP_NAME, null, AlertKind.INFO,  StyleCatalog.imsyAlertNoCommandsStyle);
		    ProgressScreen.show(display, errorAlert, this.createGroupForm);
		    return;
		}
		// The name is trimmed before createGroup sends it.
		createGroup(nameTf.getText().trim());
	    }
	} else if (this.groupDetailsForm != null
		 && s == this.groupDetailsForm) {
	    if (c == this.backCommand) {
		this.showTabScreen();
		this.groupDetailsForm = null;
	    } else if (c == this.addGroupMembersCommand) {
		ImsyGroup g = (ImsyGroup) this.groupDetailsForm.getData();
		showAddMembersToGroup(g);
	    } else if (c == this.leaveGroupCommand) {
		ImsyGroup grp = (ImsyGroup) this.groupDetailsForm.getData();
		if (null != grp) {
		    leaveGroup(grp);
		}
	    }
		    
	} else if (this.addGroupMembersForm != null
		 && s == this.addGroupMembersForm) {
	    if (c == this.backCommand) {
		this.display.setCurrent(this.groupDetailsForm);
		this.addGroupMembersForm = null;
	    } else if (c == this.addGroupMembersCommand || c == ListForm.SELECT_COMMAND) {
		//add these members
		Vector members = new Vector();
		// Collects the msisdn of every checked row from the "contact" attribute set in
		// showAddMembersToGroup.
		for (int i = 0; i < this.addGroupMembersForm.getItemCount(); i++) {
		    boolean selected = this.addGroupMembersForm.isSelected(i);
		    if (selected) {
			ImsyContact cnt1 = (ImsyContact) this.addGroupMembersForm.getItem(i).getAttribute("contact");
			members.addElement(cnt1.msisdn);
		    }
		}
		if (members.size() == 0) {
		    //show alert
		    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.NO_MEMBERS_SELECTED, null, AlertKind.INFO,  StyleCatalog.imsyAlertStyle);
		    // With nothing checked, the alert is shown with the group details form and no request
		    // is sent.
		    ProgressScreen.show(display, errorAlert, this.groupDetailsForm);
		    return;
		}
		ImsyGroup grp = (ImsyGroup) this.addGroupMembersForm.getData();
		addMembersToGroup(grp, members);
	    } else if (c == this.leaveGroupCommand) {
		// Leaving from the picker uses the group shown on the details form.
		ImsyGroup grp = (ImsyGroup) this.groupDetailsForm.getData();
		if (null != grp) {
		    leaveGroup(grp);
		}
	    }
		    
	} else if (this.aboutForm != null
		 && s == this.aboutForm) {
	    if (c == this.backCommand) {
		this.showTabScreen();
		this.aboutForm = null;
	    }
	} else if (s instanceof ProgressScreen) {
	    if (c == this.backCommand) {
		this.showTabScreen();
	    }
	    if (c == this.okDeleteCommand) {
		// The thread to delete is the one selected in the inbox, set when its row's delete command
		// was used.
		final int index = this.msgThreadsList.getSelectedIndex();
		final ImsyMsgThread mt = (ImsyMsgThread) this.msgThreadsList.getSelectedItem().getAttribute("thread");
		if (null != mt) { //found
		    this.msgThreads.removeElement(mt);
		    // The same index is valid for the inbox rows because rows follow msgThreads order.
		    this.msgThreadsList.deleteItem(index);
		    // The thread's attachment files are deleted and the thread list saved, so the deletion
		    // survives a restart.
		    removeAttachmentsOfThread(mt);
		    this.saveThreads();
		}
		this.showTabScreen();
	    }
	}
    }
    
    private SnapshotScreen createSnapshotScreen() {
	// The camera screen offers Click as its menu command and Back, both routed to this midlet.
	SnapshotScreen cameraDisp = new SnapshotScreen("Snapshot", StyleCatalog.cameraStyle);
	// Create menu
	cameraDisp.setMenu(this.takePictureCommand);
	// Set Back command
	cameraDisp.addCommand(this.backCommand);
	cameraDisp.setListener(this);
	return cameraDisp;
     }
     
     /**
      * Returns false without any request when the app is already registered; otherwise shows a
      * progress screen and queues a type 6 request whose result requestDone or requestError
      * reports through regAppAlert.
      */
     public boolean enableApp(final ImsyAppln app) {
	if (app.isRegistered) {
	    return false; //already registered
	}
	    
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("appId", app.appId);
	pm.put("unregister", "false");
	    
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	
	this.regAppAlert = null;
	this.regAppAlert = new ProgressScreen(AppConfig.REG_APP_TITLE, AppConfig.REG_APP_TEXT, null, AlertKind.PROGRESS, StyleCatalog.imsyAlertNoCommandsStyle);
	this.regAppAlert.startProgress();
	this.display.setCurrent(this.regAppAlert);
		
	final NetRequest nr = new NetRequest(6, pm, app);
		
	RequestDispatcher.getInstance(this).enqueue(nr);
	return true;
    }

    /**
     * Saves a downloaded picture as attachDir + attachId, lists the id in attaches, and returns
     * the image decoded from the saved file, or null on any failure.
     */
    public Image storeAttach(String attachId, InputStream bytes) {
	javax.microedition.lcdui.Image newImage = null;
	FileConnection fc = null;
	DataOutputStream out = null;
	try {
	    if (null == this.cdata.attachDir || !isPlainFileName(attachId))
		return javax.microedition.lcdui.Image.createImage(bytes);
	    fc = (FileConnection) Connector.open(this.cdata.attachDir+attachId);
	    // An existing file is never overwritten: the exception leads to a null result.
	    if (fc.exists()) {
		throw new IOException("File already exists");
	    }
	    fc.create();
	    System.gc();
	    int fileLength = 0;
	    // The stream is copied in 8 KB chunks: a 20000-byte picture is written as 8192, 8192 and
	    // 3616 bytes.
	    int bufferSize = 1024 * 8;
	    int chunkSize = 0;
		
	    byte[] chunk = new byte[bufferSize];
	    out = new DataOutputStream(fc.openOutputStream());
	    while ((chunkSize = bytes.read(chunk, 0, bufferSize)) != -1) {
		out.write(chunk, 0, chunkSize);
		fileLength += chunkSize;
	    }
	    chunk = null;
	    try {
		out.flush();
	    } catch(Exception e) {
		//ignore
	    }
	    try {
		out.close();
		out = null;
	    } catch(Exception e) {
		//ignore
		out = null;
	    }
	    try {
		fc.close();
		fc = null;
	    } catch(Exception e) {
		//ignore
		fc = null;
	    }
	    
	    System.gc();
	    // The image is read back from the saved file, and the id is listed only after the file is
	    // complete and closed.
	    newImage = loadAttach(attachId);
	    attaches.addElement(attachId);
	} catch (Exception ex) {
	    // On failure the open stream and file are closed and null is returned, which
	    // showAttachImage turns into the error picture.
	    closeAfterFailure(out, fc);
	}
	
	return newImage;
    }
    
    /**
     * Saves picture bytes as attachDir + attachId and lists the id; returns false with no folder,
     * an unusable name, an existing file or a write failure.
     */
    public boolean storeAttach(String attachId, byte[] raw) 
    {
	FileConnection fc = null;
	DataOutputStream out = null;
	try {
	    if (null == this.cdata.attachDir || !isPlainFileName(attachId)) {
		return false;
	    }
	    fc = (FileConnection) Connector.open(this.cdata.attachDir+attachId);
	    if (fc.exists()) {
		throw new IOException("File already exists");
	    }
	    fc.create();
	    
	    out = new DataOutputStream(fc.openOutputStream());
	    out.write(raw);
	    try {
		out.flush();
	    } catch(Exception e) {
		//ignore
	    }
	    try {
		out.close();
		out = null;
	    } catch(Exception e) {
		//ignore
		out = null;
	    }
	    try {
		fc.close();
		fc = null;
	    } catch(Exception e) {
		//ignore
		fc = null;
	    }
	    raw = null;
    	    System.gc();
    	    attaches.addElement(attachId);
	    return true;
	} catch (Exception ex) {
		closeAfterFailure(out, fc);
		return false;
	}
    
    }
    
    public int indexOfAttach(String attachId) {
	// Looks only at the in-memory list, so a file written by other means counts as absent.
	return attaches.indexOf(attachId);
    }
    
    /**
     * Closes the stream and the file a failed attachment operation left open; either may be null.
     */
    private static void closeAfterFailure(DataOutputStream out, FileConnection fc) {
	try {
	    if (null != out)
		out.close();
	} catch (Exception e) {
	    //ignore
	}
	try {
	    if (null != fc)
		fc.close();
	} catch (Exception e) {
	    //ignore
	}
    }
    
    /**
     * Accepts only a plain name: "sent-5" passes, while null, empty, "." and "..", and names
     * containing '/', '\\' or '%' are refused, so attachDir + name always names an entry directly
     * in attachDir.
     */
    private static boolean isPlainFileName(String name) {
	if (null == name || name.length() == 0 || name.equals(".") || name.equals(".."))
	    return false;
	return name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf('%') == -1;
    }
    
    /**
     * Removes the id from the list only and always returns true.
     */
    private boolean removeAttach(String attachId) {
	if (-1 != indexOfAttach(attachId))
	    attaches.removeElement(attachId);
	return true;
    }
    
    /**
     * The id leaves the list first, even when the file itself cannot be deleted; returns true only
     * when the file is gone or was not there.
     */
    public boolean deleteAttach(String attachId) {
	removeAttach(attachId);
	if (null == this.cdata.attachDir || !isPlainFileName(attachId))
	    return false;
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(this.cdata.attachDir+attachId, Connector.READ_WRITE);
	    if (fc.exists())
		fc.delete();
	    fc.close();
	    return true;
	} catch (Exception ex) {
	    closeAfterFailure(null, fc);
	} 
	return false;
    }
    
    /**
     * Returns null when there is no folder, the name is refused, the file is missing or decoding
     * fails, including when decoding runs out of memory.
     */
    public javax.microedition.lcdui.Image loadAttach(String attachId)
    {
	javax.microedition.lcdui.Image retVal = null;
	if (null == this.cdata.attachDir || !isPlainFileName(attachId))
	    return null;
	FileConnection fc = null;
	try {
	    fc = (FileConnection) Connector.open(this.cdata.attachDir+attachId, Connector.READ);
	    if (!fc.exists()) {
		//not found exception
		throw new IOException("File does not exist");
	    }
	    InputStream fis = fc.openInputStream();
	    
	    try {
	    	retVal = javax.microedition.lcdui.Image.createImage(fis);
	    } catch(OutOfMemoryError e) {
	    	retVal = null;
	    }
	    try {
	    	fis.close();
	    } catch(Exception e) {
	    	//ignore
	    }
	    fc.close();
	} catch (Exception ex) {
	    closeAfterFailure(null, fc);
	}
	return retVal;
    }
    
    public String fetchAttach(String attachId, Object payload) {
    	// Downloads a missing attachment by default.
    	return fetchAttach(attachId, payload, true);
    }
    
    /**
     * Returns the id only when the file is listed locally; null means the picture is not available
     * yet. With fetchIfMissing false nothing is queued, and an id already queued is not queued a
     * second time.
     */
    public String fetchAttach(String attachId, Object payload, boolean fetchIfMissing) {
    	if (-1 != indexOfAttach(attachId))
    	    return attachId;
	    
    	if (fetchIfMissing == false)
    	    return null;
	    
    	if (true == RequestDispatcher.getInstance(this).hasAttachQueued(attachId))
    	    return null;
	    
    	final ParamMap pm1 = new ParamMap();
	    
    	pm1.put("imsyId", this.cdata.imsyId);
    	pm1.put("attachId", attachId);
	    
    	pm1.put("platform", AppConfig.platform());
    	pm1.put("deviceId", AppConfig.deviceId());
    	pm1.put("version", AppConfig.appVersion());
	
    	// Type 12 request; the payload comes back in requestDone, where a ConvAttachItem payload
    	// receives the picture.
    	NetRequest nr = new NetRequest(12, pm1, payload);
    	RequestDispatcher.getInstance(this).enqueue(nr);
    	return null;
    }
    
    /**
     * Returns false without any request for an app that cannot be removed or is not registered;
     * otherwise shows a progress screen and queues a type 7 request.
     */
    public boolean disableApp(final ImsyAppln app) {
	//send unreg request to server
	//if success set registered=false
	//request params: imsyId, appId, unregister=true
	if (!app.removable) {
	    //app is non removable
	    return false;
	}
	if (!app.isRegistered) {
	    //app already not registered
	    return false;
	}
	    
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("appId", app.appId);
	pm.put("unregister", "true");
	    
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
		
	this.regAppAlert = null;
	this.regAppAlert = new ProgressScreen(AppConfig.UNREG_APP_TITLE, AppConfig.UNREG_APP_TEXT, null, AlertKind.PROGRESS, StyleCatalog.imsyAlertNoCommandsStyle);
	this.regAppAlert.startProgress();
	this.display.setCurrent(this.regAppAlert);
		
	final NetRequest nr = new NetRequest(7, pm, app);
		
	RequestDispatcher.getInstance(this).enqueue(nr);
	return true;
    }
    
    /**
     * Returns false when the user is no longer a member; otherwise shows a progress screen and
     * queues a type 8 request with the group as payload.
     */
    public boolean leaveGroup(final ImsyGroup grp) {
	//send leave request to server
	if (!grp.iAmMember) {
	    //not a member
	    return false;
	}
	    
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("groupId", grp.groupId);
	    
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	
	this.leaveGrpAlert = null;
	this.leaveGrpAlert = new ProgressScreen(AppConfig.LEAVE_GROUP_TITLE, AppConfig.LEAVE_GROUP_TEXT, null, AlertKind.PROGRESS, StyleCatalog.imsyAlertNoCommandsStyle);
	this.leaveGrpAlert.startProgress();
	this.display.setCurrent(this.leaveGrpAlert);
		
	final NetRequest nr = new NetRequest(8, pm, grp);
		
	RequestDispatcher.getInstance(this).enqueue(nr);
	return true;
    }
    
    /**
     * Lists as checkable rows the contacts ImsyData.nonMembers returns for the group and the
     * user's own number; each row keeps its contact under "contact" for the submit handler.
     */
    public void showAddMembersToGroup(final ImsyGroup g) {
	final Vector contacts = ImsyData.nonMembers(g, this.cdata.getMsisdn());
	final AddMembersForm membersForm = new AddMembersForm("Add Member", 3, StyleCatalog.addMembersFlStyle);
	membersForm.setData(g);
	membersForm.setSelectCommand(this.addGroupMembersCommand);
	membersForm.addCommand(this.addGroupMembersCommand);
	membersForm.addCommand(this.backCommand);
	membersForm.setListener(this);
	    
	for (int j = 0; j < contacts.size(); j++) {
	    final ImsyContact contact = (ImsyContact) contacts.elementAt(j);
	    ContactCheckItem rCheck = new ContactCheckItem(contact.getImsyName(), null, 3, StyleCatalog.recipientOptionStyle);
	    rCheck.setAttribute("contact", contact);
		    
	    membersForm.append(rCheck);
	} //for each contact not yet a member
	this.addGroupMembersForm = membersForm;
	this.display.setCurrent(membersForm);
    }
    
    /**
     * Always builds a new details form for the group with Add member, Leave Group and Back, fills
     * it, then shows it.
     */
    public void openGroup(final ImsyGroup grp) {
	this.groupDetailsForm = null;
	if (null == this.groupDetailsForm) {
	    this.groupDetailsForm = new BaseForm("Members");
	    this.groupDetailsForm.setData(grp);
	    this.groupDetailsForm.addCommand(this.addGroupMembersCommand);
	    this.groupDetailsForm.addCommand(this.leaveGroupCommand);
	    this.groupDetailsForm.addCommand(this.backCommand);
	    this.groupDetailsForm.setListener(this);
	}
	
	showGroupMembers(grp);

	this.display.setCurrent(groupDetailsForm);
    }
    
    /**
     * Lists the user first when still a member, then every member number formatted as a user
     * number.
     */
    public void showGroupMembers(ImsyGroup grp) {
	this.groupDetailsForm.clear();
	if (grp.iAmMember) {
	    LabelItem li = new LabelItem("", AppConfig.SELF_MEMBER_LABEL, StyleCatalog.imsyItemHeadlineStyle);
	    this.groupDetailsForm.append(li);
	}
	for (int i = 0; i < grp.msisdns.size(); i++) {
	    String num = (String) grp.msisdns.elementAt(i);
	    num = ImsyData.formatPhone(ImsyMsg.BPARTY_TYPE_USER, num);
	    LabelItem li = new LabelItem("", num, StyleCatalog.imsyItemHeadlineStyle);
	    this.groupDetailsForm.append(li);
	}
    }
    
    /**
     * Queues a type 10 request carrying each selected number under the "member" parameter, and
     * shows a progress screen until the result.
     */
    public boolean addMembersToGroup(final ImsyGroup grp, Vector members) {
	//send add member request to server
	    
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("groupId", grp.groupId);
	for (int i = 0; i < members.size(); i++) {
	    pm.put("member", (String) members.elementAt(i));
	}
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	
	this.addMemberGrpAlert = null;
	this.addMemberGrpAlert = new ProgressScreen(AppConfig.ADD_MEMBER_TITLE, AppConfig.ADD_MEMBER_TEXT, null, AlertKind.PROGRESS, StyleCatalog.imsyAlertNoCommandsStyle);
	this.addMemberGrpAlert.startProgress();
	this.display.setCurrent(this.addMemberGrpAlert);
		
	final NetRequest nr = new NetRequest(10, pm, grp);
		
	RequestDispatcher.getInstance(this).enqueue(nr);
	return true;
    }
    
    /**
     * A device without a handler for the URL gets an error alert.
     */
    public void openUrl(String url) {
	try {
	    this.platformRequest(url);
	} catch (ConnectionNotFoundException e) {
	    final ProgressScreen errorAlert = new ProgressScreen(AppConfig.ALERT_TITLE, AppConfig.OPEN_LINK_ERROR, null, AlertKind.INFO, StyleCatalog.imsyAlertStyle);
	    display.setCurrent(errorAlert);
	}
    }
    /**
     * Shows a progress screen and queues a type 9 request whose payload is the name, which
     * requestDone uses as the new group's title.
     */
    public boolean createGroup(final String name) {
	//create group request to server
	    
	final ParamMap pm = new ParamMap();
	pm.put("imsyId", this.cdata.imsyId);
	pm.put("name", name);
	pm.put("platform", AppConfig.platform());
	pm.put("deviceId", AppConfig.deviceId());
	pm.put("version", AppConfig.appVersion());
	
	this.createGrpAlert = null;
	this.createGrpAlert = new ProgressScreen(AppConfig.CREATE_GROUP_PROGRESS_TITLE, AppConfig.CREATE_GROUP_PROGRESS_TEXT, null, AlertKind.PROGRESS, StyleCatalog.imsyAlertNoCommandsStyle);
	this.createGrpAlert.startProgress();
	this.display.setCurrent(this.createGrpAlert);
		
	final NetRequest nr = new NetRequest(9, pm, name);
	RequestDispatcher.getInstance(this).enqueue(nr);
	
	return true;
    }

    /**
     * Routes a row command using the object stored in the row's attribute when the row was built:
     * "app", "thread", "msg", "group", "contact" or "url".
     */
    public void commandAction(Command c, FormItem si) {
	if (c == this.enableAppCommand) {
	    final ImsyAppln app = (ImsyAppln) si.getAttribute("app");
	    if (null != app) {
		enableApp(app);
	    }
	} else if (c == this.disableAppCommand) {
	    final ImsyAppln app = (ImsyAppln) si.getAttribute("app");
	    if (null != app) {
		disableApp(app);
	    }
	} else if (c == this.openCommand) {
	    final ImsyMsgThread mt = (ImsyMsgThread) si.getAttribute("thread");
	    MessageItem mi = (MessageItem) si;
	    // Opening a thread also marks it read and clears the row's new-message mark, keeping both
	    // in step.
	    openCurrMsgThread(mt);
	    makeAllMsgsRead(mt);
	    mi.setNewMessage(false);
	} else if (c == this.openAttachCommand) {
	    final ImsyMsg msg = (ImsyMsg) si.getAttribute("msg");
	    showAttDetailView(msg);
	} else if (c == this.deleteThreadCommand) {
	    final ImsyMsgThread mt = (ImsyMsgThread) si.getAttribute("thread");
	    confirmDeleteMsgThread(mt);
	} else if (c == this.openGroupCommand) {
	    final ImsyGroup group = (ImsyGroup) si.getAttribute("group");
	    if (null != group) {
		openGroup(group);
	    }
	} else if (c == this.leaveGroupCommand) {
	    final ImsyGroup group = (ImsyGroup) si.getAttribute("group");
	    if (null != group) {
		leaveGroup(group);
	    }
	} else if (c == this.sendMsgGroupCommand) {
	    final ImsyGroup group = (ImsyGroup) si.getAttribute("group");
	    if (null != group) {
		createSendNewMsgForm(group);
	    }
	} else if (c == this.sendMsgContactCommand) {
	    final ImsyContact c1 = (ImsyContact) si.getAttribute("contact");
	    if (null != c1) {
		createSendNewMsgForm(c1);
	    }
	} else if (c == this.sendMsgAppCommand) {
	    final ImsyAppln app = (ImsyAppln) si.getAttribute("app");
	    if (null != app) {
		createSendNewMsgForm(app);
	    }
	} else if (c == this.openLinkCommand) {
	    String url = (String) si.getAttribute("url");
	    if (null != url) {
		openUrl(url);
	    }
	}
    }

    public void notifyIncomingMessage(MessageConnection conn) {
    }
}
