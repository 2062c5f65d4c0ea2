/*
 * Builds a fixed catalog of named layout styles when the class loads, keeps them in one shared
 * name-to-style table, and looks them up for form items and named elements. The static block fills
 * the style fields through initStyles, registers them by name, and then creates the shared OK and
 * Cancel commands. resolveStyle builds lookup keys from an item's owner, parent and own name,
 * falls back to the item's name and then to the default style, and writes the result back into the
 * same table under its most specific key. loadImage keeps a lazily created image cache keyed by
 * resource path, and clearCaches empties that cache and calls init on every style value in the
 * table.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds only static state, and the private constructor blocks instances. Loading the class runs
 * the static block, which builds and registers the styles before any static method here can be
 * called from other code.
 */
public final class StyleCatalog {
	/**
	 * Null constant passed as the background of the default style. Styles below that want no
	 * background pass null directly, so both forms give the constructor the same argument.
	 */
	public static final Drawable defaultDrawable = null;

	/**
	 * Null constant passed as the border of the default style, the same value the other styles
	 * pass as a literal null.
	 */
	public static final Border defaultBorder = null;

	// Reusable styles for the user interface:
	public static LayoutData defaultStyle;

	public static LayoutData registerAlertStyle;

	public static LayoutData imsyAlertStyle;

	public static LayoutData threadItemTsStyle;

	public static LayoutData menuBarStyle;

	public static LayoutData browserTextItalicStyle;

	public static LayoutData infoStyle;

	public static LayoutData imsyItemTsStyle;

	public static LayoutData leftCommandStyle;

	public static LayoutData browserOptionItemStyle;

	public static LayoutData convItemTextStyle;

	public static LayoutData helpTextStyle;

	public static LayoutData menuStyle;

	public static LayoutData browserTextStyle;

	public static LayoutData cameraStyle;

	public static LayoutData verifyInstructionsStyle;

	public static LayoutData browserChoiceGroupExclusiveStyle;

	public static LayoutData msgThreadListStyle;

	public static LayoutData threadItemTextStyle;

	public static LayoutData browserRadioStyle;

	public static LayoutData topLevelTabTitleStyle;

	public static LayoutData browserTextCodeStyle;

	public static LayoutData browserChoiceGroupMultipleStyle;

	public static LayoutData textFieldSymbolItemStyle;

	public static LayoutData createMsgFormStyle;

	public static LayoutData detailItemAttachStyle;

	public static LayoutData imsyItemTextStyle;

	public static LayoutData fromCameraStyle;

	public static LayoutData imsyAlertNoCommandsStyle;

	public static LayoutData browserTextBoldItalicStyle;

	public static LayoutData imsyItemOnlineStyle;

	public static LayoutData appItemTextStyle;

	public static LayoutData imsyItemHeadlineStyle;

	public static LayoutData browserTextBoldStyle;

	public static LayoutData titleStyle;

	public static LayoutData browserOptionStyle;

	public static LayoutData scrollBarStyle;

	public static LayoutData browserStyle;

	public static LayoutData inviteFooterStyle;

	public static LayoutData tabbedPaneIconsStyle;

	public static LayoutData rssDescriptionAlertStyle;

	public static LayoutData createNewMsgInputErrorAlertStyle;

	public static LayoutData threadItemHeadlineStyle;

	public static LayoutData imsyItemTsLeftStyle;

	public static LayoutData msgThreadListStringItemStyle;

	public static LayoutData tabbedPaneStyle;

	public static LayoutData rightCommandStyle;

	public static LayoutData browserCheckboxStyle;

	public static LayoutData convItemAttachStyle;

	public static LayoutData labelStyle;

	public static LayoutData focusedStyle;

	/**
	 * Stored by reference inside fromFocusedStyle and fromStyle, so it has to be built before
	 * either of them.
	 */
	public static LayoutData filterPopupStyle;

	public static LayoutData menuItemFocusedStyle;

	public static LayoutData tabIconFocusedStyle;

	public static LayoutData fromLabelStyle;

	public static LayoutData msgAttachItemFocusedStyle;

	public static LayoutData grpListItemFocusedStyle;

	/**
	 * Stored by reference in inputStyle and inputDirectStyle under key 3, so a change to this
	 * object reaches both.
	 */
	public static LayoutData inputLabelStyle;

	public static LayoutData browserLinkFocusedStyle;

	public static LayoutData textFieldSymbolFocusedStyle;

	public static LayoutData msgThreadListItemFocusedStyle;

	public static LayoutData recipientOptionFocusedStyle;

	/**
	 * Stored by reference in inputStyle and inputDirectStyle under key 1.
	 */
	public static LayoutData inputFocusedStyle;

	public static LayoutData browserInputFocusedStyle;

	public static LayoutData msgConvListItemFocusedStyle;

	/**
	 * Stored by reference in fromFocusedStyle, addMembersFlStyle and fromStyle, so it has to be
	 * built ahead of all three.
	 */
	public static LayoutData filterTextFieldStyle;

	public static LayoutData aboutListItemFocusedStyle;

	public static LayoutData browserChoiceGroupPopupFocusedStyle;

	public static LayoutData fromFocusedStyle;

	public static LayoutData addMembersFlStyle;

	public static LayoutData browserChoiceGroupPopupStyle;

	public static LayoutData recipientOptionStyle;

	public static LayoutData grpListItemStyle;

	public static LayoutData menuItemStyle;

	public static LayoutData inputStyle;

	public static LayoutData msgAttachItemStyle;

	public static LayoutData tabIconStyle;

	public static LayoutData fromStyle;

	public static LayoutData msgThreadListItemStyle;

	public static LayoutData aboutListItemStyle;

	public static LayoutData msgConvListItemStyle;

	public static LayoutData textFieldSymbolListStyle;

	public static LayoutData browserInputStyle;

	public static LayoutData browserLinkStyle;

	public static LayoutData inputDirectStyle;

	/**
	 * Shared name-to-style table. initStyles fills it with one entry per style, and resolveStyle
	 * later adds composite keys such as an owner and item name joined by '>'. Hashtable rejects
	 * null keys and null values, so every key and style put here must be non-null.
	 */
	protected static final Hashtable styleRegistry = new Hashtable(85);

	public static NamedElement nameElement;

	/**
	 * Path-to-image cache that stays null until the first load with useCache true. loadImage reads
	 * it on every call whatever useCache says, and clearCaches empties it but keeps the table.
	 */
	protected static Hashtable imageCache;

	public static Display screen;

	public static MIDlet midlet;

	public static Skin skin;

	/** OK command */
	public static MenuCommand okCommand;

	/** Cancel command */
	public static MenuCommand cancelCommand;

	/**
	 * Every member is static, so an instance would have nothing of its own.
	 */
	private StyleCatalog() {
		// no need to instantiate
	}

	// Static initializer
	static {
		// Styles are built first, inside the class's one-time static initialization, so the
		// registry is already full when any lookup runs.
		initStyles();
		// The two commands are created once here and shared through static fields, so every user
		// of okCommand or cancelCommand gets the same instance.
		okCommand = new MenuCommand( "OK", Command.OK, 2 );
		cancelCommand = new MenuCommand( "Cancel", Command.CANCEL, 3 );
	}

	// Static initializer for styles.
	// Each style: name, layout flags, background, border, attribute keys and the matching values.
	protected static final void initStyles() {
		// Reusable styles for the user interface:
		defaultStyle = new LayoutData( "default", 0, defaultDrawable, defaultBorder, new short[0], new Object[0]);

		// The short and Object arrays run in parallel: there are ten keys and ten values, and the
		// first key, 2, is paired with null. The value array may hold null even though the
		// registry may not. Adding or removing a key means doing the same at the same position in
		// the value array.
		registerAlertStyle = new LayoutData(
			"registeralert",
			5171,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 2, 32713, -2, -3, -7, -6, -8, 116, 62, 85 },
			new Object[] {
				null,
				new Dimension(0, false),
				new Dimension(10, false),
				new Dimension(10, false),
				new Dimension(5, false),
				new Dimension(0, false),
				new Dimension(5, false),
				LayoutData.ON,
				new EmptyValue(),
				new Integer(0)
		});

		// Uses the same kind of ColorFill background and the same last two pairs as
		// registerAlertStyle: 116 with ON and 62 with a fresh EmptyValue. Every Dimension here is
		// built with 0.
		imsyAlertStyle = new LayoutData(
			"imsyalert",
			6179,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { -5, -2, -3, -7, -8, 116, 62 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false),
				LayoutData.ON,
				new EmptyValue()
		});

		// Four keys and four values paired by position. imsyItemTsStyle below repeats the last
		// three pairs.
		threadItemTsStyle = new LayoutData(
			"threaditemtsstyle",
			2,
			null,
			null,
			new short[] { -14, -17, -15, -3 },
			new Object[] {
				new Integer(Font.STYLE_ITALIC),
				new Color(0x3B5998, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(1, false)
		});

		// titleStyle is built with the same GradientBar arguments, but each style gets its own
		// GradientBar instance, so they share no object.
		menuBarStyle = new LayoutData(
			"menubar",
			0,
			new GradientBar(0xACADB1, 0xF6F6F6, Graphics.SOLID, 0, 0, false),
			null,
			new short[] { 32713, -10, -9 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(15, false),
				new Dimension(15, false)
		});

		// Like most browser styles it pairs key 209 with OFF. The italic, bold, bold-italic and
		// code variants each add one or two pairs after that first one.
		browserTextItalicStyle = new LayoutData(
			"browsertextitalic",
			0,
			null,
			null,
			new short[] { 209, -14 },
			new Object[] {
				LayoutData.OFF,
				new Integer(Font.STYLE_ITALIC)
		});

		// The only style here with a TranslucentFill background. It sets one pair: key -3 with a
		// Dimension built from 10.
		infoStyle = new LayoutData(
			"info",
			2,
			new TranslucentFill(0xAAFFFFFF),
			null,
			new short[] { -3 },
			new Object[] {
				new Dimension(10, false)
		});

		// Same values as the last three pairs of threadItemTsStyle. Only the leading pair is
		// dropped, and the flag value 2 is the same.
		imsyItemTsStyle = new LayoutData(
			"imsyitemtsstyle",
			2,
			null,
			null,
			new short[] { -17, -15, -3 },
			new Object[] {
				new Color(0x3B5998, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(1, false)
		});

		// Six pairs, with the three font constants first and three Dimensions after. Compare
		// rightCommandStyle, which uses the same keys in a different order.
		leftCommandStyle = new LayoutData(
			"leftcommand",
			1,
			null,
			null,
			new short[] { -14, -17, -15, 32713, -10, -7 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(5, false)
		});

		browserOptionItemStyle = new LayoutData(
			"browseroptionitem",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// verifyInstructionsStyle and appItemTextStyle use the same four keys and values, but each
		// builds its own Integer and Color objects.
		convItemTextStyle = new LayoutData(
			"convitemtextstyle",
			2049,
			null,
			null,
			new short[] { -14, -17, -15, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				LayoutData.ON
		});

		helpTextStyle = new LayoutData(
			"helptextstyle",
			8241,
			null,
			null,
			new short[] { -14, -17, -15, -7 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0x808080, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false)
		});

		// A RoundedBorder object is passed in the background slot while the border slot is null.
		// textFieldSymbolListStyle does the same.
		menuStyle = new LayoutData(
			"menu",
			0,
			new RoundedBorder(0xEEF1E5, 8, 8, 0x3B5998, 2),
			null,
			new short[] { -5, -2, -3, 58, -6, -14, -17, 16 },
			new Object[] {
				new Dimension(10, false),
				new Dimension(10, false),
				new Dimension(10, false),
				new Dimension(120, false),
				new Dimension(2, false),
				new Integer(Font.STYLE_BOLD),
				new Color(0xEEF1E5, false),
				new Color(0xAFBDD4, false)
		});

		browserTextStyle = new LayoutData(
			"browsertext",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// Passes null for both arrays, where defaultStyle passes empty arrays, so the two styles
		// with no attributes reach LayoutData in different forms.
		cameraStyle = new LayoutData(
			"camerastyle",
			0,
			null,
			null,
			null,
			null
		);

		// The name literal here and the key used when this style is registered are typed
		// separately. They must stay identical, or name lookups stop finding this style and fall
		// back to the default.
		verifyInstructionsStyle = new LayoutData(
			"verifyinstructionsistyle",
			2099,
			null,
			null,
			new short[] { -14, -17, -15, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				LayoutData.ON
		});

		browserChoiceGroupExclusiveStyle = new LayoutData(
			"browserchoicegroupexclusive",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// createMsgFormStyle is built from identical arguments but is a separate object, so
		// changing one does not change the other.
		msgThreadListStyle = new LayoutData(
			"msgthreadlist",
			2067,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { -6, 32713, 85 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Integer(0)
		});

		// Key 369 takes an Integer here (2), while the headline styles below use 1 for the same
		// key. The value types follow the key, not the style.
		threadItemTextStyle = new LayoutData(
			"threaditemtextstyle",
			0,
			null,
			null,
			new short[] { -14, -17, -15, 374, 369, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				LayoutData.ON,
				new Integer(2),
				LayoutData.ON
		});

		browserRadioStyle = new LayoutData(
			"browserradio",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		topLevelTabTitleStyle = new LayoutData(
			"topleveltabtitlestyle",
			0,
			null,
			null,
			new short[] { 227 },
			new Object[] {
				new Dimension(0, false)
		});

		browserTextCodeStyle = new LayoutData(
			"browsertextcode",
			0,
			null,
			null,
			new short[] { 209, -16 },
			new Object[] {
				LayoutData.OFF,
				new Integer(Font.FACE_MONOSPACE)
		});

		browserChoiceGroupMultipleStyle = new LayoutData(
			"browserchoicegroupmultiple",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		textFieldSymbolItemStyle = new LayoutData(
			"textfieldsymbolitem",
			2051,
			null,
			null,
			new short[] { -14, -17 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0x808080, false)
		});

		// Identical arguments to msgThreadListStyle, including a fresh ColorFill and Color, so the
		// two can be edited independently.
		createMsgFormStyle = new LayoutData(
			"createmsgform",
			2067,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { -6, 32713, 85 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Integer(0)
		});

		detailItemAttachStyle = new LayoutData(
			"detailitemattach",
			19,
			null,
			null,
			new short[] { -14, -17, -15, 32713, -6 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(0, false),
				new Dimension(2, false)
		});

		// Same font pairs as threadItemTextStyle, but without key 374. Key 150 is paired with OFF
		// instead of ON.
		imsyItemTextStyle = new LayoutData(
			"imsyitemtextstyle",
			0,
			null,
			null,
			new short[] { -14, -17, -15, 369, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				new Integer(1),
				LayoutData.OFF
		});

		// The only style here whose Dimensions are all built with true as the second argument. The
		// tab icon styles pass true just once, for key 59.
		fromCameraStyle = new LayoutData(
			"fromcamera",
			819,
			null,
			null,
			new short[] { 226, 227, -2, -3 },
			new Object[] {
				new Dimension(100, true),
				new Dimension(60, true),
				new Dimension(5, true),
				new Dimension(5, true)
		});

		// Starts with key 2 paired with null, as registerAlertStyle does, and keeps eight keys
		// against eight values.
		imsyAlertNoCommandsStyle = new LayoutData(
			"imsyalertnocommands",
			6195,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 2, -5, -2, -3, -7, -8, 116, 62 },
			new Object[] {
				null,
				new Dimension(0, false),
				new Dimension(10, false),
				new Dimension(10, false),
				new Dimension(0, false),
				new Dimension(0, false),
				LayoutData.ON,
				new EmptyValue()
		});

		browserTextBoldItalicStyle = new LayoutData(
			"browsertextbolditalic",
			0,
			null,
			null,
			new short[] { 209, -14 },
			new Object[] {
				LayoutData.OFF,
				new Integer(Font.STYLE_BOLD | Font.STYLE_ITALIC)
		});

		imsyItemOnlineStyle = new LayoutData(
			"imsyitemonlinestyle",
			8242,
			null,
			null,
			new short[] { -3 },
			new Object[] {
				new Dimension(2, false)
		});

		appItemTextStyle = new LayoutData(
			"appitemtextstyle",
			0,
			null,
			null,
			new short[] { -14, -17, -15, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				LayoutData.ON
		});

		// The value for key 400 is the String "..". Object values here include Strings as well as
		// wrappers and style objects.
		imsyItemHeadlineStyle = new LayoutData(
			"imsyitemheadlinestyle",
			0,
			null,
			null,
			new short[] { -14, -17, -15, 400, 369, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				"..",
				new Integer(1),
				LayoutData.OFF
		});

		// The bold browser variant adds a Color pair after the font style, so it has three keys.
		// The italic variant has two.
		browserTextBoldStyle = new LayoutData(
			"browsertextbold",
			0,
			null,
			null,
			new short[] { 209, -14, -17 },
			new Object[] {
				LayoutData.OFF,
				new Integer(Font.STYLE_BOLD),
				new Color(0, false)
		});

		// Ten keys against ten values, starting with five Dimensions and ending with four
		// font-related values.
		titleStyle = new LayoutData(
			"title",
			2099,
			new GradientBar(0xACADB1, 0xF6F6F6, Graphics.SOLID, 0, 0, false),
			null,
			new short[] { -6, -5, -2, -3, -4, 227, -16, -14, -17, -15 },
			new Object[] {
				new Dimension(2, false),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(30, false),
				new Integer(Font.FACE_SYSTEM),
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_LARGE)
		});

		// Same single pair as the other browser styles, with the flag value 2049 instead of 0.
		browserOptionStyle = new LayoutData(
			"browseroption",
			2049,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		scrollBarStyle = new LayoutData(
			"scrollbar",
			0,
			new ColorFill(new Color(0x3B5998, false)),
			null,
			new short[] { 123 },
			new Object[] {
				new Integer(2)
		});

		browserStyle = new LayoutData(
			"browser",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// Matches helpTextStyle in keys and values. Only the flag value differs: 2099 here and
		// 8241 there.
		inviteFooterStyle = new LayoutData(
			"invitefooterstyle",
			2099,
			null,
			null,
			new short[] { -14, -17, -15, -7 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0x808080, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false)
		});

		// The only style here with both a GradientBar background and a non-null border. Its
		// GradientBar takes the two colour values in the reverse order of menuBarStyle's, and its
		// one value is a fresh Icons object.
		tabbedPaneIconsStyle = new LayoutData(
			"tabbedpaneicons",
			2048,
			new GradientBar(0xF6F6F6, 0xACADB1, Graphics.SOLID, 0, 0, false),
			new Outline(0xAAAAAA, 1),
			new short[] { 39 },
			new Object[] {
				new Icons()
		});

		rssDescriptionAlertStyle = new LayoutData(
			"rssdescriptionalert",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// The same as registerAlertStyle without the leading 2/null pair and without the
		// 62/EmptyValue pair. The remaining eight pairs keep the same values.
		createNewMsgInputErrorAlertStyle = new LayoutData(
			"createnewmsginputerroralert",
			5171,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 32713, -2, -3, -7, -6, -8, 116, 85 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(10, false),
				new Dimension(10, false),
				new Dimension(5, false),
				new Dimension(0, false),
				new Dimension(5, false),
				LayoutData.ON,
				new Integer(0)
		});

		// Built from the same arguments as imsyItemHeadlineStyle but as a separate object.
		threadItemHeadlineStyle = new LayoutData(
			"threaditemheadlinestyle",
			0,
			null,
			null,
			new short[] { -14, -17, -15, 400, 369, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				"..",
				new Integer(1),
				LayoutData.OFF
		});

		imsyItemTsLeftStyle = new LayoutData(
			"imsyitemtsleftstyle",
			1,
			null,
			null,
			new short[] { -17, -15, -2 },
			new Object[] {
				new Color(0x3B5998, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(1, false)
		});

		// Holds no font pairs. It pairs 150 and 374 with ON and 369 with 4.
		msgThreadListStringItemStyle = new LayoutData(
			"msgthreadliststringitemstyle",
			0,
			null,
			null,
			new short[] { 150, 374, 369 },
			new Object[] {
				LayoutData.ON,
				LayoutData.ON,
				new Integer(4)
		});

		tabbedPaneStyle = new LayoutData(
			"tabbedpane",
			0,
			null,
			null,
			new short[] { 32713, -6, 386, 444 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				LayoutData.OFF,
				new Integer(0)
		});

		// Uses the font keys -14, -17 and -15 with the same values as leftCommandStyle, but in
		// another order, and puts 5 under -8 instead of -7. Order inside the arrays does not need
		// to match between styles, only between each key and its value.
		rightCommandStyle = new LayoutData(
			"rightcommand",
			2,
			null,
			null,
			new short[] { -10, -7, -8, -14, -17, -15, 32713 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(5, false),
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(0, false)
		});

		browserCheckboxStyle = new LayoutData(
			"browsercheckbox",
			0,
			null,
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// Extends the keys of detailItemAttachStyle with 467 and 466, both paired with Dimensions
		// built from 102, and uses flag 49 instead of 19.
		convItemAttachStyle = new LayoutData(
			"convitemattach",
			49,
			null,
			null,
			new short[] { -14, -17, -15, 467, 466, 32713, -6 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(102, false),
				new Dimension(102, false),
				new Dimension(0, false),
				new Dimension(2, false)
		});

		// The only style here with flag value 513. Its three pairs set a small font size and two
		// Dimensions.
		labelStyle = new LayoutData(
			"label",
			513,
			null,
			null,
			new short[] { -15, -2, 32713 },
			new Object[] {
				new Integer(Font.SIZE_SMALL),
				new Dimension(5, false),
				new Dimension(2, false)
		});

		// Each style builds its own ColorFill and Color objects, so the focused styles below that
		// use the same colour value share no background instance.
		focusedStyle = new LayoutData(
			"focused",
			2049,
			new ColorFill(new Color(0xAFBDD4, false)),
			null,
			new short[] { -14, -17, -15, -6, 150 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0x1E5556, false),
				new Integer(Font.SIZE_SMALL),
				new Dimension(1, false),
				LayoutData.ON
		});

		// Must exist before fromFocusedStyle and fromStyle are built. Both store this object in
		// their value arrays, and a field read before assignment would give null.
		filterPopupStyle = new LayoutData(
			"filterpopupstyle",
			10240,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 116, 386, 243, -5, 32713, -10 },
			new Object[] {
				LayoutData.OFF,
				LayoutData.OFF,
				new Integer(1),
				new Dimension(0, false),
				new Dimension(0, false),
				new Dimension(0, false)
		});

		// Built before menuItemStyle, which stores this object as its last value. The value
		// "/arrowRight.png" is kept as a plain String.
		menuItemFocusedStyle = new LayoutData(
			"menuitemfocused",
			2097,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -14, -17, -15, -7, 144, 146 },
			new Object[] {
				new Integer(Font.STYLE_BOLD),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false),
				new Dimension(30, false),
				"/arrowRight.png"
		});

		// Differs from tabIconStyle only by its RoundedFill background and Shadow border, and by
		// having no key 1 link.
		tabIconFocusedStyle = new LayoutData(
			"tabiconfocused",
			2099,
			new RoundedFill(0xF1F1F1, 8, 8),
			new Shadow(0xAEAEAE, 1, 8, 8),
			new short[] { 32713, -6, 7, 59, 144, 399 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Integer(4),
				new Dimension(25, true),
				new Dimension(50, false),
				LayoutData.OFF
		});

		fromLabelStyle = new LayoutData(
			"fromlabelstyle",
			8241,
			null,
			null,
			new short[] { -14, -17, -15, -7 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false)
		});

		// Has a ColorFill background but no border, unlike the other list-item focused styles
		// below, which add a Stroke.
		msgAttachItemFocusedStyle = new LayoutData(
			"msgattachitemstylefocused",
			2048,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 32713, -10, -6 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		grpListItemFocusedStyle = new LayoutData(
			"grplistitemstylefocused",
			2048,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 32713, -10, -6 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// Same flags, keys and values as helpTextStyle, but a separate object. inputStyle and
		// inputDirectStyle store this one by reference, so edits here reach them and not the help
		// text.
		inputLabelStyle = new LayoutData(
			"inputlabelstyle",
			8241,
			null,
			null,
			new short[] { -14, -17, -15, -7 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0x808080, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false)
		});

		// Same four keys after 209 as browserLinkStyle. The only difference is the Color value,
		// and there is no link under key 1.
		browserLinkFocusedStyle = new LayoutData(
			"browserlinkfoc",
			0,
			null,
			null,
			new short[] { 209, -10, -8, -14, -17 },
			new Object[] {
				LayoutData.OFF,
				new Dimension(1, false),
				new Dimension(1, false),
				new Integer(Font.STYLE_BOLD),
				new Color(0xFF0000, false)
		});

		textFieldSymbolFocusedStyle = new LayoutData(
			"textfieldsymbolfocused",
			2051,
			new ColorFill(new Color(0xFFFF00, false)),
			null,
			new short[] { -14, -17 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false)
		});

		// Built before msgThreadListItemStyle, which stores this object under key 1.
		msgThreadListItemFocusedStyle = new LayoutData(
			"msgthreadlistitemstylefocused",
			2048,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 32713, -10, -6 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// Keys 11 and 9 both hold "/checked.png", and keys 12 and 10 both hold "none". Each String
		// is stored as written.
		recipientOptionFocusedStyle = new LayoutData(
			"recipientoptionfocused",
			2096,
			new ColorFill(new Color(0xAFBDD4, false)),
			null,
			new short[] { 32713, 144, 11, 12, 9, 10, -15 },
			new Object[] {
				new Dimension(2, false),
				new Dimension(30, false),
				"/checked.png",
				"none",
				"/checked.png",
				"none",
				new Integer(Font.SIZE_MEDIUM)
		});

		inputFocusedStyle = new LayoutData(
			"inputfocused",
			2097,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -7, 144, 132 },
			new Object[] {
				new Dimension(5, false),
				new Dimension(30, false),
				LayoutData.ON
		});

		// Passes a Shadow as the border with no background, and is stored by browserInputStyle
		// under key 1.
		browserInputFocusedStyle = new LayoutData(
			"browserinputfoc",
			2049,
			null,
			new Shadow(0x142850, 2, 10, 10),
			new short[] { -6, 209 },
			new Object[] {
				new Dimension(1, false),
				LayoutData.OFF
		});

		msgConvListItemFocusedStyle = new LayoutData(
			"msgconvlistitemstylefocused",
			2048,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 32713, -10, -6 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// The third Gradient argument is the Graphics.DOTTED constant from the platform graphics
		// API, passed through as given.
		filterTextFieldStyle = new LayoutData(
			"filtertextfieldstyle",
			2097,
			new Gradient(new Color(0xFFFFFF, false), new Color(0, false), Graphics.DOTTED),
			null,
			new short[] { -2, -3, 190, 144, 29 },
			new Object[] {
				new Dimension(5, false),
				new Dimension(5, false),
				"/search.png",
				new Dimension(30, false),
				LayoutData.ON
		});

		// Nine pairs. aboutListItemStyle repeats them with its key 1 link inserted after key 144.
		aboutListItemFocusedStyle = new LayoutData(
			"aboutlistitemstylefocused",
			2097,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -14, -17, -15, 369, 150, 144, 32713, -10, -6 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				new Integer(1),
				LayoutData.OFF,
				new Dimension(30, false),
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		browserChoiceGroupPopupFocusedStyle = new LayoutData(
			"browserchoicegrouppopupfocused",
			0,
			new ColorFill(new Color(0xC0C0C0, false)),
			null,
			new short[] { 209 },
			new Object[] {
				LayoutData.OFF
		});

		// Keys 244 and 245 hold the filter text field and filter popup style objects themselves,
		// not their names. fromStyle stores the same two instances.
		fromFocusedStyle = new LayoutData(
			"fromfocused",
			2097,
			new ColorFill(new Color(0xAFBDD4, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -7, -6, 132, 144, 244, 245 },
			new Object[] {
				new Dimension(3, false),
				new Dimension(3, false),
				LayoutData.ON,
				new Dimension(30, false),
				filterTextFieldStyle,
				filterPopupStyle
		});

		// Holds filterTextFieldStyle under key 244 like the from styles, but has no key 245 and no
		// filter popup.
		addMembersFlStyle = new LayoutData(
			"addmembersflstyle",
			10259,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 243, 244, -6, 32713, 85 },
			new Object[] {
				new Integer(1),
				filterTextFieldStyle,
				new Dimension(0, false),
				new Dimension(0, false),
				new Integer(0)
		});

		// Its focused variant sits under key 1. Every style below that links a focused variant
		// uses key 1 for it.
		browserChoiceGroupPopupStyle = new LayoutData(
			"browserchoicegrouppopup",
			0,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 209, 1 },
			new Object[] {
				LayoutData.OFF,
				browserChoiceGroupPopupFocusedStyle
		});

		// Same seven pairs as recipientOptionFocusedStyle, with no background, flag 2097 instead
		// of 2096, and the focused style linked under key 1.
		recipientOptionStyle = new LayoutData(
			"recipientoption",
			2097,
			null,
			null,
			new short[] { 32713, 144, 11, 12, 9, 10, -15, 1 },
			new Object[] {
				new Dimension(2, false),
				new Dimension(30, false),
				"/checked.png",
				"none",
				"/checked.png",
				"none",
				new Integer(Font.SIZE_MEDIUM),
				recipientOptionFocusedStyle
		});

		// grpListItemStyle, msgAttachItemStyle, msgThreadListItemStyle and msgConvListItemStyle
		// share the same three Dimension values. They differ in border, in where key 1 sits, and
		// in which focused style it points to.
		grpListItemStyle = new LayoutData(
			"grplistitemstyle",
			0,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 1, 32713, -10, -6 },
			new Object[] {
				grpListItemFocusedStyle,
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// Same six pairs as menuItemFocusedStyle, with no background and the link to that focused
		// style under key 1.
		menuItemStyle = new LayoutData(
			"menuitem",
			2097,
			null,
			new Stroke(0xC0C0C0, 1),
			new short[] { -14, -17, -15, -7, 144, 146, 1 },
			new Object[] {
				new Integer(Font.STYLE_BOLD),
				new Color(0, false),
				new Integer(Font.SIZE_MEDIUM),
				new Dimension(5, false),
				new Dimension(30, false),
				"/arrowRight.png",
				menuItemFocusedStyle
		});

		// Key 3 holds inputLabelStyle and key 1 holds inputFocusedStyle. inputDirectStyle repeats
		// this list with one extra leading pair: 29 with ON.
		inputStyle = new LayoutData(
			"input",
			2097,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -7, 144, 132, 3, 1 },
			new Object[] {
				new Dimension(5, false),
				new Dimension(30, false),
				LayoutData.ON,
				inputLabelStyle,
				inputFocusedStyle
		});

		msgAttachItemStyle = new LayoutData(
			"msgattachitemstyle",
			0,
			new ColorFill(new Color(0xFFFFFF, false)),
			null,
			new short[] { 1, 32713, -10, -6 },
			new Object[] {
				msgAttachItemFocusedStyle,
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// Same six pairs and flags as tabIconFocusedStyle, with no background or border, plus the
		// link to it under key 1.
		tabIconStyle = new LayoutData(
			"tabicon",
			2099,
			null,
			null,
			new short[] { 32713, -6, 7, 59, 144, 399, 1 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(0, false),
				new Integer(4),
				new Dimension(25, true),
				new Dimension(50, false),
				LayoutData.OFF,
				tabIconFocusedStyle
		});

		// Nine keys and nine values. Four of the values are style objects: the from label, filter
		// text field, filter popup and from focused styles, all built earlier in this method.
		fromStyle = new LayoutData(
			"from",
			2097,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -12, -7, -6, 132, 144, 3, 244, 245, 1 },
			new Object[] {
				new Dimension(1, false),
				new Dimension(5, false),
				new Dimension(3, false),
				LayoutData.ON,
				new Dimension(30, false),
				fromLabelStyle,
				filterTextFieldStyle,
				filterPopupStyle,
				fromFocusedStyle
		});

		msgThreadListItemStyle = new LayoutData(
			"msgthreadlistitemstyle",
			0,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 32713, -10, -6, 1 },
			new Object[] {
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false),
				msgThreadListItemFocusedStyle
		});

		// Key 1 sits in the middle of the key list here. The values after it line up with the last
		// three keys, 32713, -10 and -6.
		aboutListItemStyle = new LayoutData(
			"aboutlistitemstyle",
			2097,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { -14, -17, -15, 369, 150, 144, 1, 32713, -10, -6 },
			new Object[] {
				new Integer(Font.STYLE_PLAIN),
				new Color(0, false),
				new Integer(Font.SIZE_SMALL),
				new Integer(1),
				LayoutData.OFF,
				new Dimension(30, false),
				aboutListItemFocusedStyle,
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		msgConvListItemStyle = new LayoutData(
			"msgconvlistitemstyle",
			0,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 1, 32713, -10, -6 },
			new Object[] {
				msgConvListItemFocusedStyle,
				new Dimension(0, false),
				new Dimension(4, false),
				new Dimension(1, false)
		});

		// Links textFieldSymbolFocusedStyle under key 1. The value "equal" for key 5 is a plain
		// String.
		textFieldSymbolListStyle = new LayoutData(
			"textfieldsymbollist",
			5155,
			new RoundedBorder(0xDCDCDC, 8, 8, 0, 2),
			null,
			new short[] { -6, -2, -3, 5, 4, 116, 1 },
			new Object[] {
				new Dimension(3, false),
				new Dimension(3, false),
				new Dimension(3, false),
				"equal",
				new Integer(4),
				LayoutData.ON,
				textFieldSymbolFocusedStyle
		});

		// Key 1 holds browserInputFocusedStyle, which was built earlier in this method so the
		// reference is not null.
		browserInputStyle = new LayoutData(
			"browserinput",
			2049,
			null,
			new Shadow(0x1E5556, 1, 10, 10),
			new short[] { 209, -6, 1 },
			new Object[] {
				LayoutData.OFF,
				new Dimension(2, false),
				browserInputFocusedStyle
		});

		// Same first five pairs as browserLinkFocusedStyle except for the Color value, followed by
		// the link to that focused style under key 1.
		browserLinkStyle = new LayoutData(
			"browserlink",
			0,
			null,
			null,
			new short[] { 209, -10, -8, -14, -17, 1 },
			new Object[] {
				LayoutData.OFF,
				new Dimension(1, false),
				new Dimension(1, false),
				new Integer(Font.STYLE_BOLD),
				new Color(0xFF, false),
				browserLinkFocusedStyle
		});

		// Shares the inputLabelStyle and inputFocusedStyle instances with inputStyle rather than
		// copies of them.
		inputDirectStyle = new LayoutData(
			"inputdirect",
			2097,
			new ColorFill(new Color(0xFFFFFF, false)),
			new Stroke(0xC0C0C0, 1),
			new short[] { 29, -7, 144, 132, 3, 1 },
			new Object[] {
				LayoutData.ON,
				new Dimension(5, false),
				new Dimension(30, false),
				LayoutData.ON,
				inputLabelStyle,
				inputFocusedStyle
		});

		// Setup the registry for quick access by name.
		styleRegistry.put( "registeralert", registerAlertStyle );
		// Each key repeats the name literal given to the style's constructor, and lookups go by
		// this key only. Hashtable.put throws NullPointerException on a null value, so each style
		// field must already be assigned when its line runs.
		styleRegistry.put( "imsyalert", imsyAlertStyle );
		styleRegistry.put( "threaditemtsstyle", threadItemTsStyle );
		styleRegistry.put( "menubar", menuBarStyle );
		styleRegistry.put( "browsertextitalic", browserTextItalicStyle );
		styleRegistry.put( "info", infoStyle );
		styleRegistry.put( "imsyitemtsstyle", imsyItemTsStyle );
		styleRegistry.put( "leftcommand", leftCommandStyle );
		styleRegistry.put( "browseroptionitem", browserOptionItemStyle );
		styleRegistry.put( "convitemtextstyle", convItemTextStyle );
		styleRegistry.put( "helptextstyle", helpTextStyle );
		styleRegistry.put( "menu", menuStyle );
		styleRegistry.put( "browsertext", browserTextStyle );
		// Reads the same static field as the unqualified names around it.
		styleRegistry.put( "camerastyle", StyleCatalog.cameraStyle );
		styleRegistry.put( "verifyinstructionsistyle", verifyInstructionsStyle );
		styleRegistry.put( "browserchoicegroupexclusive", browserChoiceGroupExclusiveStyle );
		styleRegistry.put( "msgthreadlist", msgThreadListStyle );
		styleRegistry.put( "threaditemtextstyle", threadItemTextStyle );
		styleRegistry.put( "browserradio", browserRadioStyle );
		styleRegistry.put( "topleveltabtitlestyle", topLevelTabTitleStyle );
		// The default style is registered too, so a lookup for the key "default" finds it as a
		// normal hit.
		styleRegistry.put( "default", defaultStyle );
		styleRegistry.put( "browsertextcode", browserTextCodeStyle );
		styleRegistry.put( "browserchoicegroupmultiple", browserChoiceGroupMultipleStyle );
		styleRegistry.put( "textfieldsymbolitem", textFieldSymbolItemStyle );
		styleRegistry.put( "createmsgform", createMsgFormStyle );
		styleRegistry.put( "detailitemattach", detailItemAttachStyle );
		styleRegistry.put( "imsyitemtextstyle", imsyItemTextStyle );
		styleRegistry.put( "fromcamera", fromCameraStyle );
		styleRegistry.put( "imsyalertnocommands", imsyAlertNoCommandsStyle );
		styleRegistry.put( "browsertextbolditalic", browserTextBoldItalicStyle );
		styleRegistry.put( "imsyitemonlinestyle", imsyItemOnlineStyle );
		styleRegistry.put( "appitemtextstyle", appItemTextStyle );
		styleRegistry.put( "imsyitemheadlinestyle", imsyItemHeadlineStyle );
		styleRegistry.put( "browsertextbold", browserTextBoldStyle );
		styleRegistry.put( "title", titleStyle );
		styleRegistry.put( "browseroption", browserOptionStyle );
		styleRegistry.put( "scrollbar", scrollBarStyle );
		styleRegistry.put( "browser", browserStyle );
		styleRegistry.put( "invitefooterstyle", inviteFooterStyle );
		styleRegistry.put( "tabbedpaneicons", tabbedPaneIconsStyle );
		styleRegistry.put( "rssdescriptionalert", rssDescriptionAlertStyle );
		styleRegistry.put( "createnewmsginputerroralert", createNewMsgInputErrorAlertStyle );
		styleRegistry.put( "threaditemheadlinestyle", threadItemHeadlineStyle );
		styleRegistry.put( "imsyitemtsleftstyle", imsyItemTsLeftStyle );
		styleRegistry.put( "msgthreadliststringitemstyle", msgThreadListStringItemStyle );
		styleRegistry.put( "tabbedpane", tabbedPaneStyle );
		styleRegistry.put( "rightcommand", rightCommandStyle );
		styleRegistry.put( "browsercheckbox", browserCheckboxStyle );
		styleRegistry.put( "convitemattach", convItemAttachStyle );
		styleRegistry.put( "label", labelStyle );
		styleRegistry.put( "focused", focusedStyle );
		styleRegistry.put( "filterpopupstyle", filterPopupStyle );
		styleRegistry.put( "menuitemfocused", menuItemFocusedStyle );
		styleRegistry.put( "tabiconfocused", tabIconFocusedStyle );
		styleRegistry.put( "fromlabelstyle", fromLabelStyle );
		styleRegistry.put( "msgattachitemstylefocused", msgAttachItemFocusedStyle );
		styleRegistry.put( "grplistitemstylefocused", grpListItemFocusedStyle );
		styleRegistry.put( "inputlabelstyle", inputLabelStyle );
		styleRegistry.put( "browserlinkfoc", browserLinkFocusedStyle );
		styleRegistry.put( "textfieldsymbolfocused", textFieldSymbolFocusedStyle );
		styleRegistry.put( "msgthreadlistitemstylefocused", msgThreadListItemFocusedStyle );
		styleRegistry.put( "recipientoptionfocused", recipientOptionFocusedStyle );
		styleRegistry.put( "inputfocused", inputFocusedStyle );
		styleRegistry.put( "browserinputfoc", browserInputFocusedStyle );
		styleRegistry.put( "msgconvlistitemstylefocused", msgConvListItemFocusedStyle );
		styleRegistry.put( "filtertextfieldstyle", filterTextFieldStyle );
		styleRegistry.put( "aboutlistitemstylefocused", aboutListItemFocusedStyle );
		styleRegistry.put( "browserchoicegrouppopupfocused", browserChoiceGroupPopupFocusedStyle );
		styleRegistry.put( "fromfocused", fromFocusedStyle );
		styleRegistry.put( "addmembersflstyle", addMembersFlStyle );
		styleRegistry.put( "browserchoicegrouppopup", browserChoiceGroupPopupStyle );
		styleRegistry.put( "recipientoption", recipientOptionStyle );
		styleRegistry.put( "grplistitemstyle", grpListItemStyle );
		styleRegistry.put( "menuitem", menuItemStyle );
		styleRegistry.put( "input", inputStyle );
		styleRegistry.put( "msgattachitemstyle", msgAttachItemStyle );
		styleRegistry.put( "tabicon", tabIconStyle );
		styleRegistry.put( "from", fromStyle );
		styleRegistry.put( "msgthreadlistitemstyle", msgThreadListItemStyle );
		styleRegistry.put( "aboutlistitemstyle", aboutListItemStyle );
		styleRegistry.put( "msgconvlistitemstyle", msgConvListItemStyle );
		styleRegistry.put( "textfieldsymbollist", textFieldSymbolListStyle );
		styleRegistry.put( "browserinput", browserInputStyle );
		styleRegistry.put( "browserlink", browserLinkStyle );
		// resolveStyle adds its composite keys to this same table later, next to these name
		// entries.
		styleRegistry.put( "inputdirect", inputDirectStyle );
	}

	/**
	 * Loads the specified image.
	 *
	 * @param location the location where the image is loaded from
	 * @param item the item the image is for, or null; not used
	 * @param useCache true when the image should be cached
	 * @return the loaded image
	 */
	public static Image loadImage( String location, Object item, boolean useCache ) throws IOException {
		// The cache is checked on every call, even when useCache is false. An image cached earlier
		// under this location is returned as the same object.
		if ( imageCache != null ) {
			Image image = (Image) imageCache.get( location );
			if ( image != null) {
				return image;
			}
		} 
		// Image.createImage(String) loads a resource by name and throws IOException when it cannot
		// be read. The exception leaves this method before anything is cached.
		Image image = Image.createImage( location );
		if ( useCache ) {
			// The table is created lazily, only on the first load that asks for caching.
			if ( imageCache == null )
			{
				imageCache = new Hashtable();
			}
			// A stored location is returned by later calls until clearCaches empties the table.
			// With useCache false nothing is stored, so each call creates a new image.
			imageCache.put( location, image );		
		}
		return image;
	}

	/**
	 * Resolves the style for the given item.
	 * Tries owner>item, then owner>parent>item and its looser variants,
	 * then the item's own name, and finally the default style.
	 * A style found by the first key is cached under that key.
	 * 
	 * @param item the item for which the style should be determined
	 * @return the style that should be used for the given item.
	 */
	public static LayoutData resolveStyle( FormItem item ) {
		// Items with no owner never reach the registry, so no key is built or cached for them.
		if (item.owner == null)
		{
			// without an owner only the default style applies
			return defaultStyle;
		}
		String name = item.name;
		String ownerName = item.owner.name;
		LayoutData style = null;
		// The buffer starts with the owner name. It is then extended with '>' and the parent and
		// item names to form the most specific key.
		StringBuffer buffer = new StringBuffer();
		buffer.append( ownerName );
		String first = null;
		// For a top-level item the first key is owner>name. For example, owner "form" and name
		// "input" give "form>input". With a null name, StringBuffer.append writes the text null,
		// giving "form>null".
		if ( item.parent == null ) {
			buffer.append( '>').append( name );
			first = buffer.toString();
			style = (LayoutData) styleRegistry.get( first );
			// A hit on the first key returns at once. Every result cached by an earlier call for
			// the same names also takes this path.
			if (style != null) {
				return style;
			}
			// The second try joins owner and name with a space, for example "form input".
			style = (LayoutData) styleRegistry.get( ownerName + " " + name);
		}
		else if ( item.parent.parent == null ) {
			FormItem parent = item.parent;
			String parentName = parent.name;
			// A parent with no name is identified by its type name instead, so the key still has
			// three parts.
			if ( parentName == null ) {
				parentName = parent.getTypeName();
			}
			// For example, owner "form", parent "list" and item "input" give "form>list>input".
			buffer.append( '>').append( parentName ).append( '>').append( name );
			first = buffer.toString();
			style = (LayoutData) styleRegistry.get( first );
			if (style != null) {
				return style;
			}
			// Four looser keys follow, each tried only when the one before found nothing: owner
			// space name, owner star name, parent>name, and parent space name.
			String second = ownerName + " " + name;
			style = (LayoutData) styleRegistry.get( second );
			if (style == null) {
				String third = ownerName + "*" + name;
				style = (LayoutData) styleRegistry.get( third );
				if (style == null) {
					String fourth = parentName + ">" + name;
					style = (LayoutData) styleRegistry.get( fourth );
					if (style == null) {
						String fifth = parentName + " " + name;
						style = (LayoutData) styleRegistry.get( fifth );
					}
				}				
			}
		}
		// Items nested two or more levels below the owner skip all composite keys and arrive here
		// with first still null, so their result is never cached.
		if ( style == null ) {
			// The name check keeps a null name out of Hashtable.get, which throws on a null key.
			if ( name != null ) {
				style = (LayoutData) styleRegistry.get( name );
			}
			if ( style == null ) {
				style = defaultStyle;
			}
		}
		// Writes the result back under the first key, whether it came from a looser key, the plain
		// name or the default. The next call for the same owner and names then returns at the
		// first lookup. In the example above, "form>input" would then map to whatever "input"
		// resolved to.
		if ( first != null && style != null) {
			styleRegistry.put( first, style );
		}
		return style;
	}

	/**
	 * Finds the style registered under the given element's name.
	 *  
	 * @param item the item
	 * @return the registered style, or the default style when none is registered
	 */
	public static LayoutData findStyle( NamedElement item ) {
		// Looks up the exact name only. Unlike resolveStyle, it ignores owner and parent and adds
		// nothing to the registry.
		LayoutData style = (LayoutData) styleRegistry.get( item.name );
		if ( style == null ) {
			return defaultStyle;
		} 
		return style ;
	}

	/**
	 * Clears the image cache and re-initialises all registered styles.
	 */
	public static void clearCaches() {
		// clear cached images
		if (imageCache != null)
			imageCache.clear();
		// re-initialise every registered style
		Enumeration enumeration = styleRegistry.elements();
		// Hashtable.elements enumerates values. Because resolveStyle can store one style under
		// several keys, init may run on the same style more than once in a single pass. The
		// composite keys added by resolveStyle stay in the table after this call.
		while (enumeration.hasMoreElements()) {
			LayoutData style = (LayoutData) enumeration.nextElement();
			// Each style is re-initialised in place. The static fields and the registry hold the
			// same objects, so both see the result.
			style.init();
		}
	}
}
