package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Form that takes the code the server sent by SMS and turns it, with the details entered at
 * registration, into a register request.
 */
public class VerifySmsForm extends BaseForm {
	/**
	 * the text telling the user what to enter
	 */
	private static final String INSTRUCTIONS = "Enter the code we sent to your phone by SMS.";

	/**
	 * the hint shown in the empty code field
	 */
	private static final String CODE_HINT = "Code";

	/**
	 * the field for the code, digits only
	 */
	private final TextInputField codeField;

	/**
	 * whether the progress screen is up
	 */
	private boolean busy;

	/**
	 * the progress screen shown while the request runs, null otherwise
	 */
	public ProgressScreen progressScreen = null;

	/**
	 * Creates the form.
	 *
	 * @param title the title
	 */
	public VerifySmsForm (String title) {
		super(title);
		append(new LabelItem(null, INSTRUCTIONS, StyleCatalog.verifyInstructionsStyle));
		this.codeField = new TextInputField("", null, 10, TextField.NUMERIC, StyleCatalog.inputDirectStyle);
		this.codeField.setHint(CODE_HINT, StyleCatalog.helpTextStyle);
		append(this.codeField);
		this.busy = false;
	}

	/**
	 * @return the code as entered, trimmed, or null when none was entered
	 */
	public String getCode () {
		String code = this.codeField.getText();
		return null == code ? null : code.trim();
	}

	/**
	 * Builds the register request (type 0) from the entered code and the user's details. The
	 * msisdn is the country prefix followed by the number, as the registration form sends it.
	 *
	 * @param info the details entered at registration
	 * @return the request
	 */
	public NetRequest buildRequest (UserInfo info) {
		ParamMap params = new ParamMap();
		params.put("code", getCode());
		params.put("name", info.getName());
		params.put("msisdn", info.getCountryCode() + info.getPhoneNumber());
		params.put("cc", info.getCountryCode());
		params.put("platform", AppConfig.platform());
		params.put("deviceId", AppConfig.deviceId());
		params.put("version", AppConfig.appVersion());
		return new NetRequest(0, params, null);
	}

	/**
	 * Creates and starts the progress screen at most once; the caller shows it. While busy is set,
	 * repeated calls return without creating another screen.
	 */
	public void showProgress () {
		if (this.busy) {
			return;
		}
		this.progressScreen = new ProgressScreen(AppConfig.registeringText, StyleCatalog.registerAlertStyle);
		this.progressScreen.show();
		this.busy = true;
	}

	/**
	 * Drops the screen reference and clears busy so that the next showProgress shows a fresh
	 * screen. Calls made while not busy do nothing.
	 */
	public void hideProgress () {
		if (!this.busy) {
			return;
		}
		this.progressScreen = null;
		this.busy = false;
	}
}
