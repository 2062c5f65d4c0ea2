/*
 * Builds a registration form that asks for a name, a country dialling prefix picked from a fixed
 * list, and a phone number, then turns those values into a network request. The constructor fills
 * the country Vector first and then creates one list option per entry in the same order, so an
 * option index is also an index into that Vector; collectUserInfo relies on that match. Choosing a
 * command on the country list opens the list on the stored Display. showProgress and hideProgress
 * share the busy flag, so at most one progress screen is created per show and hide cycle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

public class CountryPhoneForm
  extends BaseForm
  implements UiActionListener
{
  /**
   * Item-type command attached only to the country list; commandAction opens the list for any
   * command coming from that list.
   */
  private Command selectCommand = new Command("Select", Command.ITEM, 0);
  

  private final TextInputField nameField;
  private final TextInputField msisdnField;
  private final ChoiceList countryChoice;
  /**
   * Display passed in by the caller; it is used only to open the country list.
   */
  private Display screenNavigator;
  /**
   * HeaderEntry items, each holding a display name and a prefix such as +44. addCountries fills it
   * once before the list is built, and entry order equals option order.
   */
  private Vector countries;
  
  /**
   * True between showProgress and hideProgress; while set, a second progress screen is not
   * created.
   */
  private boolean busy;
  /**
   * Null until showProgress runs, and null again after hideProgress.
   */
  public ProgressScreen progressScreen = null;
  /**
   * Holds the last request built by createRequest; it is reset at the start of every call.
   */
  private NetRequest cachedRequest;
  
  public CountryPhoneForm(Display screenNavigator, String title, String name, String msisdn, String country)
  {
    super(title);
    
    this.countries = new Vector();
    // Must run before the option loop below, which reads this Vector.
    addCountries();
    
    this.screenNavigator = screenNavigator;
    // Accepts up to 1024 characters and starts sentences with a capital.
    this.nameField = new TextInputField("", name, 1024, TextField.INITIAL_CAPS_SENTENCE, 
      StyleCatalog.inputDirectStyle);
    this.nameField.setHint(AppConfig.nameHint, StyleCatalog.helpTextStyle);
    append(this.nameField);
    
    this.countryChoice = new ChoiceList("Country ", null, 3, 
      StyleCatalog.fromStyle);
    
    // The form itself receives the list's commands, and commandAction turns them into opening the
    // list.
    this.countryChoice.addCommand(this.selectCommand);
    this.countryChoice.setCommandListener(this);
    
    // Options are appended in Vector order, so option i describes countries.elementAt(i).
    for (int i = 0; i < countries.size(); i++)
    {
      HeaderEntry entry = (HeaderEntry)countries.elementAt(i);
      // Label example: the Germany entry shows as Germany (+49).
      this.countryChoice.appendOption(entry.name + " (" + entry.value + ")", null, StyleCatalog.recipientOptionStyle);
      // The country chosen before is shown again (the first entry with that prefix).
      if (entry.value.equals(country) && this.countryChoice.getSelectedIndex() == -1) {
        // Example: a saved "+1" first matches American Samoa at index 3, so later +1 countries
        // such as Canada or USA are not preselected. If no entry matches, this loop selects
        // nothing.
        this.countryChoice.setSelectedIndex(i);
      }
    }
    
    // Appended after the name field, so the form shows name, country, number and instructions in
    // that order.
    append(this.countryChoice);
    
    // Allows at most 15 characters in phone-number mode; the prefix is kept separately in the
    // country list.
    this.msisdnField = new TextInputField("", msisdn, 15, TextField.PHONENUMBER, 
      
      StyleCatalog.inputDirectStyle);
    this.msisdnField.setHint(AppConfig.msisdnHint, StyleCatalog.helpTextStyle);
    append(this.msisdnField);
    
    append(new LabelItem(null, AppConfig.verifyInstructions, StyleCatalog.verifyInstructionsStyle));
    
    // The form starts idle, with no cached request.
    this.busy = false;
    this.cachedRequest = null;
  }
  
  /**
   * Adds every country with its dialling prefix, in the fixed order shown. Option indexes come
   * from this order, so inserting or removing an entry moves every later index. Prefixes repeat
   * (+1 for many entries, +7 twice), so a prefix alone does not pick out one country.
   */
  private void addCountries()
  {
    countries.addElement(new HeaderEntry(this, "Afghanistan", "+93"));
    countries.addElement(new HeaderEntry(this, "Albania", "+355"));
    countries.addElement(new HeaderEntry(this, "Algeria", "+213"));
    // First +1 entry in the list, so a saved +1 prefix preselects this one.
    countries.addElement(new HeaderEntry(this, "American Samoa", "+1"));
    countries.addElement(new HeaderEntry(this, "Andorra", "+376"));
    countries.addElement(new HeaderEntry(this, "Angola", "+244"));
    countries.addElement(new HeaderEntry(this, "Anguilla", "+1"));
    countries.addElement(new HeaderEntry(this, "Antigua and Barbuda", "+1"));
    countries.addElement(new HeaderEntry(this, "Argentina", "+54"));
    countries.addElement(new HeaderEntry(this, "Armenia", "+374"));
    countries.addElement(new HeaderEntry(this, "Aruba", "+297"));
    countries.addElement(new HeaderEntry(this, "Australia", "+61"));
    countries.addElement(new HeaderEntry(this, "Austria", "+43"));
    countries.addElement(new HeaderEntry(this, "Azerbaijan", "+994"));
    countries.addElement(new HeaderEntry(this, "Bahamas", "+1"));
    countries.addElement(new HeaderEntry(this, "Bahrain", "+973"));
    countries.addElement(new HeaderEntry(this, "Bangladesh", "+880"));
    countries.addElement(new HeaderEntry(this, "Barbados", "+1"));
    countries.addElement(new HeaderEntry(this, "Belarus", "+375"));
    countries.addElement(new HeaderEntry(this, "Belgium", "+32"));
    countries.addElement(new HeaderEntry(this, "Belize", "+501"));
    countries.addElement(new HeaderEntry(this, "Benin", "+229"));
    countries.addElement(new HeaderEntry(this, "Bermuda", "+1"));
    countries.addElement(new HeaderEntry(this, "Bhutan", "+975"));
    countries.addElement(new HeaderEntry(this, "Bolivia", "+591"));
    countries.addElement(new HeaderEntry(this, "Bosnia and Herzegovina", "+387"));
    countries.addElement(new HeaderEntry(this, "Botswana", "+267"));
    countries.addElement(new HeaderEntry(this, "Brazil", "+55"));
    countries.addElement(new HeaderEntry(this, "British Virgin Islands", "+1"));
    countries.addElement(new HeaderEntry(this, "Brunei", "+673"));
    countries.addElement(new HeaderEntry(this, "Bulgaria", "+359"));
    countries.addElement(new HeaderEntry(this, "Burkina Faso", "+226"));
    countries.addElement(new HeaderEntry(this, "Burundi", "+257"));
    countries.addElement(new HeaderEntry(this, "Cambodia", "+855"));
    countries.addElement(new HeaderEntry(this, "Cameroon", "+237"));
    countries.addElement(new HeaderEntry(this, "Canada", "+1"));
    countries.addElement(new HeaderEntry(this, "Cape Verde", "+238"));
    countries.addElement(new HeaderEntry(this, "Cayman Islands", "+1"));
    countries.addElement(new HeaderEntry(this, "Central African Republic", "+236"));
    countries.addElement(new HeaderEntry(this, "Chad", "+235"));
    countries.addElement(new HeaderEntry(this, "Chile", "+56"));
    countries.addElement(new HeaderEntry(this, "China", "+86"));
    countries.addElement(new HeaderEntry(this, "Colombia", "+57"));
    countries.addElement(new HeaderEntry(this, "Comoros", "+269"));
    countries.addElement(new HeaderEntry(this, "Cook Islands (NZ)", "+682"));
    countries.addElement(new HeaderEntry(this, "Costa Rica", "+506"));
    countries.addElement(new HeaderEntry(this, "Cote D'Ivoire", "+225"));
    countries.addElement(new HeaderEntry(this, "Croatia", "+385"));
    countries.addElement(new HeaderEntry(this, "Cuba", "+53"));
    countries.addElement(new HeaderEntry(this, "Cyprus", "+357"));
    countries.addElement(new HeaderEntry(this, "Czech Republic", "+420"));
    countries.addElement(new HeaderEntry(this, "Democratic Republic of the Congo", "+243"));
    countries.addElement(new HeaderEntry(this, "Denmark", "+45"));
    countries.addElement(new HeaderEntry(this, "Djibouti", "+253"));
    countries.addElement(new HeaderEntry(this, "Dominica", "+1"));
    countries.addElement(new HeaderEntry(this, "Dominican Republic", "+1"));
    countries.addElement(new HeaderEntry(this, "East Timor", "+670"));
    countries.addElement(new HeaderEntry(this, "Ecuador", "+593"));
    countries.addElement(new HeaderEntry(this, "Egypt", "+20"));
    countries.addElement(new HeaderEntry(this, "El Salvador", "+503"));
    countries.addElement(new HeaderEntry(this, "Equatorial Guinea", "+240"));
    countries.addElement(new HeaderEntry(this, "Eritrea", "+291"));
    countries.addElement(new HeaderEntry(this, "Estonia", "+372"));
    countries.addElement(new HeaderEntry(this, "Ethiopia", "+251"));
    countries.addElement(new HeaderEntry(this, "Federated States of Micronesia", "+691"));
    countries.addElement(new HeaderEntry(this, "Fiji", "+679"));
    countries.addElement(new HeaderEntry(this, "Finland", "+358"));
    countries.addElement(new HeaderEntry(this, "France", "+33"));
    countries.addElement(new HeaderEntry(this, "French Guiana", "+594"));
    countries.addElement(new HeaderEntry(this, "French Polynesia", "+689"));
    countries.addElement(new HeaderEntry(this, "Gabon", "+241"));
    countries.addElement(new HeaderEntry(this, "Gambia", "+220"));
    countries.addElement(new HeaderEntry(this, "Georgia", "+995"));
    countries.addElement(new HeaderEntry(this, "Germany", "+49"));
    countries.addElement(new HeaderEntry(this, "Ghana", "+233"));
    countries.addElement(new HeaderEntry(this, "Gibraltar", "+350"));
    countries.addElement(new HeaderEntry(this, "Greece", "+30"));
    countries.addElement(new HeaderEntry(this, "Greenland", "+299"));
    countries.addElement(new HeaderEntry(this, "Grenada", "+1"));
    countries.addElement(new HeaderEntry(this, "Guam", "+1"));
    countries.addElement(new HeaderEntry(this, "Guatemala", "+502"));
    countries.addElement(new HeaderEntry(this, "Guinea", "+224"));
    countries.addElement(new HeaderEntry(this, "Guinea-Bissau", "+245"));
    countries.addElement(new HeaderEntry(this, "Guyana", "+592"));
    countries.addElement(new HeaderEntry(this, "Haiti", "+509"));
    countries.addElement(new HeaderEntry(this, "Honduras", "+504"));
    countries.addElement(new HeaderEntry(this, "Hong Kong", "+852"));
    countries.addElement(new HeaderEntry(this, "Hungary", "+36"));
    countries.addElement(new HeaderEntry(this, "Iceland", "+354"));
    countries.addElement(new HeaderEntry(this, "India", "+91"));
    countries.addElement(new HeaderEntry(this, "Indonesia", "+62"));
    countries.addElement(new HeaderEntry(this, "Iran", "+98"));
    countries.addElement(new HeaderEntry(this, "Iraq", "+964"));
    countries.addElement(new HeaderEntry(this, "Ireland", "+353"));
    countries.addElement(new HeaderEntry(this, "Israel", "+972"));
    countries.addElement(new HeaderEntry(this, "Italy", "+39"));
    countries.addElement(new HeaderEntry(this, "Jamaica", "+1"));
    countries.addElement(new HeaderEntry(this, "Japan", "+81"));
    countries.addElement(new HeaderEntry(this, "Jordan", "+962"));
    // First +7 entry, so it is chosen over Russia when +7 is preselected.
    countries.addElement(new HeaderEntry(this, "Kazakhstan", "+7"));
    countries.addElement(new HeaderEntry(this, "Kenya", "+254"));
    countries.addElement(new HeaderEntry(this, "Kiribati", "+686"));
    countries.addElement(new HeaderEntry(this, "Kuwait", "+965"));
    countries.addElement(new HeaderEntry(this, "Kyrgyzstan", "+996"));
    countries.addElement(new HeaderEntry(this, "Laos", "+856"));
    countries.addElement(new HeaderEntry(this, "Latvia", "+371"));
    countries.addElement(new HeaderEntry(this, "Lebanon", "+961"));
    countries.addElement(new HeaderEntry(this, "Lesotho", "+266"));
    countries.addElement(new HeaderEntry(this, "Liberia", "+231"));
    countries.addElement(new HeaderEntry(this, "Libya", "+218"));
    countries.addElement(new HeaderEntry(this, "Liechtenstein", "+423"));
    countries.addElement(new HeaderEntry(this, "Lithuania", "+370"));
    countries.addElement(new HeaderEntry(this, "Luxembourg", "+352"));
    countries.addElement(new HeaderEntry(this, "Macao", "+853"));
    countries.addElement(new HeaderEntry(this, "Madagascar", "+261"));
    countries.addElement(new HeaderEntry(this, "Malawi", "+265"));
    countries.addElement(new HeaderEntry(this, "Malaysia", "+60"));
    countries.addElement(new HeaderEntry(this, "Maldives", "+960"));
    countries.addElement(new HeaderEntry(this, "Mali", "+223"));
    countries.addElement(new HeaderEntry(this, "Malta", "+356"));
    countries.addElement(new HeaderEntry(this, "Marshall Islands", "+692"));
    countries.addElement(new HeaderEntry(this, "Martinique", "+596"));
    countries.addElement(new HeaderEntry(this, "Mauritania", "+222"));
    countries.addElement(new HeaderEntry(this, "Mauritius", "+230"));
    countries.addElement(new HeaderEntry(this, "Mexico", "+52"));
    countries.addElement(new HeaderEntry(this, "Moldova", "+373"));
    countries.addElement(new HeaderEntry(this, "Monaco", "+377"));
    countries.addElement(new HeaderEntry(this, "Mongolia", "+976"));
    countries.addElement(new HeaderEntry(this, "Montenegro", "+382"));
    countries.addElement(new HeaderEntry(this, "Montserrat", "+1"));
    countries.addElement(new HeaderEntry(this, "Morocco", "+212"));
    countries.addElement(new HeaderEntry(this, "Mozambique", "+258"));
    countries.addElement(new HeaderEntry(this, "Myanmar", "+95"));
    countries.addElement(new HeaderEntry(this, "Namibia", "+264"));
    countries.addElement(new HeaderEntry(this, "Nauru", "+674"));
    countries.addElement(new HeaderEntry(this, "Nepal", "+977"));
    countries.addElement(new HeaderEntry(this, "Netherlands", "+31"));
    countries.addElement(new HeaderEntry(this, "New Caledonia", "+687"));
    countries.addElement(new HeaderEntry(this, "New Zealand", "+64"));
    countries.addElement(new HeaderEntry(this, "Nicaragua", "+505"));
    countries.addElement(new HeaderEntry(this, "Niger", "+227"));
    countries.addElement(new HeaderEntry(this, "Nigeria", "+234"));
    countries.addElement(new HeaderEntry(this, "North Korea", "+850"));
    countries.addElement(new HeaderEntry(this, "Northern Mariana Islands", "+1"));
    countries.addElement(new HeaderEntry(this, "Norway", "+47"));
    countries.addElement(new HeaderEntry(this, "Oman", "+968"));
    countries.addElement(new HeaderEntry(this, "Pakistan", "+92"));
    countries.addElement(new HeaderEntry(this, "Palau", "+680"));
    countries.addElement(new HeaderEntry(this, "Palestine", "+970"));
    countries.addElement(new HeaderEntry(this, "Panama", "+507"));
    countries.addElement(new HeaderEntry(this, "Papua New Guinea", "+675"));
    countries.addElement(new HeaderEntry(this, "Paraguay", "+595"));
    countries.addElement(new HeaderEntry(this, "Peru", "+51"));
    countries.addElement(new HeaderEntry(this, "Philippines", "+63"));
    countries.addElement(new HeaderEntry(this, "Poland", "+48"));
    countries.addElement(new HeaderEntry(this, "Portugal", "+351"));
    countries.addElement(new HeaderEntry(this, "Puerto Rico", "+1"));
    countries.addElement(new HeaderEntry(this, "Qatar", "+974"));
    countries.addElement(new HeaderEntry(this, "Republic of the Congo", "+242"));
    countries.addElement(new HeaderEntry(this, "Reunion", "+262"));
    countries.addElement(new HeaderEntry(this, "Romania", "+40"));
    // Shares +7 with Kazakhstan above, so it is never preselected from a prefix and is picked only
    // by the user.
    countries.addElement(new HeaderEntry(this, "Russia", "+7"));
    countries.addElement(new HeaderEntry(this, "Rwande", "+250"));
    countries.addElement(new HeaderEntry(this, "Saint Kitts and Nevis", "+1"));
    countries.addElement(new HeaderEntry(this, "Saint Lucia", "+1"));
    countries.addElement(new HeaderEntry(this, "Saint Pierre and Miquelon", "+508"));
    countries.addElement(new HeaderEntry(this, "Saint Vincent and the Grenadines", "+1"));
    countries.addElement(new HeaderEntry(this, "Samoa", "+685"));
    countries.addElement(new HeaderEntry(this, "San Marino", "+378"));
    countries.addElement(new HeaderEntry(this, "Sao Tome and Principe", "+239"));
    countries.addElement(new HeaderEntry(this, "Saudi Arabia", "+966"));
    countries.addElement(new HeaderEntry(this, "Senegal", "+221"));
    countries.addElement(new HeaderEntry(this, "Serbia or Kosovo", "+381"));
    countries.addElement(new HeaderEntry(this, "Seychelles", "+248"));
    countries.addElement(new HeaderEntry(this, "Sierra Leone", "+232"));
    countries.addElement(new HeaderEntry(this, "Singapore", "+65"));
    countries.addElement(new HeaderEntry(this, "Slovakia", "+421"));
    countries.addElement(new HeaderEntry(this, "Slovenia", "+386"));
    countries.addElement(new HeaderEntry(this, "Solomon Islands", "+677"));
    countries.addElement(new HeaderEntry(this, "Somalia", "+252"));
    countries.addElement(new HeaderEntry(this, "South Africa", "+27"));
    countries.addElement(new HeaderEntry(this, "South Korea", "+82"));
    countries.addElement(new HeaderEntry(this, "Spain", "+34"));
    countries.addElement(new HeaderEntry(this, "Sri Lanka", "+94"));
    countries.addElement(new HeaderEntry(this, "Sudan", "+249"));
    countries.addElement(new HeaderEntry(this, "Suriname", "+597"));
    countries.addElement(new HeaderEntry(this, "Swaziland", "+268"));
    countries.addElement(new HeaderEntry(this, "Sweden", "+46"));
    countries.addElement(new HeaderEntry(this, "Switzerland", "+41"));
    countries.addElement(new HeaderEntry(this, "Syria", "+963"));
    countries.addElement(new HeaderEntry(this, "Taiwan", "+886"));
    countries.addElement(new HeaderEntry(this, "Tajikistan", "+992"));
    countries.addElement(new HeaderEntry(this, "Tanzania", "+255"));
    countries.addElement(new HeaderEntry(this, "Thailand", "+66"));
    countries.addElement(new HeaderEntry(this, "Togo", "+228"));
    countries.addElement(new HeaderEntry(this, "Tonga", "+676"));
    countries.addElement(new HeaderEntry(this, "Trinidad and Tobago", "+1"));
    countries.addElement(new HeaderEntry(this, "Tunisia", "+216"));
    countries.addElement(new HeaderEntry(this, "Turkey", "+90"));
    countries.addElement(new HeaderEntry(this, "Turkmenistan", "+993"));
    countries.addElement(new HeaderEntry(this, "Turks and Caicos Islands", "+1"));
    countries.addElement(new HeaderEntry(this, "U.S. Virgin Islands", "+1"));
    // Also +1. Earlier +1 entries match first in the constructor loop, so only the user can select
    // this one.
    countries.addElement(new HeaderEntry(this, "USA", "+1"));
    countries.addElement(new HeaderEntry(this, "Uganda", "+256"));
    countries.addElement(new HeaderEntry(this, "Ukraine", "+380"));
    countries.addElement(new HeaderEntry(this, "United Arab Emirates", "+971"));
    countries.addElement(new HeaderEntry(this, "United Kingdom", "+44"));
    countries.addElement(new HeaderEntry(this, "Uruguay", "+598"));
    countries.addElement(new HeaderEntry(this, "Uzbekistan", "+998"));
    countries.addElement(new HeaderEntry(this, "Vanuatu", "+678"));
    countries.addElement(new HeaderEntry(this, "Venezuela", "+58"));
    countries.addElement(new HeaderEntry(this, "Vietnam", "+84"));
    countries.addElement(new HeaderEntry(this, "Wallis and Futuna ", "+681"));
    countries.addElement(new HeaderEntry(this, "Yemen", "+967"));
    countries.addElement(new HeaderEntry(this, "Zambia", "+260"));
    countries.addElement(new HeaderEntry(this, "Zimbabwe", "+263"));
  }
  
  /**
   * Reads the current selection and both text fields into a UserInfo. The selected index maps
   * straight to the countries Vector because both share one order; with no selection (-1), the
   * prefix passed is null.
   */
  public UserInfo collectUserInfo()
  {
    String countryPrefix = null;
    int idx = this.countryChoice.getSelectedIndex();
    if (idx != -1) {
      countryPrefix = ((HeaderEntry)countries.elementAt(idx)).value;
    }
    return new UserInfo(this.nameField.getText(), this.msisdnField.getText(), countryPrefix);
  }
  
  /**
   * Builds the registration request from the current form values. The cached field is cleared
   * first, so the null check always passes and each call creates a new NetRequest; the field keeps
   * only the latest one.
   */
  public NetRequest createRequest()
  {
    this.cachedRequest = null;
    if (null == this.cachedRequest)
    {
      ParamMap params = new ParamMap();
      UserInfo info = collectUserInfo();
      params.put("name", info.getName());
      // Example: prefix +44 and number 7700900 give msisdn +447700900. The number field's text is
      // added exactly as typed.
      params.put("msisdn", info.getCountryCode() + info.getPhoneNumber());
      // Platform, device id and app version come from AppConfig, not from the form.
      params.put("platform", AppConfig.platform());
      params.put("deviceId", AppConfig.deviceId());
      params.put("version", AppConfig.appVersion());
      

      this.cachedRequest = new NetRequest(11, params, null);
    }
    return this.cachedRequest;
  }
  
  /**
   * Creates and starts the progress screen at most once; the caller shows it. While busy is set,
   * repeated calls return without creating another screen.
   */
  public void showProgress()
  {
    if (this.busy) {
      return;
    }
    this.progressScreen = new ProgressScreen(AppConfig.registeringText, StyleCatalog.registerAlertStyle);
    this.progressScreen.show();
    this.busy = true;
  }
  
  /**
   * Clears the flag and drops the screen reference, so the next showProgress creates a new screen;
   * nothing in this method closes the screen. Calling it while idle does nothing.
   */
  public void hideProgress()
  {
    if (!this.busy) {
      return;
    }
    this.progressScreen = null;
    this.busy = false;
  }
  
  /**
   * Acts only when the command comes from the country list, whichever command it is, and then
   * opens the list on the stored Display. Commands from other items are ignored.
   */
  public void commandAction(Command command, FormItem origin)
  {
    if (origin == this.countryChoice) {
      this.countryChoice.open(this.screenNavigator);
    }
  }
}
