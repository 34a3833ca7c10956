/*
 * Runs a full-screen dialog through a USSD balance pull for one SIM. onMuCreate reads the SIM's
 * postpaid flag, operator and circle, runs three blocking checks, and then either fetches one
 * stored entry by key or searches for matching entries. Manager responses come back through
 * onMuResponse and are matched against the request ids kept in fields. No entries leads to
 * recording, one entry to playback, and several to a selection screen. Pull results arrive as bus
 * events, filtered by SIM serial, and every screen change goes through replaceView, which swaps
 * the only child of ussd_frame.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A ussd pull sequencer that handles the complete pull process i.e requesting for ussd entries - if none found record the entry
 * - when ussd entry has multiple codes let the user pick one - finally do ussd pull and show pull result - or if failed show relevant failure screen
 */

public final class UssdPullFragment extends MuDialogFragment {

    /**
     * Static, so every instance shares the same environment for logging, bus, timers, settings and
     * screen helpers; getMu hands this same object to the base class.
     */
    static final MuEnvironment logger = MuEnvironment.get("UssdPullFragment");

    /**
     * Built in onMuCreate and used only by PlaybackResultLoader; it stays null when onMuCreate
     * returns early.
     */
    private View adView;

    /**
     * Set only when the "account" argument is present; otherwise null, and it is still passed
     * as-is to the result loaders and the balance formatter.
     */
    private Json account;
    private String simSerial;
    /**
     * When true, the dialog stays hidden during playback and reappears only for screens that need
     * the user or for failures that have no toast.
     */
    private boolean silentPull;
    private boolean postpaid;
    private String operator;
    private String circle;
    private String aoiComponent;
    private AccountType accountType;
    private List subtypes;
    /**
     * When true, onMuCreate sends no lookup, and onMuCreateView opens recording mode directly and
     * then clears the flag.
     */
    private boolean recording;
    /**
     * Each id is returned by a manager call and compared with requestId in onMuResponse; any id
     * not yet requested still holds 0.
     */
    private int ussdEntryRequestId, vaadukaEntryRequestId;
    private int playbackRequestId, recordingRequestId;
    /**
     * Overwritten by every debounce call, so only the latest timer is the one cancelled when a
     * playback result arrives.
     */
    private int pullTimerId;
    private View rootView;

    /**
     * Name of the current screen; set by showScreen, showAssureFailure and showCallError, and read
     * by the analytics calls and by the timeout check.
     */
    private String loaderState;

    /**
     * The account JSON is wrapped in ParcelableJson so it can travel in the arguments; onMuCreate
     * later reads accountType and subtypes from the JSON itself.
     */
    public static UssdPullFragment newInstance(String aoiComponent, String simSerial, Json account, boolean recording, boolean silentPull) {

        Bundle bundle = new Bundle();
        bundle.putString("simSerial", simSerial);
        bundle.putBoolean("recording", recording);
        bundle.putBoolean("silentPull", silentPull);
        bundle.putString("aoiComponent", aoiComponent);
        bundle.putParcelable("account", new ParcelableJson(account));

        UssdPullFragment pullFragment = new UssdPullFragment();
        pullFragment.setArguments(bundle);

        return pullFragment;
    }

    /**
     * Only the type's value string is stored, and onMuCreate maps it back with AccountType.getType
     * and starts with an empty subtype list; accountType must be non-null because .value is read
     * here.
     */
    public static UssdPullFragment newInstance(String aoiComponent, String simSerial, AccountType accountType, boolean recording, boolean silentPull) {
        Bundle bundle = new Bundle();
        bundle.putString("simSerial", simSerial);
        bundle.putBoolean("recording", recording);
        bundle.putBoolean("silentPull", silentPull);
        bundle.putString("aoiComponent", aoiComponent);
        bundle.putString("accountType", accountType.value);

        UssdPullFragment pullFragment = new UssdPullFragment();
        pullFragment.setArguments(bundle);

        return pullFragment;
    }

    @Override
    public MuEnvironment getMu() {
        return logger;
    }

    @Override
    public String getAoiScreenName() {
        return "upl";
    }

    @Override
    public int dialogDimension() {
        return 2;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the method returns before any field is set, so simSerial, accountType
        // and the others stay null.
        if(bundle == null) return;

        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);

        simSerial = bundle.getString("simSerial");
        silentPull = bundle.getBoolean("silentPull");
        aoiComponent = bundle.getString("aoiComponent");

        // The SIM record found by serial supplies postpaid (false when absent), operator and
        // circle; the negation of postpaid is what getUssdPullEntries and requestRecording
        // receive.
        Json multiSim = logger.ui.uiState.findVaadukaSimBySerial(simSerial);
        postpaid = multiSim.optBoolean("postpaid", false);
        operator = multiSim.getString("op");
        circle = multiSim.getString("cir");

        String entryKey = null;

        ParcelableJson parcelableJson = bundle.getParcelable("account");
        if(parcelableJson != null) {
            account = parcelableJson.toJson();
            // This is a direct cast, so the account JSON must hold an AccountType object under
            // "accountType", not a string.
            accountType = (AccountType) account.opt("accountType");
            subtypes = account.optNewJsonArray("subtypes");
            // A non-blank pullEntryKey makes the pull fetch that single entry instead of
            // searching.
            entryKey = account.optString("pullEntryKey", null);
        }
        else {
            accountType = AccountType.getType(bundle.getString("accountType"));
            subtypes = new ArrayList();
        }

        // Each of the three guards shows a message, dismisses and returns before the bus
        // subscription, so a blocked pull subscribes to nothing and leaves adView null.
        if(logger.ui.uiSettings.isLastPullPending()) {
            logger.screen.showToast(R.string.has_pending_pull);
            dismiss();
            return;
        }

        if(!logger.android.isAccServiceEnabled()) {
            logger.screen.showToast(R.string.ussd_acc_disabled);
            dismiss();
            return;
        }

        if(logger.android.isAirplaneModeOn()) {
            // The airplane dialog is built from the activity before dismiss runs, so it stays on
            // screen after this fragment closes.
            showAirplaneModeDialog(logger.app.getContext());
            dismiss();
            return;
        }

        PlacementAdLoader adLoader = PlacementAdLoader.create((BaseActivity)getActivity(), "pl_ussd_pull_dialog");
        adView = adLoader.getUssdPullAdView();

        // Subscribing happens before any request is sent, so an early result cannot be missed;
        // onMuDestroy removes the same two event ids.
        logger.eventBus.subscribe(this, "UssdPullResult.EventId", "PlaybackUpdate.EventId");

        recording = bundle.getBoolean("recording");
        // In recording mode onMuCreateView shows the recording screen, so no lookup is sent.
        if(recording) return;

        // The keyed lookup is answered in the vaadukaEntryRequestId branch, which falls back to
        // requestEntries if that entry is unusable.
        if(logger.string.isNotBlank(entryKey))
            vaadukaEntryRequestId = logger.ui.ussdManager.getUssdPullEntry(logger, this, entryKey);
        else
            requestEntries(accountType, subtypes);
    }

    @Override
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        // Touching outside the dialog does not cancel it, and the back key is left to
        // BackKeyListener2.
        Dialog dialog1 = super.onMuCreateDialog(dialog, savedInstanceState);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setOnKeyListener(new BackKeyListener2(this));
        return dialog1;
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ussd_layout, container, false);
        // Runs before any screen exists, using the accountType and subtypes set in onMuCreate.
        updateTitle(false);
        ViewGroup frameLayout = (ViewGroup) rootView.findViewById(R.id.ussd_frame);
        // replaceView reads this transition's disappearing duration, so the frame must keep a
        // LayoutTransition.
        frameLayout.setLayoutTransition(logger.screen.getSlideTransitionRight(getActivity()));

        // An empty list makes showEntries open recording mode. Clearing the flag stops a
        // re-created view from opening it again.
        if(recording) {
            showEntries(new ArrayList());
            recording = false;
        }

        return rootView;
    }

    @Override
    public void onMuStart() {
        super.onMuStart();
        Dialog dialog = getDialog();
        // The dialog is hidden on every start; event handlers and the selection, recording and
        // result screens call show() to bring it back.
        if(silentPull && dialog != null)
            dialog.hide();
    }

    @Override
    public void dismiss() {

        BaseActivity baseActivity = (BaseActivity) getActivity();

        // When the activity is null or finishing, dismiss does nothing, which is why callers still
        // return explicitly after calling it.
        if(baseActivity != null && !baseActivity.isFinishing())
            super.dismiss();
    }

    @Override
    public void onMuDestroy() {
        logger.eventBus.unsubscribe(this, "UssdPullResult.EventId", "PlaybackUpdate.EventId");
        super.onMuDestroy();
    }

    @Override
    protected void onMuResponse(int requestId, ResponseCode responseCode, Json response, boolean isDialog) {

        // Any failure goes to the base handler, always with isDialog true.
        if(!responseCode.equals(ResponseCode._SUCCESS_)) {
            super.onMuResponse(requestId, responseCode, response, true);
            return;
        }

        // Ids are checked in the order entry search, playback, recording, keyed entry, timer, and
        // the first match wins. Entries go to showEntries, where 0 means recording, 1 means
        // playback and more means selection.
        if(requestId == ussdEntryRequestId) {

            logger.log.trace("Received response for Ussd Pull Entry request...{}", response);
            JsonArray entries = response.optJsonArray("Entries", null);
            showEntries(entries);
        }
        else if(requestId == playbackRequestId) {

            logger.log.trace("Received response for Playback request...{}", response);

            // A non-blank callError shows the failure screen. Otherwise the pull is saved as
            // started, and the UssdPullResult handler later marks it finished.
            String callError = response.optString("callError", null);
            if(logger.string.isNotBlank(callError)) {
                showCallError(callError);
            }
            else {
                logger.ui.uiSettings.setPullStarted().save();
                // Restarts the 60000 ms debounce that startPlaybackMode began, so the 60 seconds
                // now count from the accepted request.
                pullTimerId = logger.asyncBus.debounce(logger, this, "pullPending", 60000l);
            }
        }
        else if(requestId == recordingRequestId) {

            logger.log.trace("Received response for Recording request...{}", response);

            String callError = response.optString("callError", null);
            if(logger.string.isNotBlank(callError)) {
                showCallError(callError);
            }
            else {
                // A recording request starts no timer, so a recording pull never times out here.
                logger.ui.uiSettings.setPullStarted().save();
            }
        }
        else if(requestId == vaadukaEntryRequestId) {

            logger.log.trace("Received response for VaadukaAccount Pull Entry request...{}", response);
            Json entry = response.optJson("Entry");
            List entries;

            // The stored entry is used only if it is non-empty and its subtype list names
            // accountType's parserName; otherwise a full search runs.
            if(entry == null || entry.isEmpty() || !hasMatchingSubtype(entry, accountType)) {
                requestEntries(accountType, subtypes);
            }
            else {
                // A one-item list makes showEntries go straight to confirmPlayback.
                entries = new ArrayList();
                entries.add(entry);
                showEntries(entries);
            }
        }
        else if(requestId == pullTimerId) {
            logger.log.trace("Received timer response for Pull pending. {}", loaderState);
            // The timer acts only while the post-playback screen is showing. In silentPull mode
            // startPlaybackMode skips showProgress, so loaderState keeps the value of whatever
            // screen came before.
            if(logger.string.equals(loaderState, "post_play_req")) {
                // Used instead of dismiss because the timer can fire after the fragment's state
                // has been saved.
                dismissAllowingStateLoss();
                logger.screen.showToast(getString(R.string.pull_timeout, Operator.getUiOperatorName(operator)));
            }
        }
    }

    @Override
    protected void onMuEvent(String eventId, Json event) {

        switch (eventId) {

            case "UssdPullResult.EventId":

                logger.log.trace("Received UssdPullResult {}", event);
                // Finished is saved before the serial check, so a result for any SIM clears the
                // pending flag.
                logger.ui.uiSettings.setPullFinished().save();

                String serial = event.optString("serial", null);
                if(logger.string.notEquals(simSerial, serial)) return;

                boolean learning = event.optBoolean("learning", false);
                // Re-shows a dialog that silentPull hid; a silent playback result may still close
                // it right away with a toast.
                getDialog().show();

                // "learning" marks a recording result. Only playback started the timeout, so only
                // playback cancels it.
                if(learning) {
                    loadRecordingResult(event);
                }
                else {
                    loadPlaybackResult(event);
                    logger.asyncBus.cancel(logger, pullTimerId);
                }
                break;

            case "PlaybackUpdate.EventId":

                logger.log.trace("Received PlaybackUpdate {}", event);
                serial = event.optString("serial", null);
                if(logger.string.notEquals(simSerial, serial)) return;

                // Each progress update for this SIM restarts the 60 s timer. For example, updates
                // at 0 s and 50 s make it fire at 110 s unless a result comes first.
                pullTimerId = logger.asyncBus.debounce(logger, this, "pullPending", 60000l);
                break;

            default:
                super.onMuEvent(eventId, event);
        }
    }

    private void requestEntries(AccountType accountType, List subtypes) {
        logger.log.trace("Requesting dir entries...");
        // The response is handled in the ussdEntryRequestId branch of onMuResponse.
        ussdEntryRequestId = logger.ui.ussdManager.getUssdPullEntries(logger, this, !postpaid, operator, circle, accountType.parserName, subtypes);
    }

    private void showEntries(List entries) {
        int count = entries.size();
        if(count == 0) {
            logger.log.trace("Couldn't find any entry. Initializing recording mode...");
            // A null service number tells RecordLoader that no number is known yet.
            showRecordingMode((String) null);
        }
        else if(count == 1) {
            logger.log.trace("Picked entry. Initializing playback confirmation mode... {}", entries.get(0));
            confirmPlayback((Json) entries.get(0));
        }
        else {
            logger.log.trace("Found multiple entries. Initializing playback selection mode...");
            showPlaybackSelection(simSerial, accountType, entries);
        }
    }

    void showRecordingMode(String serviceNumbers) {
        if(silentPull) getDialog().show();
        showScreen(new RecordLoader(this, serviceNumbers));
    }

    void confirmPlayback(Json entry) {
        // Hides only a dialog that is showing, then starts playback with the fields chosen so far.
        if(silentPull && getDialog().isShowing()) getDialog().hide();
        startPlaybackMode(simSerial, accountType, subtypes, entry);
    }

    private void showPlaybackSelection(String simSerial, AccountType accountType, List entries) {
        // Selection needs the user, so a silent dialog becomes visible.
        if(silentPull) getDialog().show();
        showScreen(new ConfirmSubtypeLoader(this, simSerial, entries, accountType, operator));
    }

    /**
     * Skips showScreen, so it sets loaderState itself and switches the title to the sorry text
     * before inflating the failure layout.
     */
    void showAssureFailure() {

        loaderState = "assure_fail";
        updateTitle(true);

        ViewGroup frameLayout = (ViewGroup) rootView.findViewById(R.id.ussd_frame);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View failureView = inflater.inflate(R.layout.ussd_pull_failure, frameLayout, false);

        // DATA gets the data text; every other type gets the voice text.
        String failureText = accountType == AccountType.DATA ? getString(R.string.assure_fail_data) : getString(R.string.assure_fail_voice);
        ((TextView) failureView.findViewById(R.id.failure_text_title)).setText(failureText);
        ((TextView) failureView.findViewById(R.id.failure_text_info)).setText(getString(R.string.assure_fail_info));
        ((Button) failureView.findViewById(R.id.failure_close_btn)).setOnClickListener(new CloseButtonListener(this));
        replaceView(failureView);
    }

    private void updateSelection(String serial, AccountType accountType, List subtypes) {
        // The title is rebuilt with buildTitle only when the key for the incoming subtypes differs
        // from the current one; after that the fields are replaced.
        if(logger.string.notEquals(AccountUtils.getKey(accountType, this.subtypes), AccountUtils.getKey(accountType, subtypes)))
            ((TextView) rootView.findViewById(R.id.title_ussd_pull)).setText(buildTitle());
        simSerial = serial;
        this.accountType = accountType;
        this.subtypes = subtypes;
    }

    private void showProgress() {
        showScreen(new PostPlaybackReqLoader());
    }

    /**
     * Subtype items may be plain strings, matched by equality with parserName, or objects, matched
     * by having parserName as a key. With parserName p, the list ["x", {p: …}] matches through its
     * second item.
     */
    private boolean hasMatchingSubtype(Json entry, AccountType accountType) {

        JsonArray jsonArray = entry.optNewJsonArray("subtype");

        for(Object jsonObj: jsonArray) {

            if(jsonObj instanceof String) {
                if(logger.string.equals((String) jsonObj, accountType.parserName))
                    return true;
            }
            else {
                Json subtypeJson = (Json) jsonObj;

                if(subtypeJson.has(accountType.parserName))
                    return true;
            }
        }

        return false;
    }

    public void loadPostRecordingRequest(String ussdNumber) {
        // requestRecording passes the pending-message text here, not a USSD code.
        showScreen(new PostRecordReqLoader(this, simSerial, ussdNumber));
    }

    /**
     * The number must match PhoneContact.USSD_NUMBER. Otherwise the error is reported as a code
     * bug and the dialog closes with no request sent.
     */
    void startPlaybackMode(String simSerial, AccountType accountType, List oldSubtypes, Json directoryEntry) {

        logger.log.trace("Came to start playback mode...");

        String ussdNumber = directoryEntry.optString("number", null);

        if(ussdNumber == null || !PhoneContact.USSD_NUMBER.matcher(ussdNumber).matches()) {
            logger.codeBug(new IllegalArgumentException("Invalid ussd code.. " + ussdNumber));
            dismiss();
            return;
        }

        // A silent pull stays hidden; otherwise the progress screen appears before the request
        // goes out.
        if(silentPull)
            getDialog().hide();
        else
            showProgress();

        logger.log.trace("Requesting playback...");
        playbackRequestId = logger.ui.ussdManager.requestPlayback(logger, this, simSerial, accountType.parserName, oldSubtypes, directoryEntry);
        // The timeout starts before any response, and a successful response or a progress event
        // restarts it.
        pullTimerId = logger.asyncBus.debounce(logger, this, "pullPending", 60000l);
    }

    void requestRecording(String simSerial, AccountType accountType, String ussdNumber) {

        // An empty or malformed code shows a toast and closes instead of recording.
        if(ussdNumber == null || !PhoneContact.USSD_NUMBER.matcher(ussdNumber).matches()) {
            logger.screen.showToast(R.string.local_rec_ussd_code_empty);
            dismiss();
            return;
        }

        // The pending screen is shown before the request is sent, so the user sees progress while
        // waiting.
        loadPostRecordingRequest(getString(R.string.recording_request_pend_msg));
        logger.log.trace("Requesting recording...");
        recordingRequestId = logger.ui.ussdManager.requestRecording(logger, this, simSerial, !postpaid, operator, circle, accountType.parserName, ussdNumber);
    }

    private void showCallError(String errorCode) {

        loaderState = "call_err";
        // CALL_NOT_ALLOWED gets the call-and-retry text; any other code gets the generic dial
        // failure text.
        String errorMsg = logger.string.equals(errorCode, "CALL_NOT_ALLOWED") ? getString(R.string.err_call_and_retry) : getString(R.string.err_dial_entry_ussd);

        ViewGroup frameLayout = (ViewGroup) rootView.findViewById(R.id.ussd_frame);
        LayoutInflater inflater = LayoutInflater.from(logger.app.getContext());
        View failureView = inflater.inflate(R.layout.ussd_pull_failure, frameLayout, false);

        ((TextView) failureView.findViewById(R.id.failure_text_title)).setText(errorMsg);
        ((Button) failureView.findViewById(R.id.failure_close_btn)).setOnClickListener(new ErrorCloseListener(this));
        // Like showAssureFailure, this skips showScreen and sets loaderState itself.
        replaceView(failureView);
    }

    void showPlaybackPrompt(String serviceNumbers) {
        // Passes the current fields, so only the title check inside updateSelection has any effect
        // here.
        updateSelection(simSerial, accountType, subtypes);
        String accountText = AccountUtils.getTitle(accountType, subtypes);
        showScreen(new ConfirmRecordingLoader(this, simSerial, serviceNumbers, accountType, accountText));
    }

    /**
     * Reads everything from the last screen of the result.
     */
    public void loadPlaybackResult(Json playbackResult) {
        boolean success = playbackResult.optBoolean("success", false);
        String failureType = playbackResult.optString("failType", null);
        String failureCode = playbackResult.optString("failCode", null);
        JsonArray screens = playbackResult.optNewJsonArray("screens");
        String ussdCode = playbackResult.optString("ussdCode", null);
        String entryKey = playbackResult.optString("entryKey", null);
        String screenType = "";
        int size;

        // When failCode is present but failType is blank, the code is used as the type and the gap
        // is reported as a data bug.
        if(logger.string.isBlank(failureType) && logger.string.isNotBlank(failureCode)) {
            logger.dataBug("PULL_FAILURE_TYPE", "got failure type null for failure code:{}", failureCode);
            failureType = failureCode;
        }

        List accounts = new JsonArray();
        if((size = screens.size()) > 0) {
            // Only the last screen is parsed; with 3 screens that is index 2.
            Json screen = (Json) screens.get(size-1);
            Json parseResults = screen.optNewJson("parseResults");
            screenType = screen.optString("type", null);
            accounts = parseResults.optNewJsonArray("accounts");
        }

        logger.log.debug("Playback result {} {} {} {} {} {} {}", success, failureCode, failureType, accounts, screens, ussdCode, entryKey);

        // The analytics code is taken before filtering, so a success with no matching accounts is
        // still logged as "success".
        String types = success ? "success" : failureType;

        Bundle bundle = new Bundle();
        bundle.putString("code", types);
        logScreenShow("result_play", bundle);

        accounts = filterAccounts(accountType, (JsonArray) accounts);
        logger.log.debug("After sanitization for {}: {}", accountType, logger.collection.toString(accounts));

        // The success flag stays true; only failureType changes, and the silent and result screens
        // read it.
        if(success && accounts.isEmpty())
            failureType = "packNotSubscribed";

        // A silent success shows a toast and closes. A silent failure of one of the listed types
        // shows the timeout toast and closes; any other silent failure shows the result screen
        // with success false.
        if(silentPull) {

            if(success) {

                if(logger.string.isNotBlank(failureType) && logger.string.equals(failureType, "packNotSubscribed"))
                    logger.screen.showToast(R.string.err_pack_not_subscribed);
                else
                    logger.screen.showToast(UssdBalanceFormatter.buildBalanceMessage(accountType, account, accounts));
                dismissAllowingStateLoss();
            }
            else {
                // A null type is mapped to "" because a switch on a null String throws
                // NullPointerException.
                switch (failureType == null ? "" : failureType) {
                    case "timeout":
                    case "invalidCode":
                    case "invalidUssd":
                    case "ussdRetry":
                    case "dialingFailed":
                        logger.screen.showToast(getString(R.string.pull_timeout, Operator.getUiOperatorName(operator)));
                        dismiss();
                        break;

                    default:
                        showPlaybackResult(accounts, screens, ussdCode, false, screenType, failureType);
                        break;
                }
            }
        }
        else
            showPlaybackResult(accounts, screens, ussdCode, success, screenType, failureType);
    }

    private void showPlaybackResult(List accounts, JsonArray contextArgs, String ussdCode, boolean success, String screenType, String failureType) {
        // The dialog is re-shown because a silent pull may have hidden it.
        getDialog().show();
        showScreen(new PlaybackResultLoader(this, simSerial, accountType, subtypes, contextArgs, ussdCode, account, operator, success, screenType, failureType, accounts, adView));
    }

    /**
     * Works like loadPlaybackResult, but without the failType fallback or silent handling; it
     * always ends on RecordingResultLoader.
     */
    public void loadRecordingResult(Json recordResult) {
        boolean success = recordResult.optBoolean("success", false);
        String failureCode = recordResult.optString("failCode", null);
        JsonArray screens = recordResult.optNewJsonArray("screens");
        String ussdCode = recordResult.optString("ussdCode", null);
        String entryKey = recordResult.optString("entryKey", null);

        List accounts = new JsonArray();
        int size;
        if((size = screens.size()) > 0) {
            Json screen = (Json) screens.get(size-1);
            Json parseResults = screen.optNewJson("parseResults");
            accounts = parseResults.optNewJsonArray("accounts");
        }

        logger.log.debug("Recording result {} {} {} {} {} {}", success, failureCode, accounts, screens, ussdCode, entryKey);

        String code = success ? "success" : failureCode;

        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        logScreenShow("result_rec", bundle);

        accounts = filterAccounts(accountType, (JsonArray) accounts);

        // As with playback, success with no matching accounts is shown as packNotSubscribed.
        if(success && accounts.isEmpty()) failureCode = "packNotSubscribed";
        showScreen(new RecordingResultLoader(this, accountType, subtypes, screens, ussdCode, account, operator, success, failureCode, accounts));
    }

    /**
     * Keeps accounts whose "type" maps to accountType and whose expiry is absent or not earlier
     * than logger.date.getTime(). For example, expiry equal to now is kept, and now minus 1 is
     * dropped.
     */
    private List filterAccounts(AccountType accountType, JsonArray accounts) {

        List result = new ArrayList();

        for(Json account: (Iterable<Json>) accounts) {

            AccountType foundType = AccountType.getTypeParserName(account.getString("type"));
            Long expiry;
            if((expiry = account.optLong("expiry", null)) == null || expiry >= logger.date.getTime()) {

                if(foundType == accountType)
                    result.add(account);
            }
        }

        return result;
    }

    private void showScreen(ScreenState screenState) {
        // loaderState is set first, so replaceView logs the new screen's name; the loader builds
        // its view into the frame and the ad placeholder.
        loaderState = screenState.getStateName();
        ViewGroup frameLayout = (ViewGroup) rootView.findViewById(R.id.ussd_frame);
        ViewGroup linearLayout = (ViewGroup) rootView.findViewById(R.id.ad_placeholder);
        View state = screenState.createView(frameLayout, linearLayout);
        replaceView(state);
    }

    /**
     * Removes children from last to first, then adds the new view through AddViewRunnable2 after
     * the disappearing duration, so the exit animation finishes first. An empty frame gets the
     * view at once.
     */
    private void replaceView(View newView) {

        logScreen(loaderState);

        ViewGroup frameLayout = (ViewGroup) rootView.findViewById(R.id.ussd_frame);
        int childCount = frameLayout.getChildCount();
        if(childCount > 0) {

            for(int i=childCount-1; i>=0; i--)
                frameLayout.removeViewAt(i);

            long duration = frameLayout.getLayoutTransition().getDuration(LayoutTransition.DISAPPEARING);
            frameLayout.postOnAnimationDelayed(new AddViewRunnable2(this, frameLayout, newView), duration);
        }
        else {
            frameLayout.addView(newView);
        }
    }

    private void updateTitle(boolean assurFailure) {

        // The failure title replaces the account title, which is built from accountType and
        // subtypes.
        String title = assurFailure ? getString(R.string.assure_sorry) :
                getString(R.string.title_ussd_pull, AccountUtils.getTitle(accountType, subtypes));

        ((TextView) rootView.findViewById(R.id.title_ussd_pull)).setText(title);
    }

    private String buildTitle() {
        // Unlike updateTitle, this puts the operator's display name before the check-balance text.
        String subtypesText = AccountUtils.getTitle(accountType, subtypes);
        return (Operator.getUiOperatorName(operator) + " " + getResources().getString(R.string.check_blnc_sms, subtypesText));
    }

    /**
     * Only the description and the cancel button stay visible; cancel is handled by
     * DialogCancelListener.
     */
    private void showAirplaneModeDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customView = LayoutInflater.from(context).inflate(R.layout.custom_alert_layout, null);
        builder.setView(customView);

        TextView alertTitle = (TextView) customView.findViewById(R.id.custom_alert_title);
        TextView alertDescription = (TextView) customView.findViewById(R.id.msg_alert_dialog);
        TextView alertCancelBtn = (TextView) customView.findViewById(R.id.btn_cancel_alert_dialog);
        TextView alertOkBtn = (TextView) customView.findViewById(R.id.btn_ok_alert_dialog);
        EditText alertEditText = (EditText) customView.findViewById(R.id.alert_edit_text);

        alertTitle.setVisibility(View.GONE);
        alertDescription.setVisibility(View.VISIBLE);
        alertEditText.setVisibility(View.GONE);
        alertOkBtn.setVisibility(View.GONE);

        alertDescription.setPadding(0, 30, 0, 0);
        alertDescription.setText(getString(R.string.airplane_mode_dialog_title));

        alertCancelBtn.setText(getString(R.string.cancel));
        alertCancelBtn.setTextColor(logger.screen.getColor(R.color.powder_blue));
        alertCancelBtn.setBackground(logger.screen.getDrawable(R.drawable.cancel_btn_background));

        final AlertDialog dialog = builder.create();
        // The window feature is requested before show(), because Android rejects feature requests
        // after the content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertCancelBtn.setOnClickListener(new DialogCancelListener(this, dialog));
        dialog.show();

        // The width comes from logger.screen.calculate(90, screen width) and is applied to the
        // window after it is shown.
        int dialogWidth = logger.screen.calculate(90, logger.screen.getScreenWidth(getActivity()));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = dialogWidth;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void logAction(String actionName) {
        logAction(actionName, null);
    }

    /**
     * Adds operator, circle, the current loaderState, component and subtype to every action,
     * creating the bundle when null; accountType must be set.
     */
    @Override
    public void logAction(String actionName, Bundle params) {

        if(params == null)
            params = new Bundle();

        params.putString("op", operator);
        params.putString("cr", circle);
        params.putString("curr_loader", loaderState);
        params.putString("aoi_component", aoiComponent);
        params.putString("subtype", SimCallUtils.getAoiName(accountType.value));

        super.logAction(actionName, params);
    }

    /**
     * Adds the same context plus prepaid or postpaid to the bundle; the activity must be a
     * BaseActivity.
     */
    private void logScreenShow(String screen, Bundle params) {

        if(params == null)
            params = new Bundle();

        params.putString("aoi_component", aoiComponent);
        params.putString("subtype", SimCallUtils.getAoiName(accountType.value));
        params.putString("op", operator);
        params.putString("cr", circle);
        params.putString("sim_type", postpaid ? "postpaid" : "prepaid");
        ((BaseActivity) getActivity()).logFragmentShow(screen, params);
    }

    private void logScreen(String screen) {
        // replaceView calls this with loaderState on every screen change.
        logScreenShow(screen, null);
    }
}
