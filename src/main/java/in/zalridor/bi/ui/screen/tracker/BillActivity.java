/*
 * Shows a usage statement for one SIM. The base loader fetches bill data from a computed start
 * time. The screen then paints a statement card (usage table, top three contacts, period selector,
 * email button) and a past-recharges card. The period start lives in billStartTs and comes from
 * the SIM's bill date for postpaid, a day-count preference for prepaid, or a date picker; any
 * change to it calls loadData again. Every server reply and timer callback arrives through
 * onMuResponse and is routed by comparing its id with the stored request and task ids. Listener
 * classes reach private state through the public static accessors, and a chat-bot button is shown
 * for a timed window.
 */
package in.zalridor.bi.ui.screen.tracker;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseLoaderActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuFloatingActionButton;
import in.zalridor.mu.ds.Json;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.PhoneContact;
import unnamed.DatePickerListener;
import unnamed.DatePickerFragment;
import unnamed.ShareUsDialog;
import unnamed.ContactUsageEntry;
import unnamed.Operator;
import unnamed.RechargeTag;
import unnamed.RechargeUtils;
import unnamed.ChatBotOpenListener;
import unnamed.BillEmailSendListener;
import unnamed.BillDialogCancelListener;
import unnamed.PastRecordClickListener;
import unnamed.SwitchContainerClickListener;
import unnamed.RupeeSwitchListener;
import unnamed.TimePeriodFirstClickListener;
import unnamed.TimePeriodSecondClickListener;
import unnamed.DialogDismissListener;
import unnamed.DaysInputDialogListener;
import unnamed.TimePeriodChoiceListener;
import unnamed.DurationComparator;
import unnamed.PaisaComparator;
import unnamed.SampleContactsToggleListener;
import unnamed.StatementSendClickListener;
import unnamed.UsageToggleClickListener;
import unnamed.RowClickListener;
import unnamed.ToggleClickListener;
import unnamed.DialogCloseListener;
import unnamed.AccountUtils;
import unnamed.SimCallUtils;
import unnamed.AccountType;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

public class BillActivity extends BaseLoaderActivity implements DatePickerListener {

  /**
   * Single environment handle used for logging, screen helpers, settings, the event and async
   * buses and network calls; both getMu and checkLaunchState return it.
   */
  private static final MuEnvironment logger = MuEnvironment.get("BillActivity");
  /**
   * Intent key for the SIM serial; onMuCreate asserts that a non-blank value is present under it.
   */
  public static final String SIM_SERIAL = "simSerial";

  /**
   * One-shot flag: while true, the next logActionUnlessSuppressed call logs nothing and clears it.
   */
  private boolean suppressLogAction;
  private String simSerial;
  /**
   * SIM record found by serial; it supplies op, cir, postpaid, number, slot and billDate. It is
   * looked up again when a matching SIM update event arrives.
   */
  private Json simInfo;
  /**
   * Summary from the last load: each usage key holds value in paisa, durationSec or totalCountSms,
   * alongside the rupeeTs and minuteTs markers.
   */
  private Json billSummary;
  /**
   * Holds ContactUsageEntry objects; it is rebuilt and sorted each time a top-contacts section is
   * painted.
   */
  private List topContacts;
  private List pastRecharges;

  /**
   * Start of the summed period in epoch milliseconds; zero means not yet computed, which loadData
   * uses as its cue to call computeBillStartTs.
   */
  private long billStartTs;
  /**
   * Day stamp picked in the date picker; it is non-null only from onDateSet until the next
   * computeBillStartTs, and it drives the prepaid period label.
   */
  private String billDateStamp;
  /**
   * Ids compared in onMuResponse to route replies; billDisabledTaskId comes from an async-bus
   * timer, not from a network request.
   */
  private int billDateReqId, sendBillReqId, billDisabledTaskId;

  /**
   * Inflated statement card; paintStatementCard must assign it before setLaunchMode,
   * loadUsageSection or the contact painters run, since they all look up children inside it.
   */
  private View statementCard;
  private ViewGroup cardContainer;

  /**
   * chatBotReqId routes the chat-bot config reply; chatBotTaskId is the timer that later hides the
   * button.
   */
  private int chatBotReqId, chatBotTaskId;
  private MuFloatingActionButton chatBotFab;
  /**
   * Both are set when the chat-bot button is shown and read when its timer fires, to decide on the
   * exit toast and supply its text.
   */
  private boolean showChatBotExitToast;
  private String chatBotExitToast;

  //----------------------------------------------------------------------------------------------
  // Static accessors used by the listener classes

  public static int setSendBillReqId(BillActivity activity, int reqId) {
    // The id is stored and also returned, so a listener can record it and use it in one
    // expression; onMuResponse matches send-bill replies against it.
    activity.sendBillReqId = reqId;
    return reqId;
  }

  public static MuEnvironment checkLaunchState() {
    return logger;
  }

  public static MuFloatingActionButton getChatBotFab(BillActivity activity) {
    return activity.chatBotFab;
  }

  public static void loadUsageSection(BillActivity activity, String filter) {
    activity.loadUsageSection(filter);
  }

  public static void logActionWithBundle(BillActivity activity, String action, Bundle params) {
    activity.logActionUnlessSuppressed(action, params);
  }

  public static void setStatementButtonEnabled(BillActivity activity, boolean mode) {
    // Enables or disables the statement card's primary button through setLaunchMode.
    activity.setLaunchMode(mode);
  }

  public static int getChatBotTaskId(BillActivity activity) {
    return activity.chatBotTaskId;
  }

  public static void requestSimBillDate(BillActivity activity, int newBillDate) {
    // Subscribes to the SIM update and sends the new bill date; see the private
    // requestSimBillDate.
    activity.requestSimBillDate(newBillDate);
  }

  public static boolean getShowChatBotExitToast(BillActivity activity) {
    return activity.showChatBotExitToast;
  }

  public static String getChatBotExitToast(BillActivity activity) {
    return activity.chatBotExitToast;
  }

  public static Json getBillSummary(BillActivity activity) {
    return activity.billSummary;
  }

  public static void accessShowInfoDialog(BillActivity activity) {
    activity.showInfoDialog();
  }

  public static void accessEmailBill(BillActivity activity) {
    activity.emailBill();
  }

  public static String getSimSerial(BillActivity activity) {
    return activity.simSerial;
  }

  public static long getBillStartTs(BillActivity activity) {
    return activity.billStartTs;
  }

  public static View getStatementCard(BillActivity activity) {
    return activity.statementCard;
  }

  public static void showPeriodMenu(BillActivity activity) {
    activity.showPeriodMenu();
  }

  public static void showDayInputDialog(BillActivity activity) {
    activity.showDayInputDialog();
  }

  public static void computeBillStartTs(BillActivity activity) {
    activity.computeBillStartTs();
  }

  public static void showDatePicker(BillActivity activity) {
    activity.showDatePicker();
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {

    // The emptiness check runs before the base class handles the intent.
    logger.asserT(!intentJson.isEmpty(), "Intent bundle cannot be null");
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    // The null default makes a missing key fail the non-blank assertion below.
    simSerial = intentJson.optString(SIM_SERIAL, null);
    logger.asserT(logger.string.isNotBlank(simSerial), "No sim serial provided");
    logger.log.trace("SimSerial {}", simSerial);

    // simInfo must be set before the toolbar is built, because both the title and the subtitle
    // read from it.
    simInfo = logger.ui.uiState.findVaadukaSimBySerial(simSerial);
    setupToolbar(getToolbarTitle(), getToolbarSubtitle(), true);
    return true;
  }

  @Override
  public void loadData() {

    // A date picked in onDateSet sets billStartTs directly and is kept; only the first load, or a
    // value still at zero, derives it from settings.
    if (billStartTs == 0) {
      computeBillStartTs();
    }

    // The returned id is kept in dataLoadReqId; the trailing 3 is passed through unchanged.
    dataLoadReqId = logger.ui.umbrella.getBillFragmentData(logger, this,
        simSerial, billStartTs, 3);
  }

  @Override
  public void onDataLoaded(Json response) {

    // billSummary and pastRecharges are read later by paintCards and its helpers.
    Json billData = response.optJson("billData");
    billSummary = billData.optJson("summary");
    pastRecharges = billData.optNewJsonArray("pastRecharges");

    // An empty Json is posted as the payload of the feedback event.
    logger.eventBus.post(logger, "UiEvent.FeedbackAction.EventId", new Json());
  }

  @Override
  public void paintUI() {

    // Inflated without attaching, so the container can be cleared first and the wrapper then
    // becomes its only child.
    View wrapper = LayoutInflater.from(this).inflate(R.layout.activity_bill_content, containerContent, false);
    cardContainer = (ViewGroup) wrapper.findViewById(R.id.bill_card_container);
    chatBotFab = (MuFloatingActionButton) wrapper.findViewById(R.id.bill_chat_bot_fab);

    containerContent.removeAllViews();
    containerContent.addView(wrapper);

    // The chat-bot request goes out before the cards are painted; its reply drives chatBotFab,
    // which is looked up just above.
    chatBotReqId = logger.ui.master.getChatBotData(logger, BillActivity.this);
    paintCards();
  }

  @Override
  public void onMuEvent(String eventId, Json data) {
    // The SIM update that follows a new bill date: the statement is summed again from it.
    if (eventId.equals("UiEvent.SimUpdated.EventId") && logger.string.equals(data.optString("simSerial", null), simSerial)) {
      // Unsubscribes at once, so later SIM updates do not trigger further reloads; the only
      // subscription in this class is made in requestSimBillDate.
      logger.eventBus.unsubscribe(this, "UiEvent.SimUpdated.EventId");
      simInfo = logger.ui.uiState.findVaadukaSimBySerial(simSerial);
      // Recomputed from the refreshed simInfo so the new billDate sets billStartTs; this also
      // clears any date stamp picked earlier.
      computeBillStartTs();
      loadData();
    } else {
      super.onMuEvent(eventId, data);
    }
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode status, Json response) {
    logger.log.trace("response code:{}, response:{}", status, response);

    // On failure only a send-bill request is handled here, with a toast and a re-enabled email
    // button; every other failure goes to the base class.
    if (status != ResponseCode._SUCCESS_) {
      if (requestId == sendBillReqId) {
        logger.screen.showToast(R.string.bill_send_failed);
        setLaunchMode(true);
      } else {
        super.onMuResponse(requestId, status, response);
      }
      return;
    }

    // Only a trace for the bill-date reply; the reload follows from the SimUpdated event handled
    // in onMuEvent.
    if (requestId == billDateReqId) {

      logger.log.trace("Bill Date set - {}", response);

    } else if (requestId == sendBillReqId) {

      // A request can succeed at the transport level and still carry errorResp; a non-blank value
      // is handled like a failure.
      String errorResponse = response.optString("errorResp", null);
      if (logger.string.isNotBlank(errorResponse)) {
        setLaunchMode(true);
        logger.screen.showToast(R.string.bill_send_failed);
        logger.log.trace("Error Response in Sending bill {}", errorResponse);
        return;
      }
      // Starts a one-hour timer (3600000 ms); when it fires, the billDisabledTaskId branch
      // re-enables the button. This success path never calls setLaunchMode(true) before then.
      billDisabledTaskId = logger.asyncBus.setTimeout(logger, this, "billDisabledTask",
          3600000L);

      // After a successful send a share dialog is shown, tagged with "bill".
      ShareUsDialog shareAppDialog = ShareUsDialog.newInstance("bill");
      shareAppDialog.show(getSupportFragmentManager(), getString(R.string.share_us_dialog));

    } else if (requestId == billDisabledTaskId) {

      setLaunchMode(true);

    } else if (requestId == chatBotReqId) {

      Json data = response.optJson("chatBotData");

      Json chatBotGc = data.optJson("chatBotGc");
      // Throttle: skip when the button was last shown less than timeDiffBillInSecs ago. Example:
      // with 86400 and a last show ten hours earlier, last time plus 86400000 ms is still in the
      // future, so the method returns without showing the button.
      int timeDiffBillinSecs = chatBotGc.getInt("timeDiffBillInSecs");
      if ((logger.ui.uiSettings.getCbLastShownOnBillTs() + (timeDiffBillinSecs * 1000L))
          > logger.date.getTime()) {
        return;
      }

      // The pair's first value decides whether the button may appear at all; its second value is
      // kept as showChatBotExitToast.
      Pair<Boolean, Boolean> checkCBBtnDisplay = isChatBotVisible(chatBotGc);
      if (!checkCBBtnDisplay.first) {
        return;
      }

      // fabTimeInSecs * 1000, computed in int, sets how long the button stays before its timer
      // hides it.
      int fabTimeInSecs = chatBotGc.getInt("fabTimeInSecs");

      String fabText = data.getString("ChatBotNormalBtn");
      String url = chatBotGc.getString("url");
      chatBotFab.setVisibility(View.VISIBLE);
      chatBotFab.setFabText(fabText);
      chatBotFab.setOnClickListener(new ChatBotOpenListener(BillActivity.this, url));

      // Recording the show time here feeds the throttle check above on later visits.
      logger.ui.uiSettings.setCbLastShownOnBillTs();
      logger.ui.uiSettings.incrementCBUserSeenCount();
      showChatBotExitToast = (Boolean) checkCBBtnDisplay.second;
      chatBotExitToast = data.getString("ChatBotExitToast");
      // The returned timer id comes back through onMuResponse and is matched by the chatBotTaskId
      // branch below.
      chatBotTaskId = logger.asyncBus.setTimeout(logger, this, "billCBTask", fabTimeInSecs * 1000);

    } else if (requestId == chatBotTaskId) {

      // Timer expiry: the button is hidden, and the stored exit text is toasted only if the
      // visibility check allowed it.
      chatBotFab.setVisibility(View.GONE);
      if (showChatBotExitToast) {
        logger.screen.showToast(chatBotExitToast);
      }

    } else {
      super.onMuResponse(requestId, status, response);
    }
  } // onMuResponse


  //----------------------------------------------------------------------------------------------
  // SetupToolbar

  private String getToolbarTitle() {
    // The title is formatted with the operator's display name from the SIM's op code.
    return getString(R.string.bill_toolbar_title, Operator.getUiOperatorName(simInfo.getString("op")));
  }

  private String getToolbarSubtitle() {
    boolean postpaid = simInfo.optBoolean("postpaid", false);
    String number = simInfo.optString("number", "");
    int vaadukaSlot = simInfo.getInt("slot");

    StringBuilder nameString = new StringBuilder();
    // A known number comes first. A slot label is used only when more than one SIM is active, so a
    // single SIM with no number shows just the plan type. Example: no number, two active SIMs and
    // slot 1 give the sim string, a space and 2, then ", " and the prepaid string.
    if (logger.string.isNotBlank(number)) {
      nameString.append(PhoneContact.stripCountryCodeFromIndianMobile(number));

    } else if (logger.ui.uiState.getActiveVaadukaSimsCount() > 1) {
      nameString.append(getString(R.string.sim)).append(" ").append(vaadukaSlot + 1);
    }

    // The separator is added only when something comes before the plan type.
    if (logger.string.isNotBlank(nameString.toString())) {
      nameString.append(", ");
    }

    String subtitle = getString(postpaid
        ? R.string.postpaid : R.string.prepaid);

    nameString.append(subtitle);
    return nameString.toString();
  }

  //----------------------------------------------------------------------------------------------
  // ComputeStartdate

  private void computeBillStartTs() {
    // Clearing the stamp makes the prepaid period label fall back to the day-count preference.
    billDateStamp = null;

    if (simInfo.optBoolean("postpaid", false)) {
      int billDate = simInfo.optInt("billDate", 1); // Default to 1st of every month
      billStartTs = getBillStartMillis(true, billDate);
    } else {
      // For prepaid, the stored live-bill preference is read as a count of days to go back.
      int prepaidLiveBillPref = logger.ui.uiSettings.getLiveBillPref(simSerial);
      billStartTs = getBillStartMillis(false, prepaidLiveBillPref);
    }
  }

  // Get date for which bills need to be summed starting from this start date.
  // If prepaid, then pass the number of days to go back from today's start.
  // If postpaid, then pass the date from which the current month count starts.
  private long getBillStartMillis(boolean postpaid, int billNumber) {
    // Postpaid start: the bill day in this month once it has been reached, otherwise in the
    // previous month, at midnight. Example: today the 10th with billDate 15 moves back a month and
    // lands on the 15th there; billDate 31 in a 30-day month is clamped to the 30th.
    if (postpaid) {
      Calendar calendar = Calendar.getInstance();

      int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
      // The test is strictly less than, so on the bill day itself the new cycle starts today.
      if (currentDate < billNumber) {
        calendar.add(Calendar.MONTH, -1);
      }

      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);

      // Resetting to day 1 first makes getActualMaximum read the length of the intended month
      // before the bill day is clamped to it.
      calendar.set(year, month, 1, 0, 0, 0);
      calendar.set(Calendar.DAY_OF_MONTH,
          Math.min(billNumber, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

      return calendar.getTimeInMillis();

    } else {
      // Prepaid start: midnight of the day billNumber days before today; 7 gives the start of the
      // day one week ago and 0 gives the start of today.
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DATE, -billNumber);
      // This keeps year, month and date and zeroes hour, minute and second.
      calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DATE), 0, 0, 0);

      return calendar.getTimeInMillis();
    }
  }

  //----------------------------------------------------------------------------------------------
  // Logging

  private void logActionUnlessSuppressed(String action, Bundle params) {
    // The skip covers exactly one call, because the flag is reset in the else branch.
    if (!suppressLogAction) {
      logAction(action, params);
    } else {
      suppressLogAction = false;
    }
  }

  //----------------------------------------------------------------------------------------------
  // Send button state

  private void setLaunchMode(boolean mode) {
    // Despite the name, this only toggles the primary button: clickable with the accent color when
    // true, unclickable with the disabled color when false. statementCard must already be painted.
    Button billBtn = (Button) statementCard.findViewById(R.id.primary_button);
    billBtn.setClickable(mode);
    billBtn.setTextColor(logger.screen.getColor(mode ? R.color.colorAccent : R.color.btn_disable_color));
  }


  //----------------------------------------------------------------------------------------------
  // Paint top contacts card
  private void paintTopContactsMinutes() {

    Json topContactResponse = billSummary.optNewJson("topContacts");
    // Passing true asks ContactUsageEntry for the minute-based list; the rupee painter passes
    // false.
    topContacts = ContactUsageEntry.getContactsForResponse(topContactResponse, true);
    logger.log.debug("Top Contact List {}", topContacts);

    // A null or empty list falls back to placeholder contacts.
    if (topContacts == null || topContacts.size() == 0) {
      paintSampleContacts("minutes");
      return;
    }

    // Sorted with DurationComparator, so the first three entries are the ones that get rows.
    Collections.sort(topContacts, new DurationComparator(this));

    boolean isDataValid = false;
    // Real rows are painted only if at least one contact has a non-zero duration; otherwise the
    // placeholders are painted.
    for (Iterator dataIterator = topContacts.iterator(); dataIterator.hasNext(); ) {

      ContactUsageEntry contactUsageEntry = (ContactUsageEntry) dataIterator.next();
      long min = contactUsageEntry.duration;
      if (min != 0) {
        isDataValid = true;
        break;
      }
    }

    ViewGroup contactsContainer = (ViewGroup) statementCard.findViewById(R.id.bill_contacts_container);
    contactsContainer.removeAllViews();
    if (isDataValid) {
      // At most three rows; with fewer contacts, all of them are shown.
      int contactCount = (topContacts.size() > 3 ? 3 : topContacts.size());
      int totalUsage = 0;

      for (int i = 0; i < contactCount; i++) {

        ContactUsageEntry contact = (ContactUsageEntry) topContacts.get(i);
        addContactRow(contactsContainer, contact, "minutes");
        // Each contact is rounded up to whole minutes before summing, so 130, 45 and 600 seconds
        // give 3 + 1 + 10 = 14 mins; the compound assignment narrows the double back to int.
        totalUsage += Math.ceil(contact.duration / 60.0);
      }

      TextView contrbutionText = (TextView) statementCard.findViewById(R.id.bill_contribution_text);
      contrbutionText.setText(String.valueOf(totalUsage) + " " + getString(R.string.unit_mins));

    } else {
      paintSampleContacts("minutes");
    }
  }

  private void paintTopContactsRupees() {
    Json topContactResponse = billSummary.optNewJson("topContacts");
    topContacts = ContactUsageEntry.getContactsForResponse(topContactResponse, false);
    logger.log.debug("Top Contact List {}", topContacts);

    if (topContacts == null || topContacts.size() == 0) {
      paintSampleContacts("rupees");
      return;
    }

    // Sorted with PaisaComparator, so the three shown entries follow its order.
    Collections.sort(topContacts, new PaisaComparator(this));

    boolean isDataValid = false;
    for (Iterator iterator = topContacts.iterator(); iterator.hasNext(); ) {

      ContactUsageEntry contactUsageEntry = (ContactUsageEntry) iterator.next();
      long paisa = contactUsageEntry.paisaSpent;
      if (paisa != 0) {
        isDataValid = true;
        break;
      }
    }

    ViewGroup contactsContainer = (ViewGroup) statementCard.findViewById(R.id.bill_contacts_container);
    contactsContainer.removeAllViews();
    if (isDataValid) {
      int contactCount = (topContacts.size() > 3 ? 3 : topContacts.size());
      float totalPaisa = 0;

      for (int i = 0; i < contactCount; i++) {
        ContactUsageEntry contact = (ContactUsageEntry) topContacts.get(i);
        addContactRow(contactsContainer, contact, "rupees");
        // Paisa are converted to rupees per contact; 1250 and 300 paisa sum to 15.5, which
        // roundStripped formats for the contribution text.
        totalPaisa += contact.paisaSpent / 100.0f;
      }
      String rupees = logger.screen.getString(R.string.rs)
          + " " + logger.number.roundStripped(totalPaisa);
      TextView contrbutionText = (TextView) statementCard.findViewById(R.id.bill_contribution_text);
      contrbutionText.setText(rupees);

    } else {
      paintSampleContacts("rupees");
    }
  }

  private void addContactRow(ViewGroup container, ContactUsageEntry contact, String data) {

    logger.log.debug("Came to paint Contact View");
    // In rupee mode a contact with nothing spent gets no row, so fewer than three rows can appear
    // while the total adds zero for it.
    if (data.equals("rupees") && contact.paisaSpent == 0)
      return;

    if (container == null) {
      return;

    }

    View contactLayout = getLayoutInflater().inflate(R.layout.bill_contact_row, container, false);

    TextView contactName = (TextView) contactLayout.findViewById(R.id.bill_contact_name);
    contactName.setText(contact.contact.getContactName());

    TextView contactText = (TextView) contactLayout.findViewById(R.id.bill_contact_value);
    String usage = formatContactUsage(data, contact);
    contactText.setText(usage);

    // A null scaled bitmap selects the placeholder circle view; otherwise the rounded bitmap
    // becomes the image background.
    Bitmap contactPhoto = contact.contact.getPhotoThumbnail();
    Bitmap scaledPhoto = logger.screen.getCircularThumbnail(contactPhoto);

    // If no photo is present paint a circular view
    if (scaledPhoto != null) {
      BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledPhoto);
      ImageView contactImage = (ImageView) contactLayout.findViewById(R.id.bill_contact_image);
      contactImage.setVisibility(View.VISIBLE);
      contactImage.setBackground(drawable);

    } else {
      MuCircleView muCircle = (MuCircleView) contactLayout.findViewById(R.id.bill_contact_circle);
      muCircle.setVisibility(View.VISIBLE);
    }

    container.addView(contactLayout);
  }

  /**
   * Replaces the contacts container with a usage-section layout holding three fixed placeholder
   * rows and a toggle, and blanks the contribution total. The fixed values 820, 640 and 480 are
   * read as seconds in minute mode and as paisa in rupee mode.
   */
  private void paintSampleContacts(String data) {

    View contactCard = statementCard.findViewById(R.id.bill_contact_card);
    View layout = View.inflate(this, R.layout.bill_usage_section, null);
    ViewGroup contactsContainer = (ViewGroup) this.statementCard.findViewById(R.id.bill_contacts_container);

    LinearLayout sampleContainer = (LinearLayout) layout.findViewById(R.id.bill_usage_section_container);
    // The toggle listener receives the short unit "rup" or "min", not the full filter word.
    String unit = logger.string.equals(data, "rupees") ? "rup" : "min";

    View contrbutionButton = layout.findViewById(R.id.bill_usage_toggle_button);
    contrbutionButton.setOnClickListener(new SampleContactsToggleListener(this, unit));

    TextView contrbutionText = (TextView) contactCard.findViewById(R.id.bill_contribution_text);
    contrbutionText.setText("");

    sampleContainer.setOrientation(LinearLayout.HORIZONTAL);
    sampleContainer.removeAllViews();
    addSampleContactRow(sampleContainer, "Rancho", 82 * 10, data);
    addSampleContactRow(sampleContainer, "Anushka", 64 * 10, data);
    addSampleContactRow(sampleContainer, "Subbu", 48 * 10, data);

    contactsContainer.removeAllViews();
    contactsContainer.addView(layout);
  }

  private void addSampleContactRow(ViewGroup container, String name, long usage, String data) {

    View contactLayout = this.getLayoutInflater().inflate(R.layout.bill_contact_row, container, false);

    TextView contactName = (TextView) contactLayout.findViewById(R.id.bill_contact_name);
    TextView contactValue = (TextView) contactLayout.findViewById(R.id.bill_contact_value);
    MuCircleView muCircle = (MuCircleView) contactLayout.findViewById(R.id.bill_contact_circle);
    muCircle.setVisibility(View.VISIBLE);

    String usageString;

    if (data.equals("rupees")) {
      // In rupee mode the value goes through AccountUtils.getBalance as paisa, and the pair's
      // second part is shown before its first.
      Pair<String, String> amount = AccountUtils.getBalance(AccountType.MAIN, usage);
      usageString = amount.second + " " + amount.first;
    } else {
      // Rounded up, so 820 seconds shows as 14 mins.
      int minutes = (int) Math.ceil(usage / 60.0);
      usageString = String.valueOf(minutes) + " " + getString(R.string.unit_mins);
    }

    contactName.setText(name);
    contactValue.setText(usageString);
    container.addView(contactLayout);
  }

  /**
   * Formats one contact's value the same way as the placeholder rows, from paisaSpent or from
   * duration in seconds.
   */
  private String formatContactUsage(String unit, ContactUsageEntry contactEntry) {
    if (unit.equals("rupees")) {
      Pair<String, String> amount = AccountUtils.getBalance(AccountType.MAIN,
          contactEntry.paisaSpent);
      return amount.second + " " + amount.first;
    } else {
      int minutes = (int) Math.ceil(contactEntry.duration / 60.0);
      return String.valueOf(minutes) + " " + getString(R.string.unit_mins);
    }
  }

  //----------------------------------------------------------------------------------------------
  // UI Update

  private void paintCards() {
    logger.log.trace("Came to paint Ui");

    // Both cards are rebuilt from scratch on each paint, the statement card first.
    cardContainer.removeAllViews();
    paintStatementCard();
    paintPastRechargesCard();
  }

  //----------------------------------------------------------------------------------------------
  // Paint Bills Card
  // setup Filter for statement
  private void paintStatementCard() {

    this.statementCard = logger.screen.getCardLayout(this, R.layout.card_bill_statement,
        logger.screen.getString(R.string.bill_statement_title));
    cardContainer.addView(this.statementCard);

    // rupeeTs missing, read as the Long.MIN_VALUE default, means there is no rupee data, and the
    // filter switch is then hidden.
    boolean hasRupeeData = billSummary.optLong("rupeeTs", Long.MIN_VALUE) != Long.MIN_VALUE;
    // Order matters: statementCard is added before the filter, usage and button setup, which all
    // search inside it. The filter returned here is always minutes.
    String viewFilter = this.setupStatementFilter(this.statementCard, hasRupeeData);
    this.setStatementFilter(this.statementCard, hasRupeeData);
    this.loadUsageSection(viewFilter);
    this.setupStatementButtons(this.statementCard);
  }

  //----------------------------------------------------------------------------------------------
  // Paint recharges card
  private void paintPastRechargesCard() {
    // The card is added to the screen only when at least one past recharge exists; an empty list
    // leaves it out entirely.
    View pastRechargeCard = logger.screen.getCardLayout(this, R.layout.card_past_recharges, getString(R.string.past_recharges_title));
    LinearLayout pastRechargesContainer = (LinearLayout) pastRechargeCard.findViewById(R.id.bill_past_recharges_container);

    if (pastRecharges.isEmpty()) {
      return;
    }

    pastRechargesContainer.setOrientation(LinearLayout.HORIZONTAL);
    for (Iterator iterator = pastRecharges.iterator(); iterator.hasNext(); ) {
      Json plan = (Json) iterator.next();

      addRechargeCard(plan, pastRechargesContainer);
    }

    cardContainer.addView(pastRechargeCard);
  }

  //----------------------------------------------------------------------------------------------
  // Setup statement buttons

  private void setupStatementButtons(View convertView) {
    // Adds the email button as the primary button; its listener reaches this activity through the
    // static accessors.
    logger.screen.setCardLayoutButtons(this, convertView, getString(R.string.bill_email_button), null)
        .findViewById(R.id.primary_button).setOnClickListener(new StatementSendClickListener(this));
  }


  // ---------------------------------------------------------------------------------------------
  // Usage card

  private void paintUsageCard(String unit, boolean defaultState) {

    // Fallback when billSummary is empty: adds a usage section with a toggle and a label, then a
    // table of zeros. defaultState chooses between the view-more and view-less text.
    ViewGroup usageContainer = (ViewGroup) this.statementCard.findViewById(R.id.bill_usage_container);
    View layout = View.inflate(this, R.layout.bill_usage_section, null);
    ViewGroup usageSection = (ViewGroup) layout.findViewById(R.id.bill_usage_section_container);

    usageContainer.addView(layout);

    String unitName = logger.string.equals(unit, "rupees") ? "rup" : "min";

    View contrbutionButton = layout.findViewById(R.id.bill_usage_toggle_button);
    contrbutionButton.setOnClickListener(new UsageToggleClickListener(this, unitName));

    TextView limitText = (TextView) layout.findViewById(R.id.bill_usage_limit_text);
    limitText.setText(defaultState ? getString(R.string.bill_view_more) : getString(R.string.bill_view_less));

    // A fresh zero array makes every row read 0, and passing false leaves the rows without expand
    // handlers.
    paintUsageRows(usageSection, new float[15], unit, false);
  }

  private void paintUsageRows(ViewGroup usageRowsContainer, float[] usage, String filter, boolean isChecked) {

    // Fills a freshly inflated usage table from the 15-slot array built by computeUsageTotals; the
    // last argument of each bindUsageRow call is the slot. When isChecked is true, the four
    // summary rows get click handlers for their detail tables.
    logger.log.debug("Came to set bill view {} {} {}", usage, filter, isChecked);
    String operatorName = Operator.getUiOperatorName(simInfo.getString("op"));

    // The type sent with row clicks is the short unit plus a section, such as min_call or rup_sms.
    String view = (logger.string.equals(filter, "minutes")) ? "min" : "rup";
    String id_call = view + "_call";
    String id_sms = view + "_sms";
    String id_std = view + "_std";
    String id_local = view + "_local";

    View usageTable = View.inflate(this, R.layout.bill_usage_table, null);

    View usageHead = usageTable.findViewById(R.id.bill_usage_head);
    View callTable = usageTable.findViewById(R.id.bill_table_calls);
    View stdTable = usageTable.findViewById(R.id.bill_table_std);
    View localTable = usageTable.findViewById(R.id.bill_table_local);
    View smsTable = usageTable.findViewById(R.id.bill_table_sms);

    bindUsageRow(usageTable, R.id.bill_row_total, R.id.bill_row_total_label,
        getString(R.string.bill_usage_total),
        R.id.bill_row_total_value, usage, filter, 14);
    // Outgoing (slot 9), STD (2) with same and other network (0, 1), and local (5) with same and
    // other (3, 4) form the expandable groups.
    View totalOutgoingRow = bindUsageRow(usageTable, R.id.bill_row_outgoing, R.id.bill_row_main_label,
        getString(R.string.bill_usage_outgoing),
        R.id.bill_row_main_value, usage, filter, 9);
    View totalStdRow = bindUsageRow(usageTable, R.id.bill_row_std, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_std),
        R.id.bill_row_medium_value, usage, filter, 2);
    bindUsageRow(usageTable, R.id.bill_row_std_same, R.id.bill_row_detail_label,
        getString(R.string.bill_usage_same_network, operatorName),
        R.id.bill_row_detail_value, usage, filter, 0);
    bindUsageRow(usageTable, R.id.bill_row_std_other, R.id.bill_row_detail_label,
        getString(R.string.bill_usage_other_network, operatorName),
        R.id.bill_row_detail_value, usage, filter, 1);
    View totalLocalRow = bindUsageRow(usageTable, R.id.bill_row_local, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_local),
        R.id.bill_row_medium_value, usage, filter, 5);
    bindUsageRow(usageTable, R.id.bill_row_local_same, R.id.bill_row_detail_label,
        getString(R.string.bill_usage_same_network, operatorName),
        R.id.bill_row_detail_value, usage, filter, 3);
    bindUsageRow(usageTable, R.id.bill_row_local_other, R.id.bill_row_detail_label,
        getString(R.string.bill_usage_other_network, operatorName),
        R.id.bill_row_detail_value, usage, filter, 4);
    // Rows without a detail table hide their toggle icon with INVISIBLE, which keeps the layout
    // space.
    bindUsageRow(usageTable, R.id.bill_row_fixed_line, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_fixed_line),
        R.id.bill_row_medium_value, usage, filter, 6)
        .findViewById(R.id.bill_row_medium_toggle).setVisibility(View.INVISIBLE);
    View outgoingIsdRow = bindUsageRow(usageTable, R.id.bill_row_isd, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_isd),
        R.id.bill_row_medium_value, usage, filter, 7);
    // The ISD and roaming rows appear only when their minute usage is positive; hasUsage always
    // checks minutes, even in rupee mode.
    if (hasUsage("isd")) {
      outgoingIsdRow.findViewById(R.id.bill_row_medium_toggle).setVisibility(View.INVISIBLE);
    } else {
      outgoingIsdRow.setVisibility(View.GONE);
    }
    View outgoingRoamingRow = bindUsageRow(usageTable, R.id.bill_row_roaming, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_roaming),
        R.id.bill_row_medium_value, usage, filter, 8);
    if (hasUsage("roamingOutGoing")) {
      outgoingRoamingRow.findViewById(R.id.bill_row_medium_toggle).setVisibility(View.INVISIBLE);
    } else {
      outgoingRoamingRow.setVisibility(View.GONE);
    }
    bindUsageRow(usageTable, R.id.bill_row_incoming, R.id.bill_row_main_label,
        getString(R.string.bill_usage_incoming),
        R.id.bill_row_main_value, usage, filter, 10)
        .findViewById(R.id.bill_row_main_toggle).setVisibility(View.INVISIBLE);
    View totalSmsRow = bindUsageRow(usageTable, R.id.bill_row_sms, R.id.bill_row_main_label,
        getString(R.string.bill_usage_total_sms),
        R.id.bill_row_main_value, usage, filter, 13);
    bindUsageRow(usageTable, R.id.bill_row_local_sms, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_local_sms),
        R.id.bill_row_medium_value, usage, filter, 11)
        .findViewById(R.id.bill_row_medium_toggle).setVisibility(View.INVISIBLE);
    bindUsageRow(usageTable, R.id.bill_row_national_sms, R.id.bill_row_medium_label,
        getString(R.string.bill_usage_national_sms),
        R.id.bill_row_medium_value, usage, filter, 12)
        .findViewById(R.id.bill_row_medium_toggle).setVisibility(View.INVISIBLE);

    usageHead.setVisibility(View.VISIBLE);

    if (isChecked) {
      bindRowClick(totalOutgoingRow, callTable, R.id.bill_row_main_toggle, id_call);
      bindRowClick(totalStdRow, stdTable, R.id.bill_row_medium_toggle, id_std);
      bindRowClick(totalLocalRow, localTable, R.id.bill_row_medium_toggle, id_local);
      bindRowClick(totalSmsRow, smsTable, R.id.bill_row_main_toggle, id_sms);
    }
    usageRowsContainer.addView(usageTable);
  }


  //----------------------------------------------------------------------------------------------
  // View binders for UI elements within the bills card
  private View bindUsageRow(View usageTable, int usageRowId, int labelId, String label, int valueId, float[] usage, String filter, int type) {

    // Writes the label and formatted value into the row found by usageRowId and returns that row,
    // so callers can hide its toggle or bind clicks. Rupees use two decimals, so 12.5 shows as
    // 12.50; in minute mode slots below 11 get whole minutes with the unit, and slots 11 to 13 are
    // SMS counts with no unit.
    String usageString;

    if (filter.equals("rupees")) {
      usageString = getString(R.string.rs) + " "
          + String.format(Locale.ENGLISH, "%.2f", usage[type]);
    } else {
      // In minute mode slot 14 is not shown as stored, because usage[14] also adds SMS counts; 40
      // outgoing, 25 incoming and 10 SMS show as 65 mins.
      if (type < 11) {
        usageString = String.format(Locale.ENGLISH, "%.0f", usage[type]) + " " + getString(R.string.unit_mins);

      } else if (type == 14) {
        // Total minutes: outgoing plus incoming calls
        usageString = String.format(Locale.ENGLISH, "%.0f", usage[9] + usage[10]) + " "
            + getString(R.string.unit_mins);
      } else {
        usageString = String.format(Locale.ENGLISH, "%.0f", usage[type]);
      }
    }

    View usageRow = usageTable.findViewById(usageRowId);
    TextView labelText = (TextView) usageRow.findViewById(labelId);
    labelText.setText(label);

    TextView valueText = (TextView) usageRow.findViewById(valueId);
    valueText.setText(usageString);
    return usageRow;
  }

  private void bindRowClick(View usageRow, View usageDetailsTable, int toggleId, String id) {
    // The row listener and the detail-table listener both get the same table, the same toggle view
    // and the same type bundle.
    View toggleButton = usageRow.findViewById(toggleId);
    Bundle params = new Bundle();
    params.putString("type", id);

    usageRow.setOnClickListener(new RowClickListener(this, usageDetailsTable, toggleButton, params));
    usageDetailsTable.setOnClickListener(
        new ToggleClickListener(this, usageDetailsTable, toggleButton, params));
  }

  // ---------------------------------------------------------------------------------------------
  // UI load sections

  private void loadUsageSection(String filter) {

    // Repaints the note, usage table and top contacts for one filter; any value other than rupees
    // is treated as minutes.
    logger.asserT(statementCard != null && billSummary != null && !billSummary.isEmpty(),
        "Either statement card or bill summary is null or empty");

    if (logger.string.equals(filter, "rupees")) {
      logger.log.trace("Load {}", "rupees");
      this.updateStatementNote(statementCard, "rupees");
      this.paintStatementUsage(statementCard, "rupees");
      this.paintTopContactsRupees();

    } else {
      logger.log.trace("Load {}", "minutes");
      this.updateStatementNote(statementCard, "minutes");
      this.paintStatementUsage(statementCard, "minutes");
      this.paintTopContactsMinutes();
    }
  }

  private void updateStatementNote(View convertView, String filter) {
    TextView linkedText = (TextView) convertView.findViewById(R.id.bill_statement_note);
    if (filter.equals("rupees")) {
      // The rupee note shows only when the period starts before the app install time.
      if (logger.android.getAppInstallTime() > billStartTs) {
        linkedText.setText(getString(R.string.bill_note_rupees));
        linkedText.setVisibility(View.VISIBLE);
      } else {
        linkedText.setVisibility(View.GONE);
      }

    } else {
      // The minute note shows when minuteTs is missing, or when the period starts before the
      // install time while minuteTs falls after it.
      long ts = billSummary.optLong("minuteTs", Long.MIN_VALUE);
      long appInstalledTs = logger.android.getAppInstallTime();
      if (ts == Long.MIN_VALUE || (billStartTs < appInstalledTs && ts > appInstalledTs)) {
        linkedText.setText(getString(R.string.bill_note_minutes));
        linkedText.setVisibility(View.VISIBLE);
      } else {
        linkedText.setVisibility(View.GONE);
      }
    }
  }

  private void paintStatementUsage(View convertView, String filter) {

    ViewGroup usageContainer = (ViewGroup) convertView.findViewById(R.id.bill_usage_container);
    usageContainer.removeAllViews();

    // An empty summary gets the zero-filled fallback in rupee units, whatever the filter.
    if (billSummary.isEmpty()) {
      paintUsageCard("rupees", true);
      return;
    }

    float[] usage = computeUsageTotals(filter, billSummary);
    paintUsageRows(usageContainer, usage, filter, true /* isChecked */);
  }

  private float[] computeUsageTotals(String filter, Json data) {

    // Slot map: 0 and 1 STD on and off network, 2 STD total, 3 and 4 local on and off network, 5
    // local total, 6 fixed line local plus STD, 7 ISD, 8 roaming outgoing, 9 outgoing total, 10
    // incoming, 11 and 12 local and national SMS, 13 SMS total, 14 grand total. Parts are rounded
    // before being added.
    float[] usage = new float[15];

    usage[0] = readUsageValue(filter, data, "stdInNet");
    usage[1] = readUsageValue(filter, data, "stdOffNet");
    usage[2] = usage[0] + usage[1];

    usage[3] = readUsageValue(filter, data, "localInNet");
    usage[4] = readUsageValue(filter, data, "localOffNet");
    usage[5] = usage[3] + usage[4];

    usage[6] = readUsageValue(filter, data, "fixedLineLocal")
        + readUsageValue(filter, data, "fixedLineSTD");

    usage[7] = readUsageValue(filter, data, "isd");

    usage[8] = readUsageValue(filter, data, "roamingOutGoing");

    // Total outgoing
    usage[9] = usage[2] + usage[5] + usage[6] + usage[7] + usage[8];

    usage[10] = readUsageValue(filter, data, "incomingCalls");

    usage[11] = readUsageValue(filter, data, "smsLocal");
    usage[12] = readUsageValue(filter, data, "smsNational");
    usage[13] = usage[11] + usage[12];

    // In minute mode this adds minutes and SMS counts together; bindUsageRow shows slot 9 plus
    // slot 10 instead.
    usage[14] = usage[9] + usage[10] + usage[13];

    return usage;
  }

  // ---------------------------------------------------------------------------------------------
  // email

  private void emailBill() {
    // Connectivity is checked first and the stored address second; each failure logs an action and
    // shows a toast, and only a non-blank address opens the dialog.
    if (!logger.android.isInternetActive()) {
      logAction("bill_net_off");
      logger.screen.showToast(R.string.err_msg_no_internet);
      return;
    }

    String email = (String) logger.app
        .getGlobalSetting("emailId", "");

    if (logger.string.isBlank(email)) {
      logger.screen.showToast(R.string.bill_no_email);
      logAction("bill_unreg_email");
      return;
    }

    showEmailDialog(email);
  }

  // ---------------------------------------------------------------------------------------------
  // Miscellaneous functions

  private boolean hasUsage(String usageType) {
    // Adding 0f changes nothing; the test is whether the rounded-up minutes are positive, so any
    // non-zero duration counts.
    return readUsageValue("minutes", billSummary, usageType) + 0f > 0f;
  }

  private float readUsageValue(String filter, Json data, String usage) {
    // Returns 0 for null or empty data or a missing key. In rupee mode it returns value / 100, so
    // 1250 gives 12.5. In minute mode it returns durationSec rounded up, so 61 gives 2, except
    // that smsLocal and smsNational return totalCountSms unchanged.
    float value = 0.0f;
    if ((data == null) || (data.size() == 0)) {
      return value;
    }
    Json usageData = data.optJson(usage);

    if (usageData != null) {
      if (logger.string.equals(filter, "rupees")) {

        // Divide by 100 to convert from paisa to rupees
        value = (float) usageData.optDouble("value", 0) / 100.0f;
      } else {
        if (usage.equals("smsLocal") || usage.equals("smsNational")) {
          value = usageData.optInt("totalCountSms", 0);
        } else {
          // Round up the duration to get minutes
          value = (float) Math.ceil(usageData.optInt("durationSec", 0) / 60.0f);
        }
      }
    }
    return value;
  }

  private void showInfoDialog() {

    // Shows the email-sent confirmation, built on the shared info layout, with a single dismiss
    // button.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View dialogLayout = View.inflate(this, R.layout.dialog_bill_info, null);
    builder.setView(dialogLayout);
    AlertDialog dialog = builder.create();
    Window window = dialog.getWindow();
    // Without a window the method returns and no dialog is shown.
    if (window == null) {
      return;
    }

    window.setBackgroundDrawableResource(android.R.color.transparent);
    TextView mailStatus = (TextView) dialogLayout.findViewById(R.id.bill_dialog_heading);
    TextView body = (TextView) dialogLayout.findViewById(R.id.bill_dialog_body);
    TextView actionText = (TextView) dialogLayout.findViewById(R.id.bill_dialog_info);
    TextView dismissButton = (TextView) dialogLayout.findViewById(R.id.bill_dialog_positive);

    actionText.setVisibility(View.VISIBLE);
    mailStatus.setGravity(Gravity.CENTER);
    body.setGravity(Gravity.CENTER);
    body.setText(getString(R.string.bill_email_sent_body));
    dismissButton.setText(getString(R.string.got_it));

    dismissButton.setTypeface(null, Typeface.BOLD);
    dismissButton.setOnClickListener(new DialogCloseListener(this, dialog));

    dialog.show();
    // The width is set after show, from logger.screen.calculate(90, screenWidth), so it applies to
    // the window already displayed.
    int screenWidth = logger.screen.getScreenWidth(BillActivity.this);
    int padding = logger.screen.calculate(90, screenWidth);

    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = padding;
    dialog.getWindow().setAttributes(params);

  }


  private void showEmailDialog(String email) {
    // Reuses the info layout with the input field and hint shown and the info text hidden; the
    // subtitle embeds the uppercased send label and the stored address as HTML.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View dialogLayout = View.inflate(this, R.layout.dialog_bill_info, null);
    builder.setView(dialogLayout);
    AlertDialog dialog = builder.create();
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }

    window.setBackgroundDrawableResource(android.R.color.transparent);
    TextView heading = (TextView) dialogLayout.findViewById(R.id.bill_dialog_heading);
    TextView subHeading = (TextView) dialogLayout.findViewById(R.id.bill_dialog_body);
    TextView infoText = (TextView) dialogLayout.findViewById(R.id.bill_dialog_info);
    TextView sendButton = (TextView) dialogLayout.findViewById(R.id.bill_dialog_positive);
    TextView cancelButton = (TextView) dialogLayout.findViewById(R.id.bill_dialog_negative);
    TextView inputHint = (TextView) dialogLayout.findViewById(R.id.bill_dialog_input_hint);
    EditText inputText = (EditText) dialogLayout.findViewById(R.id.bill_dialog_input);

    inputText.setVisibility(View.VISIBLE);
    inputHint.setVisibility(View.VISIBLE);
    infoText.setVisibility(View.GONE);

    int dpToPx = logger.screen.dpToPx(15);
    heading.setGravity(Gravity.CENTER);
    subHeading.setPadding(dpToPx, 0, dpToPx, 0);
    inputHint.setPadding(dpToPx, 0, dpToPx, 0);

    String ok = getString(R.string.bill_send);
    heading.setText(R.string.bill_email_title);
    subHeading.setText(logger.screen.fromHtml(getString(R.string.bill_email_subtitle,
        ok.toUpperCase(), email)));
    inputHint.setText(getString(R.string.bill_email_input_hint, ok.toUpperCase()));
    sendButton.setText(ok);
    // The send listener gets the input field, the stored address and the dialog.
    sendButton.setOnClickListener(new BillEmailSendListener(this, inputText, email, dialog));
    cancelButton.setVisibility(View.VISIBLE);
    cancelButton.setText(R.string.cancel);
    cancelButton.setOnClickListener(new BillDialogCancelListener(this, dialog));
    dialog.show();

    int screenWidth = logger.screen.getScreenWidth(BillActivity.this);
    int padding = logger.screen.calculate(90, screenWidth);

    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = padding;
    dialog.getWindow().setAttributes(params);

  }

  private void requestSimBillDate(int newBillDate) {
    // The subscription is made before the request is sent, so onMuEvent can catch the SimUpdated
    // event that follows, unsubscribe and reload.
    logger.eventBus.subscribe(this, "UiEvent.SimUpdated.EventId");
    billDateReqId = logger.ui.vaaduka.setSim(logger, BillActivity.this, simSerial,
        "billDate", newBillDate);
  }

  private void addRechargeCard(Json plan, ViewGroup rechargesContainer) {

    // Builds one past-recharge tile. rc is read twice: as a double for the cost label and as an
    // int for the click listener.
    double balance = plan.optDouble("rc", -Double.MAX_VALUE);
    long expiryTs = plan.optLong("expiryTs", Long.MIN_VALUE);
    long updateTs = plan.optLong("eventTs", Long.MIN_VALUE);
    List tags = plan.optStringList("rechargeTags");

    Pair<String, String> amount = AccountUtils.getRechargeCost(balance, false);
    String operator = simInfo.getString("op");
    String circle = simInfo.getString("cir");

    Json planId = plan.optJson("planId");
    int rechargeValue = plan.getInt("rc");

    String rechargeType = null;
    // Every tag is looked up but rechargeType keeps only the last result; blank lookups are
    // reported as data bugs, and an empty tag list leaves it null.
    for (Iterator iterator = tags.iterator(); iterator.hasNext(); ) {
      String tag = (String) iterator.next();

      rechargeType = RechargeTag.getValue(operator, tag);
      if (logger.string.isBlank(rechargeType)) {
        logger.dataBug("MISSING_RECHARGE_TAG", "Recharge tag missing :{}", tag);
      }
    }

    View pastRechargeLayout = getLayoutInflater().inflate(R.layout.bill_past_recharge_item, rechargesContainer, false);
    ViewGroup rechargesSection = (ViewGroup) pastRechargeLayout.findViewById(R.id.past_recharge_section);

    TextView planExpiry = (TextView) pastRechargeLayout.findViewById(R.id.past_recharge_expiry);

    // Marked active when expiry is in the future or equals 9999; otherwise the layout's default
    // expiry text stays.
    if ((expiryTs > logger.date.getTime()) || expiryTs == 9999L) {
      planExpiry.setText(R.string.plan_active);
      planExpiry.setTextColor(logger.screen.getColor(R.color.colorAccent));
    }

    logger.screen.setText(pastRechargeLayout, R.id.past_recharge_sim_icon,
        logger.screen.getSimIconForSerial(simSerial));
    logger.screen.setText(pastRechargeLayout, R.id.past_recharge_validity,
        RechargeUtils.getPlanValidity(updateTs, expiryTs));
    logger.screen.setText(pastRechargeLayout, R.id.past_recharge_amount,
        amount.second + " " + amount.first);
    logger.screen.setText(pastRechargeLayout, R.id.past_recharge_type,
        rechargeType);

    rechargesSection.setOnClickListener(new PastRecordClickListener(this, planId, rechargeValue, operator, circle));

    rechargesContainer.addView(pastRechargeLayout);
  }

  private String setupStatementFilter(View convertView, boolean hasRupeeData) {

    // The switch is hidden for postpaid, for missing rupee data, or when op matches the
    // Operator.RELIANCE_JIO code; otherwise the label is hidden and the switch shown, with clicks
    // on its container forwarded to it. Both paths return minutes.
    View toggle = convertView.findViewById(R.id.bill_filter_toggle);
    TextView toggleLabel = (TextView) convertView.findViewById(R.id.bill_filter_label);
    SwitchCompat filterSwitch = (SwitchCompat) convertView.findViewById(R.id.bill_filter_switch);

    String defaultFilter = "minutes";

    boolean postPaid = simInfo.optBoolean("postpaid", false);
    String operatorCode = simInfo.getString("op");

    if (postPaid || !hasRupeeData || logger.string.equals(operatorCode, Operator.RELIANCE_JIO.opCode)) {
      toggle.setVisibility(View.GONE);
      return defaultFilter;
    }

    toggleLabel.setVisibility(View.GONE);
    toggle.setVisibility(View.VISIBLE);
    toggle.setOnClickListener(new SwitchContainerClickListener(this, filterSwitch));
    filterSwitch.setOnCheckedChangeListener(new RupeeSwitchListener(this));
    return defaultFilter;
  }

  private void setStatementFilter(View convertView, boolean hasRupeeData) {

    boolean postPaid = simInfo.optBoolean("postpaid", false);
    if (postPaid) {
      this.setStatementFilterForPostpaid(convertView);
    } else {
      this.setStatementFilterForPrepaid(convertView, hasRupeeData);
    }
  }

  private void setStatementFilterForPrepaid(View convertView, boolean hasRupeeData) {

    logger.log.trace("setStatementFilterForPrepaid. Rupee: {}", hasRupeeData);
    // From the picked stamp the month is taken at indexes 4 and 5 and the day from index 6 onward,
    // shown as day/month.
    if (logger.string.isNotBlank(billDateStamp)) {
      String day = billDateStamp.substring(6);
      String month = billDateStamp.substring(4, 6);
      String dateStampString = day + "/" + month;
      logger.screen.setText(convertView, R.id.bill_period_label,
          getString(R.string.bill_period_from, dateStampString));

    } else {
      // Without a picked date the label uses the stored preference: 30 when it equals 30,
      // otherwise 7.
      int flaggedBillPref = logger.ui.uiSettings.getLiveBillPref(simSerial);
      String dayLabel = String.valueOf(flaggedBillPref != 30 ? 7 : flaggedBillPref);

      String label = getString(R.string.bill_last_days, dayLabel);
      logger.screen.setText(convertView, R.id.bill_period_label, label);
    }
    View periodSelector = convertView.findViewById(R.id.bill_period_selector);
    // Prepaid and postpaid use different listener classes for the period selector.
    periodSelector.setOnClickListener(new TimePeriodFirstClickListener(this));
  }

  private void setStatementFilterForPostpaid(View convertView) {
    // The postpaid label uses the day of month of billStartTs, so 22 becomes 22nd.
    Calendar periodTs = Calendar.getInstance();
    periodTs.setTimeInMillis(billStartTs);
    int day = periodTs.get(Calendar.DAY_OF_MONTH);

    String label = getOrdinalDayLabel(day);

    logger.screen.setText(convertView, R.id.bill_period_label, label);
    View periodSelector = convertView.findViewById(R.id.bill_period_selector);
    periodSelector.setOnClickListener(new TimePeriodSecondClickListener(this));
  }

  private void showDayInputDialog() {
    View daysLayout = View.inflate(this, R.layout.dialog_bill_days_input, null);
    EditText inputDays = (EditText) daysLayout.findViewById(R.id.bill_days_input);

    // Entry is limited to two characters, so at most 99 days can be typed.
    inputDays.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

    new AlertDialog.Builder(this).setView(daysLayout)
        .setTitle(getString(R.string.bill_days_dialog_title))
        .setPositiveButton(R.string.ok, new DaysInputDialogListener(this, inputDays))
        .setNegativeButton(R.string.cancel, new DialogDismissListener(this)).create().show();

  }

  private void showPeriodMenu() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The choices come from an array resource given by its numeric id and are handled by
    // TimePeriodChoiceListener.
    AlertDialog alertDialog = builder.setItems(2130903045, new TimePeriodChoiceListener(this)).create();
    alertDialog.show();
  }

  private void showDatePicker() {
    // The picker allows the last 45 days up to today, with today preselected.
    Calendar calendar = logger.date.getCalendarInstance();
    Date today = calendar.getTime();
    calendar.add(Calendar.DATE, -45);
    Date minDate = (calendar.getTime());

    DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(today, minDate, today);
    datePickerFragment.setListener(this);
    datePickerFragment.show(getSupportFragmentManager(), getString(R.string.date_picker_fragment_tag));
  }

  private String getOrdinalDayLabel(int day) {
    String dayString;
    // 11, 12 and 13 fall through to the default and get th; 21 gives 21st and 23 gives 23rd.
    switch (day) {
      case 1:
      case 21:
      case 31: {
        dayString = day + "st";
        break;
      }

      case 2:
      case 22: {
        dayString = day + "nd";
        break;
      }
      case 3:
      case 23: {
        dayString = day + "rd";
        break;
      }
      default: {
        dayString = day + "th";
        break;
      }
    }

    return getString(R.string.bill_period_from, dayString);
  }

  @Override
  public void onDateCancel() {
    // Do nothing
  }

  @Override
  public void onDateSet(Date date) {
    // The picked date replaces the start directly; since it is non-zero, loadData keeps it instead
    // of recomputing.
    this.billDateStamp = logger.date.getDateStamp(date);
    this.billStartTs = logger.date.getBeginningOfDay(date);
    this.loadData();
  }

  @Override
  public void logAction(String action) {
    // The two-argument overload also adds sim_type, writing the same value to the same key again.
    Bundle extraParams = new Bundle(1);
    extraParams.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
    logAction(action, extraParams);
  }

  @Override
  public void logAction(String action, Bundle extraParams) {

    // A null bundle is replaced, so every logged action carries sim_type.
    if (extraParams == null) {
      extraParams = new Bundle(1);
    }

    extraParams.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
    super.logAction(action, extraParams);
  }

  @Override
  public String getAoiScreenName() {
    return "bill";
  }
}
