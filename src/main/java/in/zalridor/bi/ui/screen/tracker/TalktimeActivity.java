/*
 * Builds the per-SIM balance and usage screen: a card list of account packs, call logs or daily
 * deduction logs for prepaid SIMs, and bill actions plus a call-minute summary for postpaid SIMs.
 * onMuCreate reads the SIM serial from the launch data and looks up the SIM record. loadData then
 * requests prepaid or postpaid data, and onDataLoaded stores the result in fields. paintUI and
 * initUi read those fields to build the cards, so the data has to be loaded before the UI is
 * painted. Click handlers built here call back through the static accessors, and those accessors
 * lead into the bill USSD dialing, permission, expiry date-picker and delete-pack flows. Results
 * from those flows come back through onMuResponse, matched by request id.
 */
package in.zalridor.bi.ui.screen.tracker;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.app.GApp;
import in.zalridor.bi.ui.base.BaseLoaderActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.bi.ui.screen.settings.SettingsActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.CallSmsType;
import unnamed.PhoneContact;
import unnamed.DatePickerListener;
import unnamed.DatePickerFragment;
import unnamed.MuClickListener;
import unnamed.PermissionGroup;
import unnamed.DayDataItem;
import unnamed.DayDataAdapter;
import unnamed.Operator;
import unnamed.AccessibilityHelper;
import unnamed.AccessibilityEnabledCallback;
import unnamed.SettingsClick2;
import unnamed.UnbilledDueClick;
import unnamed.OutstandingBillClick;
import unnamed.AccountMissingClick;
import unnamed.ContactsPermissionClick;
import unnamed.RationaleNegativeClick;
import unnamed.RationalePositiveClick;
import unnamed.DeletePackCancelClick;
import unnamed.DeletePackConfirmClick;
import unnamed.UssdAddClick;
import unnamed.ExpiryComparator2;
import unnamed.AccountUpdateClick;
import unnamed.DeletePackClick;
import unnamed.PackDetailToggle;
import unnamed.ReportFeedbackClick;
import unnamed.RefreshValueClick;
import unnamed.CallLogClick;
import unnamed.DateDescComparator;
import unnamed.AccountUtils;
import unnamed.ContactUtils;
import unnamed.FancyTimeFormatter;
import unnamed.SimCallUtils;
import unnamed.AccountType;
import unnamed.ParseSource;
import unnamed.MuEnvironment;
import unnamed.ResponseBugException;
import unnamed.ResponseCode;

/**
 * Holds the screen state for a single SIM. The raw List fields and casts are why unchecked
 * warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class TalktimeActivity extends BaseLoaderActivity implements DatePickerListener, AccessibilityEnabledCallback {

    /**
     * Key for the SIM serial. It is read from the launch data in onMuCreate and from SimUpdated
     * events, and written when the screen relaunches itself in onAccessibilityEnabled.
     */
    public static final String SIM_SERIAL = "simSerial";

    /**
     * One environment shared by every instance. It is the entry point for logging, UI state,
     * dates, screen helpers, the event bus and the USSD manager used throughout.
     */
    private static final MuEnvironment logger = MuEnvironment.get("TalktimeActivity");

    /**
     * Fixed for the screen's lifetime once onMuCreate has run. Event payloads and notification
     * extras are compared against it.
     */
    private String simSerial;
    /**
     * SIM record looked up by serial. updateSim replaces it, and its "op", "postpaid", "number"
     * and "slot" values drive the title, the branch choice and the operator text.
     */
    private Json sim;
    /**
     * Every account record from the last load. addPostpaidSim hands addAccountCards a copy to
     * filter, so this list stays complete for findActiveAccount.
     */
    private List accounts;
    /**
     * Only set on the postpaid path. renderPostpaidSummary treats null or empty as "no summary
     * yet".
     */
    private Json billSummary;
    /**
     * Starts empty so addCallLogPreview can still run when onDataLoaded takes the firstParsed
     * branch, which never fills it. In that case the card shows the empty message.
     */
    private JsonArray callLogs = new JsonArray();
    /**
     * Null until onDataLoaded sets it. It is filled exactly when firstParsed is true or the jio
     * flag is set, which are the same cases in which addPrepaidSim reads it.
     */
    private Json dedLogs;
    private ViewGroup cardsContainer;
    /**
     * This and the next three ids are stored when their requests start. onMuResponse compares an
     * incoming id against each of them in turn.
     */
    private int unbilledDueReqId;
    private int billAmountReqId;
    private int ussdReqId;
    private int postpaidEntryReqId;
    /**
     * Account targeted by the expiry date picker. addExpiryIfPresent overwrites it for every card
     * that is bound, so click handlers must restore their own key before they use it.
     */
    private String accountKey;

    /**
     * Prepaid-only flags set in onDataLoaded. They choose between the call-log fallback and the
     * deduction dashboard.
     */
    private boolean vaadukaEntryPresent;
    private boolean postpaid;
    private boolean jio;

    /**
     * Static setter, returning the assigned id, so that click handler objects holding the activity
     * can record a request id in a private field.
     */
    public static int setUnbilledDueReqId(TalktimeActivity talktimeActivity, int reqId) {
        return talktimeActivity.unbilledDueReqId = reqId;
    }

    /**
     * Hands the base class the shared environment.
     */
    @Override
    public MuEnvironment getMu() {
        return logger;
    }

    /**
     * Returns the same shared environment as getMu and does nothing else.
     */
    public static MuEnvironment checkLaunchState() {
        return logger;
    }

    public static String getSimSerial(TalktimeActivity talktimeActivity) {
        return talktimeActivity.simSerial;
    }

    /**
     * Static entry into the private permission flow, which shows a rationale dialog or asks the
     * system for the permission.
     */
    public static void requestPermission(TalktimeActivity talktimeActivity, PermissionGroup permissionGroup) {
        talktimeActivity.requestPermissionOrRationale(permissionGroup);
    }

    public static int setBillAmountReqId(TalktimeActivity talktimeActivity, int reqId) {
        return talktimeActivity.billAmountReqId = reqId;
    }

    /**
     * Static entry that opens the expiry date picker. The result arrives in onDateSet or
     * onDateCancel.
     */
    public static void showDatePicker(TalktimeActivity talktimeActivity) {
        talktimeActivity.showDatePickerDialog();
    }

    public static void setAccountKey(TalktimeActivity talktimeActivity, String accountKey) {
        talktimeActivity.accountKey = accountKey;
    }

    public static int setPostpaidEntryReqId(TalktimeActivity talktimeActivity, int reqId) {
        return talktimeActivity.postpaidEntryReqId = reqId;
    }

    public static Json getSim(TalktimeActivity talktimeActivity) {
        return talktimeActivity.sim;
    }

    public static void openAccessibilitySettingsStatic(TalktimeActivity talktimeActivity) {
        talktimeActivity.openAccessibilitySettings();
    }

    /**
     * One-entry bundle tagging the screen with the SIM type name derived from the serial.
     */
    @Override
    public Bundle getAoiScreenInitState() {
        Bundle bundle = new Bundle(1);
        bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
        return bundle;
    }

    /**
     * Also used with a trailing "_" as the prefix for notification dialog ids in paintUI.
     */
    @Override
    public String getAoiScreenName() {
        return "tlk";
    }

    /**
     * The assertion runs before super, so empty launch data fails at once. If super returns false,
     * setup stops before simSerial or sim are set.
     */
    @Override
    public boolean onMuCreate(Bundle savedInstanceState, Json data) {
        logger.asserT(!data.isEmpty(), "Intent bundle cannot be null");

        if (!super.onMuCreate(savedInstanceState, data))
            return false;

        // A missing serial gives null, which the following assertion rejects as blank.
        simSerial = data.optString(SIM_SERIAL, null);
        logger.asserT(logger.string.isNotBlank(simSerial), "No sim serial provided");

        // The SIM must be resolved before setupToolbar, because getToolbarTitle and getSubtitle
        // both read fields of sim.
        sim = logger.ui.uiState.findVaadukaSimBySerial(simSerial);

        setupToolbar(getToolbarTitle(), this.getSubtitle(), true);
        return true;
    }

    /**
     * Replaces the settings item with a custom action view. Such a view receives its own clicks,
     * so the listener goes on the view rather than through item selection.
     */
    @Override
    public void onMuCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracker_activity_actions, menu);

        MenuItem menuItem = menu.findItem(R.id.settings);
        MenuItemCompat.setActionView(menuItem, R.layout.action_settings);
        View view = MenuItemCompat.getActionView(menuItem);
        logger.screen.setText(view, R.id.label, R.string.settings);
        view.setOnClickListener(new SettingsClick2(this));
    }

    /**
     * SimUpdated events carry a serial. updateSim ignores a serial that belongs to another SIM,
     * but the header is redrawn in every case. The accessibility event triggers a full reload.
     */
    @Override
    public void onMuEvent(String eventId, Json data) {
        logger.log.trace("onMuEvent {} {}", eventId, data);

        switch (eventId) {
            case "UiEvent.SimUpdated.EventId":
                String simSerial = data.getString(SIM_SERIAL);
                updateSim(logger.ui.uiState.findVaadukaSimBySerial(simSerial));
                updateHeader();
                break;
            case "Accessibility.People.EventId":
                loadData();
                break;
            default:
                super.onMuEvent(eventId, data);
        }
    }

    /**
     * Any non-success status goes straight to the base class, before the request-id checks run.
     */
    @Override
    public void onMuResponse(int reqId, ResponseCode status, Json resp) {
        if (status != ResponseCode._SUCCESS_) {
            super.onMuResponse(reqId, status, resp);
            return;
        }

        // Both bill requests return an "Entry" object. dialBillUssd either dials the stored number
        // or asks for one, and the flag tells it which bill type this is.
        if (reqId == this.unbilledDueReqId) {
            logger.log.trace("UnBilled Due - {}", resp);
            Json simEntry = resp.optNewJson("Entry");
            dialBillUssd(simEntry, true);
        }

        else if (reqId == this.billAmountReqId) {
            logger.log.trace("Bill AmountRupee - {}", resp);
            Json simEntry = resp.optNewJson("Entry");
            dialBillUssd(simEntry, false);
        }

        else if (reqId == this.postpaidEntryReqId) {
            logger.log.trace("Got response of postpaid entry added");
        }

        else if (reqId == this.ussdReqId) {
            logger.log.trace("Got response of postpaid entry added");

            String errStatus = resp.optString("callError", null);
            SimCallUtils.showToastForCallError(errStatus);
        }

        else
            super.onMuResponse(reqId, status, resp);
    }

    /**
     * Caches the postpaid flag in a field. onDataLoaded relies on it to read the response key that
     * matches the request sent here.
     */
    @Override
    public void loadData() {
        this.postpaid = sim.optBoolean("postpaid", false);
        if (this.postpaid) {
            // The postpaid query starts at the beginning of the first day of the current month.
            dataLoadReqId = logger.ui.umbrella.getTalktimeFragmentDataPostpaid(logger, this, simSerial,
                    logger.date.getBeginningOfDay(logger.date.getBeginningDateOfCurrentMonth()));
        } else {
            // Prepaid requests pass the literal 10 and the global firstParsed setting, which
            // defaults to false.
            Boolean firstParsed = (Boolean) logger.app.getGlobalSetting("firstParsed", false);
            dataLoadReqId = logger.ui.umbrella.getTalktimeFragmentDataPrepaid(logger, this, simSerial, 10, firstParsed);
        }
    }

    /**
     * Unpacks whichever structure loadData asked for into the fields that initUi and its helpers
     * read.
     */
    @Override
    public void onDataLoaded(Json data) {
        if (this.postpaid) {
            Json talktimeFragmentDataPostpaid = data.optJson("talktimeFragmentDataPostpaid");
            accounts = talktimeFragmentDataPostpaid.optNewJsonArray("accounts");
            billSummary = talktimeFragmentDataPostpaid.optJson("billSummary");
        }

        else {
            Json talktimeFragmentDataPrepaid = data.optJson("talktimeFragmentDataPrepaid");
            accounts = talktimeFragmentDataPrepaid.optNewJsonArray("accounts");
            // The jio flag is recomputed on each load because updateSim can swap in a new SIM
            // record.
            jio = isJioSim();
            // Read with getBoolean rather than an opt call, so the prepaid payload is expected to
            // contain this key.
            vaadukaEntryPresent = talktimeFragmentDataPrepaid.getBoolean("vaadukaEntryPresent");

            Boolean firstParsed = (Boolean) logger.app.getGlobalSetting("firstParsed", false);
            // Mirrors the branch in addPrepaidSim. With firstParsed set, only deduction logs are
            // kept. Otherwise call logs are kept, plus deduction logs when the jio flag is set.
            if (firstParsed) {
                dedLogs = talktimeFragmentDataPrepaid.optNewJson("dedLogs");
            } else { // show call logs
                callLogs = talktimeFragmentDataPrepaid.optNewJsonArray("callLogs");
                if (jio) {
                    dedLogs = talktimeFragmentDataPrepaid.optNewJson("dedLogs");
                }
            }
        }

        // Subscribes only after data exists, so both events are handled against loaded fields.
        logger.eventBus.subscribe(this,
                                  "UiEvent.SimUpdated.EventId",
                                  "Accessibility.People.EventId");
    }

    /**
     * Inflates the screen layout without attaching it, then clears the container and adds it, so a
     * repaint replaces the previous content instead of stacking on it.
     */
    @Override
    public void paintUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflatedChild = inflater.inflate(R.layout.activity_talktime_fragment, containerContent, false);

        // cardsContainer must be captured before initUi, which clears it and fills it.
        cardsContainer = (ViewGroup) inflatedChild.findViewById(R.id.cardsContainer);

        containerContent.removeAllViews();
        containerContent.addView(inflatedChild);

        initUi();
        // Runs after the cards are built, so a notification dialog opens over a complete screen.
        handleNotificationExtras(getAoiScreenName() + "_");
    }

    /**
     * Clears the card list first, so it can be called again, as it is after a permission grant, to
     * rebuild everything from the current fields.
     */
    private void initUi() {
        logger.log.trace("Initializing UI for {}", simSerial);
        cardsContainer.removeAllViews();

        String op = sim.optString("op", null);
        String cir = sim.optString("cir", null);
        // Read with a null default. A SIM with no "postpaid" value takes the prepaid path below.
        Boolean postpaid = sim.optBoolean("postpaid", null);
        // The missing-accessibility warning goes at position 0 only if the service was connected
        // at some point, is now off, and the cached postpaid flag is false.
        Boolean missingAcc = (Boolean) logger.app.getGlobalSetting("accServiceEverConnected", false);
        if (missingAcc && !logger.android.isAccServiceEnabled() && !this.postpaid)
            addWarningCard("missing_acc", 0);

        if (postpaid == null || !postpaid) {
            addPrepaidSim();
        }

        else {
            ViewGroup postpaidCard = createPostpaidCard();
            addPostpaidSim(new ArrayList(accounts), op, cir, postpaidCard);
        }
    }

    /**
     * Fills the operator's display name into the title template. The SIM record must contain "op".
     */
    private String getToolbarTitle() {
        return getString(R.string.title_activity_tracker_screen, Operator.getUiOperatorName(sim.getString("op")));
    }

    /**
     * Builds "<number or slot>, <plan>". With no number, two active SIMs and slot 0, the slot
     * becomes "1" because slot is zero-based, giving "<slot label> 1, <prepaid label>". With one
     * SIM and no number, only the plan label is shown.
     */
    private String getSubtitle() {
        boolean postpaid = sim.optBoolean("postpaid", false);
        String number = sim.optString("number", "");
        int slot = sim.getInt("slot");

        String title = "";
        if (logger.string.isNotBlank(number))
            title = PhoneContact.stripCountryCodeFromIndianMobile(number);
        else if (logger.ui.uiState.getActiveVaadukaSimsCount() > 1)
            title = getString(R.string.slot) + " " + (slot + 1);

        if (logger.string.isNotBlank(title))
            title += ", ";

        title += getString(postpaid ? R.string.postpaid : R.string.prepaid);
        return title;
    }

    /**
     * Refreshes the toolbar text in place after a SIM update, without repainting the cards.
     */
    private void updateHeader() {
        TextView titleTextView = (TextView) findViewById(R.id.basic_toolbar_title);
        TextView subtitleTextView = (TextView) findViewById(R.id.basic_toolbar_subtitle);

        titleTextView.setText(getToolbarTitle());
        subtitleTextView.setText(getSubtitle());
    }

    /**
     * Order of cards: an optional permission warning is appended after any accessibility warning,
     * then either the call-log preview or the deduction dashboard.
     */
    private void addPrepaidSim() {
        logger.log.trace("Adding prepaid sim...");

        boolean hasPermission = PermissionGroup.CONTACTS.hasPermission();
        if (!hasPermission) // Permission gets revoked.
            addWarningCard("missing_perm", cardsContainer.getChildCount());

        Boolean firstParsed = (Boolean) logger.app.getGlobalSetting("firstParsed", false);

        // As of now show call logs if it is not first parsed
        if (firstParsed || jio) {
            JsonArray dayUsages = dedLogs.optNewJsonArray("summary");
            JsonArray todayEntries = dedLogs.optNewJsonArray("entries");
            // Fallback scenario
            if (!vaadukaEntryPresent && jio)
                addCallLogPreview(callLogs);

            else
                addDeductionLogs(dayUsages, todayEntries);

        } else
            addCallLogPreview(callLogs);

    }

    /**
     * Each pack becomes its own simple card, appended into the linear content of the card passed
     * as view.
     */
    private void addPack(AccountType accountType, Json json, View view) {
        logger.log.trace("Came to add pack {}", json);

        View packCard = View.inflate(this, R.layout.item_simple_card, null);
        bindAccountCard(packCard, accountType, json);
        logger.screen.addLinearContent(GApp.getContext(), view, packCard);

    }

    /**
     * Filters the list in place. MAIN accounts are always dropped, and for postpaid everything
     * except DATA is dropped. Example: [MAIN, DATA, SMS] becomes [DATA] for postpaid and [DATA,
     * SMS] for prepaid.
     */
    private void addAccountCards(List accJsonRs, View view, boolean postpaid) { //based on AccountType
        for (int i = 0; i < accJsonRs.size(); i++) {
            AccountType accountType = (AccountType) ((Json)accJsonRs.get(i)).opt("accountType");
            if (accountType == AccountType.MAIN || (postpaid && accountType != AccountType.DATA)) {
                accJsonRs.remove(i);
                // Steps back after a removal, so the element that shifted into slot i is also
                // checked.
                i--;
            }
        }

        // When nothing survives the filter, no pack cards are added at all.
        if (accJsonRs.size() == 0)
            return;

        // Cards are added in ExpiryComparator2 order. The list was already mutated, so callers
        // pass in a copy.
        Collections.sort(accJsonRs, new ExpiryComparator2(this));

        for (int i = 0; i < accJsonRs.size(); i++) {
            addPack((AccountType) ((Json)accJsonRs.get(i)).opt("accountType"), (Json)accJsonRs.get(i), view);
        }
    }

    /**
     * Missing numeric fields get sentinel defaults. The expiry default -Double.MAX_VALUE narrows
     * to Long.MIN_VALUE, so "expiry > 0" is false when expiry is absent.
     */
    private void bindAccountCard(View packCard, AccountType accountType, Json account) {
        List subtypes = account.optJsonArray("subtypes", null);
        String accountKeyHere = account.optString("key", null);
        double bestBalance = account.optDouble("bestBalance", -Double.MAX_VALUE);
        int rechargeValue = account.optInt("rechargeValue", Integer.MIN_VALUE);
        long expiry = ((Double)account.optDouble("expiry", -Double.MAX_VALUE)).longValue();

        MuTextView expandableTxtView = (MuTextView) packCard.findViewById(R.id.expandableTxtView);
        // An empty account hides the expand arrow. Otherwise the arrow glyph is rotated 90
        // degrees.
        if (account.isEmpty())
            expandableTxtView.setVisibility(View.GONE);
        else {
            expandableTxtView.setText(R.string.mu_arrow_right);
            expandableTxtView.setRotation(90f);
        }

        String rhs;

        // Set the right hand side text
        if (accountType == AccountType.MAIN)
            rhs = account.isEmpty() ? getString(R.string.account_not_updated) :
                  AccountUtils.getSimpleAmount(AccountType.MAIN, bestBalance);

        else if (subtypes != null && subtypes.contains("unlimited"))
            rhs = AccountUtils.getTitle(accountType, subtypes);

        else if (accountType == AccountType.RATE)
            rhs = getString(R.string.rate_cutter_desc, AccountUtils.getRechargeCost(rechargeValue, false).first)
                  + ", " + this.getRateSubtypes(accountType, subtypes);

        else if (accountType == AccountType.SMS && (subtypes == null || subtypes.isEmpty()))
            rhs = AccountUtils.getSimpleAmount(accountType, bestBalance, true);

        else if (accountType == AccountType.POINT)
            rhs = AccountUtils.getSimpleAmountForPoint(sim.getString("op"), bestBalance);

        else
            rhs = AccountUtils.getSimpleAmount(accountType, bestBalance, true) + ", " +
                  AccountUtils.getTitle(accountType, subtypes);

        // The left circle shows the account type's icon glyph.
        logger.screen.setTextInCircleView(packCard, R.id.leftCircle, accountType.iconId);
        logger.screen.setText(packCard, R.id.topLeftTxtView, rhs);

        // Set bottom left text
        final TextView bottomLeftTxtView = (TextView) packCard.findViewById(R.id.bottomLeftTxtView);
        String bottomLeftStr;
        // MAIN uses its own bottom-line rule. Other types show the expiry date when it is
        // positive. Otherwise they show an orange click-here link that opens the account update
        // flow for this card's key.
        if (accountType == AccountType.MAIN) {
            if (!account.isEmpty())
                bottomLeftTxtView.setText(getString(R.string.account_not_updated));
            else
                bottomLeftTxtView.setVisibility(View.GONE);
        } else if (expiry > 0) {
            String dateStr = FancyTimeFormatter.getFancyDateTime(expiry);
            bottomLeftStr = getString(R.string.pack_exp) + " " + dateStr;
            bottomLeftTxtView.setText(bottomLeftStr);
        } else { // Expiry can not be determined, show click here
            bottomLeftTxtView.setText(R.string.click_here);
            bottomLeftTxtView.setTextColor(logger.screen.getColor(R.color.orange));
            bottomLeftTxtView.setOnClickListener(new AccountUpdateClick(this, accountKeyHere));
        }

        // Empty accounts stop here and get no usage section, no delete handler and no expand
        // toggle.
        if (account.isEmpty())
            return;

        // Carries the account key name for logging by the click handlers attached below.
        Bundle bundleId = new Bundle(1);
        bundleId.putString("acc_key", SimCallUtils.getAoiName(accountKeyHere));

        // The usage section is inflated from a stub on each card. That is possible because every
        // card is freshly inflated and each stub can be inflated once.
        ViewStub stub = (ViewStub) packCard.findViewById(R.id.viewStub);
        stub.setLayoutResource(R.layout.item_usages);
        stub.inflate();

        // Only MAIN cards get the extra balance block above the usages.
        if (accountType == AccountType.MAIN) {
            ViewStub stub2 = (ViewStub) packCard.findViewById(R.id.upperViewStub);
            ViewGroup inflated2 = (ViewGroup) stub2.inflate();
            bindBalances(inflated2, account);
        }

        // Both calls append into the same usageLogsContainer: first the source rows, then the
        // action rows.
        addSourceLogs(packCard, account);
        addActionButtons(packCard, account, bundleId);

        ViewGroup deletePack = (ViewGroup) packCard.findViewById(R.id.middleSectionLl);
        deletePack.setOnClickListener(new DeletePackClick(this, bundleId, accountKeyHere));

        // The toggle gets the usages container and the arrow view so it can show or hide one and
        // turn the other.
        ViewGroup usagesContainer = (ViewGroup) packCard.findViewById(R.id.usagesContainer);
        packCard.setOnClickListener(new PackDetailToggle(this, usagesContainer, expandableTxtView, bundleId));

    }

    /**
     * Fills the three balance text views. Rupee accounts show the formatted pair in
     * second-then-first order, and other types in first-then-second order.
     */
    private void bindBalances(ViewGroup inflatedChild, Json account) {
        double parsedBalance = account.optDouble("parsedBalance", -Double.MAX_VALUE);
        AccountType accountType = (AccountType) account.opt("accountType");
        TextView parsedBal = (TextView) inflatedChild.findViewById(R.id.parsedBal);
        TextView currentBal = (TextView) inflatedChild.findViewById(R.id.currentBal);
        TextView netUsage = (TextView) inflatedChild.findViewById(R.id.netUsage);

        Pair<String, String> balances = AccountUtils.getBalance(accountType, parsedBalance);
        parsedBal.setText((accountType.isRupeeAccount ? (balances.second + " " + balances.first) :
            (balances.first + " " + balances.second)));

        String bal1, bal2;
        if (accountType.isRupeeAccount) {
            // With no estimate, the parsed balance stands in, which makes the net difference 0.
            double estDouble = account.optDouble("estimatedBalance", -Double.MAX_VALUE);
            if (estDouble == -Double.MAX_VALUE)
                estDouble = parsedBalance;
            Pair<String, String> currentBalPair = AccountUtils.getBalance(accountType, estDouble);
            bal1 = currentBalPair.second + " " + currentBalPair.first;

            double netUpdatedDouble = 0D;
            // The net change is only computed for a positive estimate. Example: parsed 50 and
            // estimate 42.5 give a net of 7.5, formatted as a MAIN amount.
            if (estDouble > 0) // Just to doublecheck the estimate
                netUpdatedDouble = Math.abs(parsedBalance - estDouble);

            bal2 = AccountUtils.getSimpleAmount(AccountType.MAIN, netUpdatedDouble);

        } else {
            // Non-rupee accounts compare against bestBalance instead. If it is missing or not
            // positive, the net stays 0.
            double bestBal = account.optDouble("bestBalance", -Double.MAX_VALUE);
            double netUpdatedDouble = 0D;
            if (bestBal > 0)
                netUpdatedDouble = Math.abs(parsedBalance - bestBal);

            Pair<String, String> currentBalPair = AccountUtils.getBalance(accountType, bestBal);
            Pair<String, String> netUsagePair = AccountUtils.getBalance(accountType, netUpdatedDouble);

            bal1 = currentBalPair.first + " " + currentBalPair.second;
            bal2 = netUsagePair.first + " " + netUsagePair.second;
        }

        netUsage.setText(bal2);
        currentBal.setText(bal1);

    }

    /**
     * benefitLogs is the same container as usageLogs, so the benefit row lands directly after the
     * summary row.
     */
    private void addSourceLogs(View packCard, Json account) {
        AccountType accType = (AccountType) account.opt("accountType");
        String summary = account.optString("decorated", null);
        ParseSource source = (ParseSource) account.opt("source");
        long eventTs = account.optLong("lastParseTs", -1);
        String benefits = account.optString("benefit", null);
        ViewGroup usageLogs = (ViewGroup) packCard.findViewById(R.id.usageLogsContainer);
        ViewGroup benefitLogs = usageLogs;
        addUssdRow(usageLogs, source, summary, accType, eventTs);
        // RATE accounts not entered by the user get a second row with the benefit text. Its null
        // source makes the row use the operator description.
        if (accType == AccountType.RATE && source != ParseSource.USER_INPUT)
            addUssdRow(benefitLogs, null, benefits, accType, eventTs);
    }

    /**
     * Builds one decorated text row but adds it only when the summary is non-blank. A blank
     * summary inflates the row and then discards it.
     */
    private void addUssdRow(ViewGroup usageLogs, ParseSource source, String summary, AccountType accType, long eventTs) {
        View row = View.inflate(GApp.getContext(), R.layout.item_text_with_decor, null);

        View rowContent = row.findViewById(R.id.rlContent);
        String op = sim.getString("op");
        String usage = Operator.getUiOperatorName(op);
        TextView topLeftTxtView = (TextView) row.findViewById(R.id.topRightTxtView);
        TextView usageTextView = (TextView) row.findViewById(R.id.usageTextView);
        // With the default eventTs of -1, this still formats whatever time the formatter gives for
        // that value.
        String date = FancyTimeFormatter.getFancyTime(eventTs) + ", " +
                      FancyTimeFormatter.getFancyDay(eventTs);
        RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margins are given in dp and converted to pixels: 15 left, 35 top, 10 right, 10
        // bottom.
        relativeLp.setMargins(logger.screen.dpToPx(15), logger.screen.dpToPx(35), logger.screen.dpToPx(10), logger.screen.dpToPx(10));
        rowContent.setLayoutParams(relativeLp);

        row.findViewById(R.id.divider1).setVisibility(View.GONE);
        row.findViewById(R.id.decorTextView).setVisibility(View.GONE);
        row.findViewById(R.id.bottomTxtView).setVisibility(View.VISIBLE);
        row.setPadding(logger.screen.dpToPx(5), 0, 0, 0);

        String date1 = date;
        if (logger.string.isNotBlank(summary))
        {
            topLeftTxtView.setText(AccountUtils.getDecoratedUssd(summary, accType));

            // SMS sources and both USSD sources embed the formatted time. Any other source,
            // including null, names the operator instead.
            if (source == ParseSource.SMS)
                usageTextView.setText(getString(R.string.vaaduka_parsed_sms, date1));
            else if (source == ParseSource.USSD_MSG || source == ParseSource.USSD_PULL)
                usageTextView.setText(getString(R.string.vaaduka_ussd_msg, date1));
            else
                usageTextView.setText(getString(R.string.best_parse_description, usage));

            usageLogs.addView(row);
        }
    }

    /**
     * Action rows share the usage log container. The feedback row is skipped for user-entered
     * accounts, while the expiry check applies to every account.
     */
    private void addActionButtons(View packCard, Json account, Bundle bundleId) {
        ViewGroup actionLl = (ViewGroup) packCard.findViewById(R.id.usageLogsContainer);

        ParseSource source = (ParseSource) account.opt("source");

        if (source != ParseSource.USER_INPUT)
            addActionRow(actionLl, account, bundleId);

        addExpiryIfPresent(actionLl, account, bundleId);
    }

    /**
     * Offers a feedback link carrying the account and its type.
     */
    private void addActionRow(ViewGroup actionLl, Json account, Bundle bundleId) {
        AccountType accountType = (AccountType)account.opt("accountType");
        View row = View.inflate(TalktimeActivity.this, R.layout.action_row_layout, null);
        TextView linkTxtView = (TextView)row.findViewById(R.id.linkTxtView);
        TextView topLeftTxtView = (TextView) row.findViewById(R.id.actionDescTxtView);

        topLeftTxtView.setText(R.string.better_way_desc);
        linkTxtView.setText(R.string.feedback);

        linkTxtView.setOnClickListener(new ReportFeedbackClick(this, bundleId, account, accountType));
        actionLl.addView(row);
    }

    /**
     * The key is captured in a final local. The click writes it back into accountKey before
     * RefreshValueClick runs, because binding later cards overwrites that field.
     */
    private void addExpiryRow(ViewGroup actionLl, Json account, Bundle bundleId) {
        View row = View.inflate(TalktimeActivity.this, R.layout.action_row_layout, null);
        TextView linkTxtView = (TextView) row.findViewById(R.id.linkTxtView);

        accountKey = account.optString("key", null);
        TextView topLeftTxtView = (TextView) row.findViewById(R.id.actionDescTxtView);
        topLeftTxtView.setText(R.string.un_exp_desc);
        linkTxtView.setText(R.string.set_value);

        final String expiryKey = accountKey;
        final RefreshValueClick refreshValueClick = new RefreshValueClick(this, bundleId);
        linkTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountKey = expiryKey;
                refreshValueClick.onClick(v);
            }
        });

        actionLl.addView(row);
    }

    /**
     * Sets accountKey for every account, even when no row is added. The row only appears for a
     * positive expiry, and a missing expiry narrows to Long.MIN_VALUE.
     */
    private void addExpiryIfPresent(ViewGroup actionLl, Json account, Bundle bundleId) {
        this.accountKey = account.optString("key", null);
        long expiry = ((Double)account.optDouble("expiry", -Double.MAX_VALUE)).longValue();

        if (expiry > 0)
            addExpiryRow(actionLl, account, bundleId);
    }

    /**
     * The card is added before the size check, so an empty list still shows the card, with the
     * empty message in it.
     */
    private void addCallLogPreview(JsonArray callLogs) {
        logger.log.debug("addCallLogPreview: {}", callLogs.size());

        View view = logger.screen.getCardLayout(GApp.getContext(), R.layout.card_last_three_heading, R.string.call_logs_last);
        cardsContainer.addView(view);

        int callLogSize = callLogs.size();
        if (callLogSize == 0) {
            showEmptyMessage(view, R.string.is_vaaduka_ussd_supported);
            return;
        }


        ViewGroup listContainer = (ViewGroup) view.findViewById(R.id.listContainer);
        for (int i = 0; i < callLogSize; i++) {
            Json call = (Json) callLogs.get(i);
            // The last row is flagged so it gets no bottom divider.
            addCallLogRow(listContainer, call, i == (callLogSize - 1));
        }
    }

    /**
     * Builds one contact row. The value read from "eventTs" is the one formatted as a time, and
     * "durationSec" is formatted as a VOICE amount.
     */
    private void addCallLogRow(ViewGroup listContainer, Json call, boolean lastPos) {

        String numberOrName = call.optString("number", "");
        long durationSec = call.optLong("eventTs", 0L);
        int callSpanSeconds = call.optInt("durationSec", 0);

        CallSmsType contactType = (CallSmsType) call.opt("contactType");
        String contactScope = ContactUtils.getContactScope(contactType, false);
        // Looks up the contact twice by the same number, once for the name and once for the
        // thumbnail. An empty number is still looked up.
        String name = PhoneContact.get(numberOrName).getContactName();
        String usedAmount = AccountUtils.getSimpleAmount(AccountType.VOICE, callSpanSeconds);
        String time = FancyTimeFormatter.getFancyTime(durationSec);
        Bitmap bitmap = PhoneContact.get(numberOrName).getPhotoThumbnail();

        View view = View.inflate(GApp.getContext(), R.layout.item_profile, null);

        //Image
        if (bitmap != null) {
            // With a photo, the letter circle is hidden and the circular thumbnail is shown
            // instead.
            Bitmap circBitmap = logger.screen.getCircularThumbnail(bitmap);
            view.findViewById(R.id.image_letter).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(circBitmap);

        } else {
            ((MuCircleView) view.findViewById(R.id.image_letter)).setText(getString(R.string.uncategorised_color));
        }
        MuCircleView muCircleView = (MuCircleView) view.findViewById(R.id.iconTextView);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so rows stay aligned.
        muCircleView.setVisibility(View.INVISIBLE);
        muCircleView.setText(getString(R.string.phone));

        //Others
        ((TextView) view.findViewById(R.id.contactNameTxtView)).setText(name);
        ((TextView) view.findViewById(R.id.contactTypeTxtView)).setText(contactScope);
        ((TextView) view.findViewById(R.id.usedAmountTxtView)).setText(usedAmount);
        ((TextView) view.findViewById(R.id.dateTxtView)).setText(time);

        // Dividers go between rows only, never after the last one.
        if (!lastPos)
            view.findViewById(R.id.bottomDivider).setVisibility(View.VISIBLE);

        view.setOnClickListener(new CallLogClick(this));
        listContainer.addView(view);

    }

    /**
     * Reveals the card's empty-state view and sets its message.
     */
    private void showEmptyMessage(View view, int emptyMessage) {
        view.findViewById(R.id.emptyTextView).setVisibility(View.VISIBLE);
        logger.screen.setText(view, R.id.useCrdEmptyTxt, emptyMessage);
    }

    /**
     * Builds the daily usage dashboard. The bars are scaled against the largest "usage" value
     * among the day summaries.
     */
    private void addDeductionLogs(JsonArray dayUsages, JsonArray todayEntries) { //should always have atleast one day usages
        logger.log.trace("addDeductionLogs. Day usages: {} Today entries: {}", dayUsages.size(), todayEntries.size());

        // The assertion enforces at least one day summary before any view is inflated.
        logger.asserT(!dayUsages.isEmpty(), "Day usages can not be empty in addDeductionLogs");
        // Passing cardsContainer as root attaches the inflated layout, and the call returns the
        // root itself. The lookup below therefore searches the whole card list.
        View view = View.inflate(GApp.getContext(), R.layout.list_dashboard, cardsContainer);
        ViewGroup dashboardContainer = (ViewGroup) view.findViewById(R.id.dashboardContainer);

        DayDataAdapter dayDataAdapter = new DayDataAdapter(this, GApp.getContext(), dashboardContainer, jio);
        List<DayDataItem> dayDataItems = new ArrayList<>();
        double highestDuration = 0;
        for (int i = 0; i < dayUsages.size(); i++) {
            Json json = (Json) dayUsages.get(i);

            double usage = json.optDouble("usage", 0D);
            int duration = json.optInt("duration", 0);

            if (usage > highestDuration)
                highestDuration = usage;

            DayDataItem item = new DayDataItem(dayDataAdapter, json, simSerial, jio);
            dayDataItems.add(item);
        }

        // After sorting with DateDescComparator, only the first item is given today's detailed
        // entries.
        Collections.sort(dayDataItems, new DateDescComparator(this));

        // A second empty guard, applying when the assertion does not stop execution.
        if (dayDataItems.size() == 0)
            return;

        DayDataItem boldDayDataItem = dayDataItems.get(0);
        boldDayDataItem.loadTelecomEntries(todayEntries);
        dayDataAdapter.setDayDataItems(dayDataItems);

        int count = dayDataAdapter.getCount();

        for (int i = 0; i < count; i++) {
            // Views come straight from the adapter with no recycling or parent and are added in
            // adapter order. Each one's bar is animated against the shared maximum.
            View dashboardItem = dayDataAdapter.getView(i, null, null);
            dashboardContainer.addView(dashboardItem);

            DayDataItem dayDataItem = dayDataAdapter.getDayDataItem(i);
            double duration = dayDataItem.getDuration();

            animateUsageBar(dashboardItem, highestDuration, duration);
        }
    }

    /**
     * A zero duration returns before the bar is made visible, so days with no usage show no bar.
     */
    private void animateUsageBar(View dashboardItem, double highestDuration, double duration) {
        if (duration == 0)
            return;

        ProgressBar progressBar = (ProgressBar) dashboardItem.findViewById(R.id.usageBar);
        progressBar.setVisibility(View.VISIBLE);

        // Example: a duration of 30 against a maximum of 120 gives 25%. That animates from the
        // current progress to 25 over 25 × 17 = 425 ms.
        int widthPercent = (int) (duration * 100d / highestDuration);
        // At 10% or less the bar is visible but not animated, so it keeps its current progress.
        if (widthPercent <= 10)
            return;

        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), widthPercent);
        animation.setDuration(widthPercent * 17); //in milliseconds
        animation.setInterpolator(new AccelerateInterpolator());
        animation.start();
    }

    /**
     * Order of cards: the reminders card holding the two pay rows and any DATA packs, then an
     * optional permission warning, then the billing summary card last.
     */
    private void addPostpaidSim(List accJsonRs, String op, String cir, View view) {
        logger.log.trace("Adding postpaid sim...");

        addPayUnbilledRow(view, op, cir);
        addPayBillRow(view, op, cir);
        addAccountCards(accJsonRs, view, true);

        cardsContainer.addView(view);

        // The child count is read after the reminders card is added, so the warning lands after
        // it.
        boolean hasPermission = PermissionGroup.CONTACTS.hasPermission();
        if (!hasPermission) // Permission gets revoked.
            addWarningCard("missing_perm", cardsContainer.getChildCount());

        ViewGroup billingCard = addBillingCard(1);
        cardsContainer.addView(billingCard);

    }

    /**
     * Turns a simple card into a pay row. The arrow and bottom text are hidden, and the right text
     * view is made visible to act as the pay button.
     */
    private void addPayUnbilledRow(View view, String op, String cir) {
        View payBillCard = View.inflate(GApp.getContext(), R.layout.item_simple_card, null);

        payBillCard.findViewById(R.id.expandableTxtView).setVisibility(View.GONE);

        logger.screen.setTextInCircleView(payBillCard, R.id.leftCircle, R.string.bill_icon);
        logger.screen.setText(payBillCard, R.id.topLeftTxtView, R.string.pay_unbilled);

        // Onclick
        payBillCard.findViewById(R.id.bottomLeftTxtView).setVisibility(View.GONE);
        TextView pay = (TextView) payBillCard.findViewById(R.id.rightTextView);
        pay.setVisibility(View.VISIBLE);
        pay.setOnClickListener(new UnbilledDueClick(this, op, cir));

        logger.screen.addLinearContent(GApp.getContext(), view, payBillCard);
    }

    /**
     * Same shape as the unbilled row, but its click starts the outstanding-bill request.
     */
    private void addPayBillRow(View view, String op, String cir) {
        View item = View.inflate(GApp.getContext(), R.layout.item_simple_card, null);

        item.findViewById(R.id.expandableTxtView).setVisibility(View.GONE);

        logger.screen.setTextInCircleView(item, R.id.leftCircle, R.string.bill_icon);
        logger.screen.setText(item, R.id.topLeftTxtView, R.string.pay_bill_amount);

        // Listeners
        item.findViewById(R.id.bottomLeftTxtView).setVisibility(View.GONE);
        TextView pay = (TextView) item.findViewById(R.id.rightTextView);
        pay.setVisibility(View.VISIBLE);
        pay.setOnClickListener(new OutstandingBillClick(this, op, cir));

        logger.screen.addLinearContent(GApp.getContext(), view, item);
    }

    /**
     * Titled with the billing period and the "MMM dd" form of the billing date for the given
     * offset. The summary is rendered inside the card.
     */
    private ViewGroup addBillingCard(int offset) {
        String billingTitle = getString(R.string.billing_period);
        Date date = logger.date.getBillingDate(offset);
        String dateStr = logger.date.formatDate(date, "MMM dd");
        String title = billingTitle + ", " + getString(R.string.date_menti, dateStr);
        View view = logger.screen.getCardLayout(GApp.getContext(), R.layout.card_postpaid_summary, title);
        addPostpaidSummary(view);

        return (ViewGroup) view;
    }

    private void addPostpaidSummary(View view) {
        ViewGroup usageChartCont = (ViewGroup) view.findViewById(R.id.galaxyChartCont);
        renderPostpaidSummary(usageChartCont, billSummary);
    }

    /**
     * Null or empty summaries get a placeholder card. Otherwise the nine categories are read, each
     * defaulting to 0 seconds.
     */
    private void renderPostpaidSummary(ViewGroup usageChartCont, Json billSummary) {
        logger.log.debug("onPostpaidSummary: {}", billSummary);
        if (billSummary == null || billSummary.isEmpty()) {
            addEmptyPostpaidSummary(usageChartCont);
            return;
        }

        Json localUsageJson = billSummary.optNewJson("localInNet");
        int localIn = localUsageJson.optInt("durationSec", 0);

        Json localOffUsageJson = billSummary.optNewJson("localOffNet");
        int localOff = localOffUsageJson.optInt("durationSec", 0);

        Json inRoamingUsageJson = billSummary.optNewJson("stdInNet");
        int inRoaming = inRoamingUsageJson.optInt("durationSec", 0);

        Json outRoamingUsageJson = billSummary.optNewJson("stdOffNet");
        int outRoaming = outRoamingUsageJson.optInt("durationSec", 0);

        Json pstnToFixedUsageJson = billSummary.optNewJson("fixedLineSTD");
        int pstnToFixed = pstnToFixedUsageJson.optInt("durationSec", 0);

        Json fixedToPstnJson = billSummary.optNewJson("fixedLineLocal");
        int fixedToPstn = fixedToPstnJson.optInt("durationSec", 0);

        Json intersUsageJson = billSummary.optNewJson("isd");
        int inters = intersUsageJson.optInt("durationSec", 0);

        Json roamingInBillUsageJson = billSummary.optNewJson("roamingIncoming");
        int roamingInBill = roamingInBillUsageJson.optInt("durationSec", 0);

        Json roamingOutBillUsageJson = billSummary.optNewJson("roamingOutGoing");
        int roamingOutBill = roamingOutBillUsageJson.optInt("durationSec", 0);

        // Each group is converted to minutes on its own, so the total is the sum of three
        // converted groups, not a conversion of the total seconds.
        long usedMinutesLocal = AccountUtils.secsToMins(localIn + localOff);
        long usedMinutesOthers = AccountUtils.secsToMins(inRoaming + outRoaming);

        // Fixed-line, ISD and both roaming categories are folded into the single "omitted" group.
        int othersOmitted = pstnToFixed + fixedToPstn + inters + roamingInBill + roamingOutBill;
        long usedMinutesOmitted = AccountUtils.secsToMins(othersOmitted);

        long totalUsedMinutes = usedMinutesLocal + usedMinutesOthers + usedMinutesOmitted;

        addUsageChart(usageChartCont, totalUsedMinutes, usedMinutesLocal, usedMinutesOthers, usedMinutesOmitted);
    }

    /**
     * Each string resource gets one group's minutes. The texts are set on the ids outGoing,
     * highDuretion, local and roaming.
     */
    private void addUsageChart(ViewGroup usageChartCont, long totalUsedMinutes, long usedMinutesLocal, long usedMinutesOthers, long usedMinutesOmitted) {
        View view = View.inflate(GApp.getContext(), R.layout.chart_galaxy, null);

        String outGoing = getString(R.string.local_std_umts_mins, String.valueOf(totalUsedMinutes));
        String local = getString(R.string.std_mins, String.valueOf(usedMinutesLocal));
        String highDuration = getString(R.string.others_mins, String.valueOf(usedMinutesOthers));
        String roaming = getString(R.string.others_ommitted_mins, String.valueOf(usedMinutesOmitted));

        logger.screen.setText(view, R.id.outGoing, outGoing);
        logger.screen.setText(view, R.id.highDuretion, highDuration);
        logger.screen.setText(view, R.id.local, local);
        logger.screen.setText(view, R.id.roaming, roaming);

        usageChartCont.addView(view);

        // The ring's progress is the share of "others" minutes on a 0–360 scale. For example, 30
        // of 120 minutes gives 90. A zero total gives 0, which avoids dividing by zero.
        int highMins = totalUsedMinutes == 0 ? 0 : ((int) (usedMinutesOthers * 360 / totalUsedMinutes));
        ObjectAnimator billAnimator = ObjectAnimator.ofInt((ProgressBar) view.findViewById(R.id.circleChart), "progress", 0, highMins);
        billAnimator.setDuration(2000);
        billAnimator.setInterpolator(new DecelerateInterpolator());
        billAnimator.start();
    }

    /**
     * Inflating with usageChartCont as root attaches the placeholder directly to it.
     */
    private void addEmptyPostpaidSummary(ViewGroup usageChartCont) {
        View view = View.inflate(GApp.getContext(), R.layout.card_empty, usageChartCont);
        logger.screen.setText(view, R.id.emptyCardTxtView, R.string.load_summary);
    }

    /**
     * No stored entry means no bill number is known, so the dialog asks for one, tagged with the
     * bill type. Otherwise the stored number is dialed, and the id is kept so the response can
     * report call errors.
     */
    private void dialBillUssd(Json entry, boolean unbilledDue) {

        if (entry.isEmpty())
            showBillDialog(unbilledDue ? "UNBILLED_DUE" : "OUTSTANDING_BILL", unbilledDue);

        else {
            String code = entry.optString("number", null);
            this.ussdReqId = logger.ui.ussdManager.dialUssdCode(logger, TalktimeActivity.this, simSerial, code);
        }

    }

    /**
     * Formats the RATE subtype suffix. Example: if the title were the type value followed by " A
     * B", stripping the prefix gives "A B". Two subtypes turn every space into " + ", giving "A +
     * B" followed by the both-description. One subtype takes the local description.
     */
    protected String getRateSubtypes(AccountType accountType, List subtypes) {
        if (subtypes.size() == 0)
            return AccountUtils.getTitle(accountType, subtypes);

        // This assumes the title from AccountUtils starts with accountType.value.
        int start = accountType.value.length();
        String subtypeString = AccountUtils.getTitle(accountType, subtypes).substring(start).trim();
        if (subtypes.size() == 1)
            return (subtypeString + " " + getString(R.string.rate_desc_local));

        subtypeString = subtypeString.replace(" ", " + ");
        return (subtypeString + " " + getString(R.string.rate_desc_both));

    }

    /**
     * The reminders card reuses the summary card layout. addPostpaidSim fills it with rows before
     * adding it to the list.
     */
    private ViewGroup createPostpaidCard() {
        String billingTitle = getString(R.string.reminders);
        View view = logger.screen.getCardLayout(GApp.getContext(), R.layout.card_postpaid_summary, billingTitle);

        return (ViewGroup) view;
    }

    /**
     * Launches settings with an "inv_mode" extra naming the notification dialog that led there.
     */
    private Intent buildSettingsIntent(String invMode) {
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putString("inv_mode", invMode);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Searches the complete accounts list for a record matching both this SIM's serial and the
     * key. Only an active match is returned, wrapped in a new Json. Anything else gives null.
     */
    private Json findActiveAccount(String accountKey) {
        for (Json acc : (List<Json>)accounts) {
            String simAccSerial = acc.optString("simSerial", null);
            String itemAccountKey = acc.optString("key", null);
            boolean isActive = acc.optBoolean("isActive", false);

            if (logger.string.equals(simSerial, simAccSerial) &&
               (logger.string.equals(itemAccountKey, accountKey)))
                if (isActive)
                    return new Json (acc);

        }
        return null;
    }

    /**
     * Ignores records for other SIMs. The postpaid flag is compared before sim is replaced, and
     * sim is assigned before loadData because loadData reads the new record's flag.
     */
    private void updateSim(Json updatedSim) {
        String newSerial = updatedSim.getString("serial");
        String existingSerial = sim.getString("serial");

        if (!logger.string.equals(newSerial, existingSerial))
            return;

        boolean newSimPostpaid = updatedSim.optBoolean("postpaid", false);
        boolean prevSimPostpaid = sim.optBoolean("postpaid", false);

        if (newSimPostpaid != prevSimPostpaid) { // Postpaid flag changed, data must be reloaded
            sim = updatedSim;
            loadData();

        } else
            sim = updatedSim;
    }

    /**
     * The SIM record must contain "op", since getString is used.
     */
    private boolean isJioSim() {
        String op = sim.getString("op");
        return logger.string.equals(op, Operator.RELIANCE_JIO.opCode);
    }

    /**
     * Inflated with the container as parent so layout params apply, but attached only at the
     * requested position. An unknown tag throws.
     */
    private void addWarningCard(String wc, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View card = inflater.inflate(R.layout.card_warning, cardsContainer, false); //attach root is false
        boolean _switch = true;
        String msg = null;
        MuClickListener baseClickListener = null;

        switch (wc) {
            case "missing_acc":
                msg = this.getString(R.string.on_settings);
                baseClickListener = new AccountMissingClick(this);
                break;

            case "missing_perm":
                msg = getString(R.string.call_log_warn_msg);
                baseClickListener = new ContactsPermissionClick(this);
                break;

            default:
                _switch = false;
        }

        if (!_switch)
            throw new ResponseBugException("Invalid tag");

        logger.screen.setText(card, R.id.warnTxtView, msg);
        logger.screen.setClickListener(card, R.id.warnSettingsTxtView, baseClickListener);

        // The tag records which warning this card is.
        card.setTag(wc);
        this.cardsContainer.addView(card, position);
    }

    private void openAccessibilitySettings() {
        AccessibilityHelper accessibilityHelper = new AccessibilityHelper(this);
        accessibilityHelper.invokeAccessibilitySettings(this);
    }

    /**
     * Logs the dialog with the permission group name, then offers retry or dismissal. Both
     * handlers receive the same log bundle.
     */
    private void showRationaleDialog(final PermissionGroup permissionGroup) {
        Bundle bundle = new Bundle(1);
        bundle.putString("perm_group", SimCallUtils.getAoiName(permissionGroup.name()));
        logDialogShow("d_rationale", bundle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(permissionGroup.rationalStr)
               .setPositiveButton(getString(R.string.invite), new RationalePositiveClick(this, bundle, permissionGroup))
               .setNegativeButton(getString(R.string.not_now), new RationaleNegativeClick(this, bundle)).create().show();
    }

    /**
     * requestPermissions exists from API 23. The annotation marks that requirement for lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionOrRationale(PermissionGroup permissionGroup) {
        if (permissionGroup.shouldShowRationale(this))
            showRationaleDialog(permissionGroup);
        else {
            requestPermissions(permissionGroup.groupPermissions, permissionGroup.reqCode);
        }
    }

    /**
     * Only the first grant result is checked. An empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        PermissionGroup permissionGroup = PermissionGroup.getByRequestCode(requestCode);

        // On denial, the rationale dialog returns while the system still allows asking. Otherwise
        // a toast points the user to the settings screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // If the user selected 'never ask again' don't show the rational dialog
            if (permissionGroup.shouldShowRationale(this))
                showRationaleDialog(permissionGroup);
            else
                logger.screen.showToast(R.string.on_permission_setting);
        } else if (grantResults.length > 0) {
            // On a grant, the event is posted, the contact cache is refreshed, and the cards are
            // rebuilt, so warnings and contact names reflect the new permission.
            Json json = new Json();
            json.put("group", permissionGroup);
            logger.eventBus.post(logger, "Permission.EventId", json);
            //Permission is granted
            PhoneContact.refreshCache();
            initUi();
        }
    }

    /**
     * Starts from the end of today. The picker reports back to this activity through the
     * DatePickerListener methods.
     */
    private void showDatePickerDialog() {
        Date date = new Date(logger.date.getEndOfDay(logger.date.getTime()));
        DatePickerFragment newFragment = DatePickerFragment.newInstance(date, 0 , 90);

        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), getString(R.string.show_date_picker));
    }

    /**
     * Saves the chosen date as the end of that day for the account in accountKey, which the expiry
     * row's click set just before opening the picker.
     */
    @Override
    public void onDateSet(Date date) {
        Bundle bundle11 = new Bundle(1);
        bundle11.putString("acc_key", SimCallUtils.getAoiName(accountKey));
        logAction("d_set_val", bundle11);

        logger.ui.vaaduka.setAccountExpiry(logger, this, simSerial, accountKey, logger.date.getEndOfDay(date.getTime()));
    }

    @Override
    public void onDateCancel() {
        Bundle bundle11 = new Bundle(1);
        bundle11.putString("acc_key", SimCallUtils.getAoiName(accountKey));
        logAction("d_cls_val", bundle11);
    }

    /**
     * The parameters shadow the fields of the same names, so the dialog always acts on the key and
     * serial passed in.
     */
    public void showDeleteConfirmDialog(final String accountKey, final String simSerial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_delete_pack, null);
        builder.setView(view);

        TextView txtPopupTitle = (TextView) view.findViewById(R.id.txtPopupTitle);
        TextView txtPopupText = (TextView) view.findViewById(R.id.txtPopupText);
        TextView btnPopupNegative = (TextView) view.findViewById(R.id.btnPopupNegative);
        TextView btnPopupPositive = (TextView) view.findViewById(R.id.btnPopupPositive);
        EditText editTxt = (EditText) view.findViewById(R.id.editTxt);

        txtPopupTitle.setVisibility(View.GONE);
        txtPopupText.setVisibility(View.VISIBLE);
        editTxt.setVisibility(View.GONE);

        txtPopupText.setPadding(0, 30, 0, 0);
        txtPopupText.setText(this.getString(R.string.delete_pack_inquiry));

        btnPopupNegative.setText(getString(R.string.no));
        btnPopupPositive.setText(getString(R.string.yes));

        // The title feature and transparent background are set on the built dialog, before it is
        // shown.
        final AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Bundle bundleId = new Bundle(1);
        bundleId.putString("acc_key", SimCallUtils.getAoiName(accountKey));

        btnPopupNegative.setOnClickListener(new DeletePackCancelClick(this, bundleId, alertDialog));
        btnPopupPositive.setOnClickListener(new DeletePackConfirmClick(this, bundleId, simSerial, accountKey, alertDialog));

        alertDialog.show();

        // The width is applied after show, on the displayed window. It is 90% of the screen width
        // as computed by the screen helper.
        int allowedWidth = 90; //In percentage
        final int width = logger.screen.calculate(allowedWidth, logger.screen.getScreenWidth(this));
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = width;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Shows a dialog for a notification-launched screen. All three extras must be non-blank, the
     * serial must be this SIM's, and the account must be found and active.
     */
    private void handleNotificationExtras(String logPrefix) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return; // No notification intent payload

        String accountKey = bundle.getString("accountKey");
        String simSerial = bundle.getString("simSerial");
        String notiType = bundle.getString("inv_mode");

        if (logger.string.isAnyBlank(accountKey, simSerial, notiType))
            return;

        if (logger.string.notEquals(simSerial, this.simSerial))
            return;

        Json account = findActiveAccount(accountKey);
        if (account == null)
            return; // Account can not be found or is inactive

        switch (notiType) {

            case "noti_fpn":
                double oldBalance = bundle.getDouble("oldBal", -Double.MAX_VALUE);
                double balance = account.optDouble("bestBalance", -Double.MAX_VALUE);
                String title1 = getString(R.string.noti_fpn_title);
                String negMsg = getString(R.string.open_settings);
                String posMsg = getString(R.string.got_it);

                String settingsDiagId = logPrefix + "d_fpn_settings";
                String gotitDiagId = logPrefix + "d_fpn_got_it";
                String desc = "";

                // The old balance only gates the sentence. The text itself shows the account's
                // current bestBalance.
                if (oldBalance != -Double.MAX_VALUE &&
                    balance != -Double.MAX_VALUE) {
                    Pair<String, String> balPair = AccountUtils.getBalance(AccountType.MAIN, balance);
                    desc = getString(R.string.noti_fpn_desc_with_bal, balPair.second + " " + balPair.first) + "\n";
                }

                desc += getString(R.string.noti_fpn_desc_helper);
                Intent notiIntent = buildSettingsIntent("noti_d_fpn");
                showNotificationDialog(title1, desc, posMsg, gotitDiagId, negMsg, settingsDiagId, notiIntent);

                // Removing the key means a later paint fails the blank check, so the dialog is not
                // shown again.
                getIntent().removeExtra("accountKey");
                break;

            case "noti_pack":
                String title = getString(R.string.noti_pack_title);
                String neg = getString(R.string.open_settings);
                String pos = getString(R.string.got_it);

                String settingsDiagId2 = logPrefix + "d_pfn_settings";
                String gotitDiagId2 = logPrefix + "d_pfn_got_it";
                String desc2 = "";
                // Stored expiry is read as a long. The balance line and the expiry line are each
                // added only when their value is present.
                long dateTime = account.optLong("expiry", Long.MIN_VALUE);
                if (dateTime != Long.MIN_VALUE) {
                    String date = logger.date.formatDate(dateTime, "MMM dd yyyy");
                    desc2 = getString(R.string.noti_pack_desc_with_exp, date) + "\n";
                }

                desc2 += getString(R.string.noti_pack_desc_helper);
                Intent notiIntent2 = buildSettingsIntent("noti_d_pfn");
                showNotificationDialog(title, desc2, pos, gotitDiagId2, neg, settingsDiagId2, notiIntent2);

                getIntent().removeExtra("accountKey");
                break;
            // Unknown types show nothing and leave the extras in place.
            default:
        }

    }

    /**
     * billNumber here is the "UNBILLED_DUE" or "OUTSTANDING_BILL" tag from dialBillUssd. The add
     * button passes it on with the action name used for logging.
     */
    private void showBillDialog(String billNumber, boolean unbilledDue) {
        final String actionName = unbilledDue ? "unbill_due" : "bill_amnt";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = View.inflate(this, R.layout.dialog_bill, null);

        String billType = getString(unbilledDue ? R.string.unbilled_due : R.string.outstanding_bill);
        TextView titleTxtView = (TextView) v.findViewById(R.id.title_txt_view);
        titleTxtView.setText(getString(R.string.bill_dialog_title, billType));

        ViewGroup linearContainer = (ViewGroup) v.findViewById(R.id.linearContainer);
        LayoutInflater inflater = LayoutInflater.from(GApp.getContext());
        View billView  = inflater.inflate(R.layout.linear_bill_ussd, linearContainer, false);

        TextView txtView = (TextView) billView.findViewById(R.id.billLabel);
        txtView.setText(getString(R.string.bill_number));
        Button addButton = (Button) billView.findViewById(R.id.add_button);
        addButton.setText(getString(R.string.dial_ussd));
        addButton.setOnClickListener(new UssdAddClick(this, billView, billNumber, actionName, dialog));

        linearContainer.addView(billView);

        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // The window is sized to 90% of the screen width and 80% of its height, only when a window
        // exists.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            int width = logger.screen.calculate(90, logger.screen.getScreenWidth(this));
            int height = logger.screen.calculate(80, logger.screen.getScreenHeight(this));
            window.setLayout(width, height);
        }

        dialog.show();
    }

    /**
     * Delegates to the two-argument form, which sets sim_type again, so the result is the same
     * either way.
     */
    @Override
    public void logAction(String action) {
        Bundle bundle = new Bundle(1);
        bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
        logAction(action, bundle);
    }

    /**
     * A null bundle is replaced. sim_type is always written last, overwriting any value the caller
     * put there.
     */
    @Override
    public void logAction(String action, Bundle bundle) {
        if (bundle == null)
            bundle = new Bundle(1);

        bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
        super.logAction(action, bundle);
    }

    /**
     * Relaunches this screen for the same SIM. FLAG_ACTIVITY_CLEAR_TOP clears activities above it
     * in the task, so a fresh load picks up the newly enabled service.
     */
    @Override
    public void onAccessibilityEnabled() {
        Intent intent = new Intent(TalktimeActivity.this, TalktimeActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putString(SIM_SERIAL, simSerial);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        logger.ui.navigator.invokeActivity(TalktimeActivity.this, intent);
    }
}
