/*
 * Screen that collects free-text feedback plus optional email and mobile contact details and
 * queues them as an offline FEEDBACK_SUBMIT request. onMuCreate reads the feedback type and
 * reference data from the extras, inflates the form and wires the listeners, then prefillContact
 * fills the contact fields from saved feedback settings, the global emailId setting or the first
 * active SIM number. The contact-me state lives in the tag of txv_contact_me as "checked" or
 * "unChecked": prefillContact sets it first, toggleContactMe flips it, and submitFeedback reads it
 * to decide whether contact fields are checked and sent. Valid contact details are written back to
 * uiSettings so the next visit can prefill them.
 */
package in.zalridor.bi.ui.screen.feedback;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.FontType;
import unnamed.ButtonTouchListener;
import unnamed.EmailFocusListener;
import unnamed.FeedbackFocusListener;
import unnamed.MuEnvironment;
import unnamed.NumberFocusListener;
import unnamed.PhoneContact;
import unnamed.ResponseBugException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

  private static final MuEnvironment logger = MuEnvironment.get("FeedbackActivity");

  public static final String FEEDBACK_TYPE = "feedbackType";
  public static final String FEEDBACK_DATA = "feedbackData";

  public static final String TYPE_OTHER = "OTHER";
  public static final String TYPE_ACCOUNT = "ACCOUNT";
  public static final String TYPE_RECHARGE = "RECHARGE";

  /**
   * Defaults to TYPE_OTHER and keeps that value when the extras lack FEEDBACK_TYPE, because
   * optString falls back to the current value; it is sent as the request's type.
   */
  private String feedbackType = TYPE_OTHER;
  /**
   * Stays null unless the extras carry a ParcelableJson under FEEDBACK_DATA; it is sent as refData
   * in either case.
   */
  private Json feedbackData;

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public String getAoiScreenName() {
    return "fdb";
  }

  @Override
  public boolean onMuCreate(Bundle bundle, Json extras) {

    // Stops setup when the base class declines creation, before any view is touched.
    if( !super.onMuCreate(bundle, extras)) {
      return false;
    }

    if( extras != null ) {
      feedbackType = extras.optString(FEEDBACK_TYPE, feedbackType);
      // The cast expects FEEDBACK_DATA to hold a ParcelableJson; a missing key leaves the field
      // null.
      ParcelableJson feedbackData = (ParcelableJson) extras.opt(FEEDBACK_DATA);
      if( feedbackData != null ) {
        this.feedbackData = feedbackData.toJson();
      }
    }

    setupCollapsingToolbar(getString(R.string.fdb_title), true, R.layout.toptop_rupees);
    setScreen(R.layout.activity_feedback);

    Typeface fontRl = FontType.RL.getTypeface(this);

    TextView feedbackTitle = (TextView) findViewById(R.id.txv_title);
    TextView feedbackSubtitle = (TextView) findViewById(R.id.txv_subtitle);
    feedbackTitle.setText(R.string.fdb_main_title);
    feedbackSubtitle.setText(getString(R.string.fdb_main_subtitle));


    ViewGroup parentContainer = (ViewGroup) findViewById(R.id.feedback_parent_container);
    // Inflated with attachToRoot false and then added explicitly; the feedback and contact
    // EditTexts looked up below exist only after addView, so those lookups must follow this step.
    View optionalContainerView = LayoutInflater.from(this).inflate(R.layout.feedback_container, parentContainer, false);
    parentContainer.addView(optionalContainerView);

    EditText editText = (EditText) findViewById(R.id.edt_feedback);
    EditText contactNumber = (EditText) findViewById(R.id.edt_contact_number);
    EditText contactEmail = (EditText) findViewById(R.id.edt_contact_email);

    editText.setTypeface(fontRl);
    contactNumber.setTypeface(fontRl);
    contactEmail.setTypeface(fontRl);

    editText.setOnFocusChangeListener(new FeedbackFocusListener(this));
    contactEmail.setOnFocusChangeListener(new EmailFocusListener(this));
    contactNumber.setOnFocusChangeListener(new NumberFocusListener(this));


    TextView btnSubmitFeedback = (TextView) findViewById(R.id.btn_feedback_submit);
    LinearLayout btnContactMe = (LinearLayout) findViewById(R.id.layout_contact_me);

    btnSubmitFeedback.setOnClickListener(this);
    btnContactMe.setOnClickListener(this);
    editText.setOnTouchListener(new ButtonTouchListener(this));
    // Runs after the fields exist and sets the toggle's first tag, which submitFeedback later
    // reads.
    prefillContact(contactNumber, contactEmail);

    return true;
  }

  /**
   * Saved feedback settings take priority for each field. The email falls back to the global
   * emailId setting, and a blank value there is reported as a code bug. The number falls back to
   * the first active SIM. The toggle starts checked when either value ends up non-blank.
   */
  private void prefillContact(EditText mobileEdt, EditText emailEdt) {

    TextView toggleTxv = (TextView) findViewById(R.id.txv_contact_me);

    String oldEmail = logger.ui.uiSettings.getFeedbackEmail();
    String oldNumber = logger.ui.uiSettings.getFeedbackNumber();
    String email;
    // Starts as the saved number so the blank check below sees it; when none is saved it becomes
    // the first SIM number without its first three characters.
    String number = oldNumber;


    if( logger.string.isNotBlank(oldEmail)) {
      email = oldEmail;
      emailEdt.setText(email);
    } else {
      email = (String) logger.app.getGlobalSetting("emailId");
      if( logger.string.isNotBlank(email)) {
        emailEdt.setText(email);
      } else {
        logger.codeBug(new ResponseBugException("EmailId not found in Global Settings"));
      }
    }

    if( logger.string.isNotBlank(oldNumber)) {
      // Shows the saved number without its first three characters.
      mobileEdt.setText(oldNumber.substring(3));
    } else {
      ArrayList<String> activeVaadukaSimArrayList = checkLaunchState();
      if( activeVaadukaSimArrayList.size() > 0 ) {
        number = activeVaadukaSimArrayList.get(0).substring(3);
        mobileEdt.setText(number);
      }
    }

    // Example: no saved or global email and no active SIM leave both values blank, so the toggle
    // starts unChecked with empty text and is disabled.
    if( logger.string.isBlank(email) && logger.string.isBlank(number)) {
      toggleTxv.setText("");
      toggleTxv.setEnabled(false);
      toggleTxv.setTag("unChecked");
    } else {
      toggleTxv.setText(getString(R.string.fdb_enabled));
      toggleTxv.setEnabled(true);
      toggleTxv.setTag("checked");
    }

  }

  /**
   * Collects the non-blank number of each active SIM in the order uiState returns them; SIMs
   * without a number are skipped, so the list may be empty.
   */
  private ArrayList<String> checkLaunchState() {

    ArrayList<String> activeMobiles = new ArrayList<>();
    List<Json> activeVaadukaSims = logger.ui.uiState.getActiveVaadukaSims();

    for(Json vaSim : activeVaadukaSims) {
      String simNumber = vaSim.optString("number", null);
      if( logger.string.isNotBlank(simNumber)) {
        activeMobiles.add(simNumber);
      }
    }

    return activeMobiles;
  }


  /**
   * With the toggle unchecked, the request carries the NO_MODE and NO_DETAIL placeholders. With it
   * checked, at least one contact field must be filled and each filled one must be valid, or a
   * toast is shown and nothing is sent. contactMode is built from the fields given: both filled
   * gives "choice_email_number", and email only gives "choice_email".
   */
  private void submitFeedback(Object tag, String feedback) {

    String feedbackChoice = "NO_MODE";
    String email = "NO_DETAIL";
    String mobile = "NO_DETAIL";

    if( tag == "checked" ) {

      String modeStr = "";

      EditText contactEmail = (EditText) findViewById(R.id.edt_contact_email);
      EditText contactNumber = (EditText) findViewById(R.id.edt_contact_number);

      String emailInput = contactEmail.getText().toString().trim();
      String mobileInput = contactNumber.getText().toString().trim();

      if( logger.string.isBlank(emailInput) && logger.string.isBlank(mobileInput)) {
        logger.screen.showToast(R.string.fdb_contact_warn);
        return;
      }

      if( logger.string.isNotBlank(emailInput)) {
        if( !Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {

          logger.screen.showToast(R.string.fdb_not_valid_email);
          return;
        }

        // Written to settings before the number is checked; it is persisted only by save() below,
        // which an invalid number skips.
        logger.ui.uiSettings.setFeedbackEmail(emailInput);
        modeStr += "_email";
        email = emailInput;
      }

      if( logger.string.isNotBlank(mobileInput)) {

        if( !PhoneContact.isValidIndianMobile(mobileInput)) {
          logger.screen.showToast(R.string.fdb_not_valid_number);
          return;
        }
        String validNumber = PhoneContact.sanitizeNumber(mobileInput);

        // Settings keep the sanitized form of the number, while the request carries the number as
        // typed.
        logger.ui.uiSettings.setFeedbackNumber(validNumber);
        modeStr += "_number";
        mobile = mobileInput;
      }

      logger.ui.uiSettings.save();

      if( logger.string.isNotBlank(modeStr))
        feedbackChoice = "choice" + modeStr;
    }

    String dateStamp = logger.date.getDateStampToday();

    Json reqData = new Json();
    reqData.put("feedback", feedback);
    reqData.put("contactMode", feedbackChoice);
    reqData.put("contactDetail", email);
    reqData.put("contactNumber", mobile);
    reqData.put("type", feedbackType);
    reqData.put("refData", feedbackData);
    reqData.put("ds", dateStamp);

    // Queued as an offline request, and the screen finishes at once without waiting for any
    // response.
    logger.beam.sendOfflineRequest("FEEDBACK_SUBMIT", reqData);
    logger.screen.showToast(R.string.fdb_sub_success);
    finish();
  }

  private void toggleContactMe() {

    TextView toggleTxv = (TextView) findViewById(R.id.txv_contact_me);
    EditText contactNumber = (EditText) findViewById(R.id.edt_contact_number);
    EditText contactEmail = (EditText) findViewById(R.id.edt_contact_email);
    View view = findViewById(R.id.touch_layout);

    Bundle bundle = new Bundle(1);

    // Flips the state held in the toggle's tag and logs contact_me with status on or off. Turning
    // it off also stops both contact fields from taking focus on touch and moves focus to
    // touch_layout, so neither field keeps it.
    if( logger.string.equals(toggleTxv.getTag().toString(), "unChecked")) {
      logger.log.info("Click registered for tag unchecked");
      bundle.putString("status", "on");
      logAction("contact_me", bundle);
      toggleTxv.setText(getString(R.string.fdb_enabled));
      toggleTxv.setEnabled(true);
      contactNumber.setFocusableInTouchMode(true);
      contactEmail.setFocusableInTouchMode(true);
      toggleTxv.setTag("checked");

    } else {
      logger.log.info("Click registered for tag checked");
      bundle.putString("status", "off");
      logAction("contact_me", bundle);
      toggleTxv.setText("");
      toggleTxv.setEnabled(false);
      contactNumber.setFocusableInTouchMode(false);
      contactEmail.setFocusableInTouchMode(false);
      view.requestFocus();
      toggleTxv.setTag("unChecked");
    }
  }

  @Override
  public void onClick(View view) {

    // Submit needs non-blank trimmed feedback; the toggle's tag is read at click time and passed
    // on, so submitFeedback decides whether contact details are included.
    switch (view.getId()) {

      case R.id.layout_contact_me:

        toggleContactMe();
        break;

      case R.id.btn_feedback_submit:

        logAction("submit");
        EditText feedbackEditText = (EditText) findViewById(R.id.edt_feedback);
        TextView toggleTxv = (TextView) findViewById(R.id.txv_contact_me);

        String feedbackString = feedbackEditText.getText().toString().trim();
        if( feedbackString.length() == 0 ) {
          logger.screen.showToast(R.string.fdb_not_valid);
          return;
        }

        Object tag = toggleTxv.getTag();
        submitFeedback(tag, feedbackString);
        break;
    }

  }
}
