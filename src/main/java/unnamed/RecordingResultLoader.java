/*
 * Shows the outcome of a recording run as one dialog screen state. createView inflates the result
 * layout and picks one bind method: pack users get the success screen unless failureType is
 * "packNotSubscribed", while other users are routed by failureType. Each bind method sets the
 * message and makes one or two buttons visible, with listeners that hold this state. Every one
 * except the no-navigation case passes session, choices and callId to
 * UssdBalanceFormatter.populateNavDialog to fill the info area.
 */
package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final class RecordingResultLoader extends ScreenState {

    static final MuEnvironment LOG = MuEnvironment.get("RecordingResultLoader");

    private AccountType session;
    /**
     * Used only to build the account title for the canceled, back-pressed and recorder-off
     * messages.
     */
    private List items;
    /**
     * Besides going to populateNavDialog, the number of choices decides how a timeout is shown.
     */
    private JsonArray choices;
    private Json params;
    private String operatorName;
    private boolean packUser;
    private String failureType;
    /**
     * Balance details; bindSuccess receives this list and uses its size to pick the title text
     * size.
     */
    private List details;
    String callId;
    UssdPullFragment fragment;

    RecordingResultLoader(UssdPullFragment fragment, AccountType session, List items, JsonArray choices, String callId,
                          Json params, String operatorName, boolean packUser, String failureType, List details) {
        this.fragment = fragment;
        this.session = session;
        this.items = items;
        this.choices = choices;
        this.callId = callId;
        this.params = params;
        // The operator name is converted once here, and every message format below receives that
        // converted form.
        this.operatorName = Operator.getUiOperatorName(operatorName);
        this.packUser = packUser;
        this.failureType = failureType;
        this.details = details;
    }

    @Override
    String getStateName() {
        return "rec_res";
    }

    @Override
    public View createView(ViewGroup muroot, ViewGroup dataroot) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View v = inflater.inflate(R.layout.muukha_ussd_dialog_recording_result, muroot, false);

        TextView msg = v.findViewById(R.id.muukha_ussd_message);
        TextView submsg = v.findViewById(R.id.muukha_ussd_sub_message);
        Button okButton = v.findViewById(R.id.muukha_ussd_ok_button);
        Button dummyButton = v.findViewById(R.id.muukha_ussd_dummy_button);
        ViewGroup ussdInfoParent = v.findViewById(R.id.muukha_ussd_ussd_info_parent);
        final View freeFocusView = v.findViewById(R.id.muukha_ussd_free_focus);

        // For pack users failureType matters only when it is "packNotSubscribed"; any other value,
        // including ones that name failures below, shows the success screen.
        if (packUser) {
            if (LOG.string.equals(failureType, "packNotSubscribed")) {
                bindNotSubscribed(msg, ussdInfoParent, dummyButton);
            } else {
                bindSuccess(msg, submsg, ussdInfoParent, dummyButton, freeFocusView, details);
            }
        } else {
            // A switch on a String throws NullPointerException when failureType is null, so
            // non-pack callers must pass a value.
            switch (failureType) {
                case "userCharged":
                    bindUserCharged(msg, ussdInfoParent, okButton, dummyButton);
                    break;

                case "packNotSubscribed":
                    bindNotSubscribed(msg, ussdInfoParent, dummyButton);
                    break;

                case "backPressed":
                    bindBackPressed(msg, ussdInfoParent, okButton, dummyButton);
                    break;

                case "noNavSupport":
                    bindNoNavSupport(msg, okButton, dummyButton);
                    break;

                case "recordingCanceled":
                    bindRecordingCanceled(msg, ussdInfoParent, dummyButton);
                    break;

                case "airplaneMode":
                    bindAirplaneMode(msg, ussdInfoParent, dummyButton);
                    break;

                case "recorderOff":
                    bindRecorderOff(msg, ussdInfoParent, dummyButton);
                    break;

                // These four values share the parse-failure screen, which offers record and
                // cancel.
                case "parseFail":
                case "couldNotParse":
                case "exit":
                case "menu":
                    bindParseFailure(msg, ussdInfoParent, okButton, dummyButton);
                    break;

                case "invalidInput":
                    bindInvalidInput(msg, ussdInfoParent, okButton, dummyButton);
                    break;

                // Code and dialing problems all end on the single try-again button.
                case "invalidCode":
                case "invalidUssd":
                case "ussdRetry":
                case "dialingFailed":
                    bindDialingFailed(msg, ussdInfoParent, dummyButton);
                    break;

                case "timeout":
                    // A timeout after some choices were read counts as a parse failure, so with 2
                    // choices the user gets record and cancel; with 0 choices it is treated as
                    // dialing that never got through.
                    if (choices.size() > 0)
                        bindParseFailure(msg, ussdInfoParent, okButton, dummyButton);
                    else
                        bindDialingFailed(msg, ussdInfoParent, dummyButton);
                    break;

                // Unknown values still get the parse-failure screen, and are also reported through
                // dataBug under PULL_FAILURE_TYPE with the value filled into the message.
                default:
                    bindParseFailure(msg, ussdInfoParent, okButton, dummyButton);
                    LOG.dataBug("PULL_FAILURE_TYPE", "Unexpected exit in Recording of failureType:{}", failureType);
            }
        }

        return v;
    }

    /**
     * The title comes from summarizeBalances and the sub-message from buildBalanceMessage, both
     * computed over the same details.
     */
    private void bindSuccess(TextView msg, TextView submsg, ViewGroup ussdInfoParent, TextView dummyButton, final View freeFocusView, List details) {
        String btnText = LOG.screen.getString(R.string.ok);
        String resultMsg = UssdBalanceFormatter.buildBalanceMessage(session, params, details);
        String title = UssdBalanceFormatter.summarizeBalances(session, details);
        msg.setText(title);
        // Several details get smaller text at the layout's gravity: with 3 details the size is 25,
        // while 1 or 0 details show one centered value at 35.
        if(details.size() > 1 ) {
            msg.setTextSize(25);
        }else {
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(35);
        }
        // Only the success path makes the sub-message visible; every other screen leaves it as the
        // layout sets it.
        submsg.setVisibility(View.VISIBLE);
        submsg.setText(resultMsg);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(btnText);
        dummyButton.setOnClickListener(new ResultOkClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
        freeFocusView.requestFocus();
    }

    private void bindRecordingCanceled(TextView msg, ViewGroup ussdInfoParent, TextView dummyButton) {
        // The message format takes two arguments, operatorName first and the account title second,
        // so the Context getString overload with format arguments is used instead of LOG.screen.
        String title = AccountUtils.getTitle(session, items);
        String btnText = LOG.app.getContext().getString(R.string.ok);
        String pattern = LOG.app.getContext().getString(R.string.ussd_rec_canceled_message, operatorName, title);

        msg.setText(pattern);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(btnText);
        dummyButton.setOnClickListener(new OkClickListener2(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    /**
     * The only bind method that never touches ussdInfoParent, so the info area stays as inflated;
     * OK carries the record label and cancel goes on the dummy button.
     */
    private void bindNoNavSupport(TextView msg, TextView okButton, TextView dummyButton) {
        msg.setText(LOG.screen.getString(R.string.ussd_no_nav_request_rec));
        okButton.setVisibility(View.VISIBLE);
        dummyButton.setVisibility(View.VISIBLE);

        okButton.setText(LOG.screen.getString(R.string.ussd_rec_ok_text));
        dummyButton.setText(LOG.screen.getString(R.string.cancel));

        dummyButton.setOnClickListener(new CancelClickListener3(this));
        okButton.setOnClickListener(new RecordClickListener3(this));
    }

    private void bindDialingFailed(TextView msg, ViewGroup ussdInfoParent, TextView dummyButton) {
        String btnText = LOG.screen.getString(R.string.ussd_inform_try_again_label);
        // Formatted with operatorName only; the single button offers try again and goes to
        // TryLaterClickListener.
        String pattern = LOG.app.getContext().getString(R.string.ussd_inform_no_dialing, operatorName);

        msg.setText(pattern);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(btnText);

        dummyButton.setOnClickListener(new TryLaterClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    private void bindBackPressed(TextView msg, ViewGroup ussdInfoParent, TextView okButton, TextView dummyButton) {
        // Uses the same two-argument format as the canceled case; OK gets the record label and
        // goes to RecordClickListener4.
        String title = AccountUtils.getTitle(session, items);
        String pattern = LOG.app.getContext().getString(R.string.ussd_inform_backpress, operatorName, title);
        msg.setText(pattern);

        okButton.setVisibility(View.VISIBLE);
        dummyButton.setVisibility(View.VISIBLE);

        okButton.setText(LOG.app.getContext().getString(R.string.ussd_rec_ok_text));
        dummyButton.setText(LOG.app.getContext().getString(R.string.cancel));

        dummyButton.setOnClickListener(new CancelClickListener4(this));
        okButton.setOnClickListener(new RecordClickListener4(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    /**
     * Reached both by pack users and by non-pack users with "packNotSubscribed"; it reads neither
     * packUser nor details, so both paths show the same screen.
     */
    private void bindNotSubscribed(TextView msg, ViewGroup ussdInfoParent, TextView dummyButton) {
        String text = LOG.screen.getString(R.string.ussd_inform_pack_not_subscribed);
        String okText = LOG.screen.getString(R.string.ok);
        msg.setText(text);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(okText);
        dummyButton.setOnClickListener(new OkClickListener3(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    /**
     * The OK button becomes a report action with the report-bug label, and cancel sits on the
     * dummy button.
     */
    private void bindUserCharged(TextView msg, ViewGroup ussdInfoParent, TextView okButton, TextView dummyButton) {
        String text = LOG.screen.getString(R.string.ussd_inform_charged_waiting_optional);
        String okText = LOG.screen.getString(R.string.ussd_report_bug);
        String cancelText = LOG.screen.getString(R.string.cancel);
        msg.setText(text);
        okButton.setVisibility(View.VISIBLE);
        dummyButton.setVisibility(View.VISIBLE);
        okButton.setText(okText);
        dummyButton.setText(cancelText);
        dummyButton.setOnClickListener(new CancelClickListener5(this));
        okButton.setOnClickListener(new ResultReportClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    private void bindAirplaneMode(TextView msg, ViewGroup ussdInfoParent, TextView dummyButton) {
        String text = LOG.screen.getString(R.string.ussd_inform_forced_exit);
        String okText = LOG.screen.getString(R.string.ok);
        msg.setText(text);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(okText);
        dummyButton.setOnClickListener(new OkClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }


    private void bindRecorderOff(TextView msg, ViewGroup ussdInfoParent, TextView dummyButton) {
        String title = AccountUtils.getTitle(session, items);
        String pattern = LOG.app.getContext().getString(R.string.ussd_inform_recorder_off, operatorName, title);
        String okText = LOG.screen.getString(R.string.ok);

        msg.setText(pattern);
        dummyButton.setVisibility(View.VISIBLE);
        dummyButton.setText(okText);
        // OK here goes to AccessibilitySettingsClickListener, not to a dismiss listener like the
        // other one-button screens.
        dummyButton.setOnClickListener(new AccessibilitySettingsClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    /**
     * Button texts are not set here, so both buttons keep their layout labels; this screen serves
     * the parse-failure values, timeouts with choices and unknown values.
     */
    private void bindParseFailure(TextView msg, ViewGroup ussdInfoParent, TextView okButton, TextView dummyButton) {
        msg.setText(LOG.screen.getString(R.string.ussd_inform_record_failed));

        okButton.setVisibility(View.VISIBLE);
        dummyButton.setVisibility(View.VISIBLE);

        dummyButton.setOnClickListener(new CancelClickListener2(this));
        okButton.setOnClickListener(new RecordClickListener(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }

    /**
     * Unlike bindParseFailure, this sets both labels itself; retry goes to RecordClickListener2
     * and cancel to CancelClickListener22.
     */
    private void bindInvalidInput(TextView msg, ViewGroup ussdInfoParent, TextView okButton, TextView dummyButton) {
        String text = LOG.screen.getString(R.string.ussd_inform_invalid_input);
        String dummyBtnText = LOG.screen.getString(R.string.cancel);
        String okBtnText = LOG.screen.getString(R.string.ussd_inform_retry_text);

        msg.setText(text);
        okButton.setText(okBtnText);
        dummyButton.setText(dummyBtnText);

        okButton.setVisibility(View.VISIBLE);
        dummyButton.setVisibility(View.VISIBLE);

        dummyButton.setOnClickListener(new CancelClickListener22(this));
        okButton.setOnClickListener(new RecordClickListener2(this));
        UssdBalanceFormatter.populateNavDialog(ussdInfoParent, session, choices, callId);
    }
}
