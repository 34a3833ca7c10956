/*
 * Builds the result screen for a finished pull: a header with the operator name, pull code and
 * last response text, then a title, optional result text and one or two buttons chosen by the
 * outcome. On success it binds either a not-subscribed view or a balance view, hides the function
 * container, attaches extraView and records a success in the UI settings. On failure it dispatches
 * on failureType to one binder and records a failure. Each binder reveals only the buttons it uses
 * and hands this loader to their click listeners, so the non-private fields are what those
 * listeners are built with.
 */
package unnamed;

import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final class PlaybackResultLoader extends ScreenState {

    final static MuEnvironment log = MuEnvironment.get(PlaybackResultLoader.class.getSimpleName());

    String pullCode;
    private boolean pullSucceeded;
    private String pullStatus;
    private String failureType;

    UssdPullFragment host;
    private JsonArray entries;
    private Json details;
    AccountType type;
    private String operatorName;

    List plans;
    private List planDetails;
    String number;

    private View extraView;


    /**
     * Stores the arguments as given except the operator name, which is mapped through
     * Operator.getUiOperatorName for display.
     */
    PlaybackResultLoader(UssdPullFragment host, String number, AccountType type, List plans, JsonArray entries,
                         String pullCode, Json details, String operatorName, boolean pullSucceeded,
                         String pullStatus, String failureType, List planDetails, View extraView) {

        log.log.trace("Came to PlaybackResultLoader {} {} {}", pullSucceeded, pullStatus, failureType);

        this.host = host;
        this.number = number;
        this.type = type;
        this.plans = plans;
        this.entries = entries;
        this.pullCode = pullCode;
        this.details = details;
        this.operatorName = Operator.getUiOperatorName(operatorName);
        this.pullSucceeded = pullSucceeded;
        this.pullStatus = pullStatus;
        this.failureType = failureType;
        this.planDetails = planDetails;
        this.extraView = extraView;
    }

    @Override
    public View createView(ViewGroup parent, ViewGroup functioncontainer) {

        View customView = LayoutInflater.from(host.getActivity()).inflate(R.layout.mu_ui_ussd_result_layout, parent, false);

        TextView titleView = (TextView) customView.findViewById(R.id.result_title);
        TextView resultView = (TextView) customView.findViewById(R.id.result_text);
        Button primaryButton = (Button) customView.findViewById(R.id.result_primary_button);
        Button secondaryButton = (Button) customView.findViewById(R.id.result_secondary_button);

        bindHeader((ViewGroup)customView);

        // Read before onFirstPullSuccess or onFirstPullFail runs at the end, so it holds the
        // setting as it was before this result.
        boolean firstFail = log.ui.uiSettings.isFirstPullFail();

        if (pullSucceeded) {

            // The not-subscribed case is tested against both pullStatus and failureType, so a
            // successful pull can still end on the recharge screen.
            if (log.string.equalsAny("packNotSubscribed", pullStatus, failureType)) {
                bindNotSubscribed(titleView, primaryButton, secondaryButton);
            } else {
                bindSuccess(titleView, resultView, secondaryButton, planDetails, firstFail);
            }
            functioncontainer.setVisibility(View.GONE);

            if (extraView != null) {

                ViewGroup balanceContainer = (ViewGroup)customView
                                    .findViewById(R.id.ussd_balance_container);
                // A View can have only one parent and addView throws if it already has one, so
                // extraView is attached only while it is detached.
                if (extraView.getParent() == null)
                    balanceContainer.addView(extraView);
            }
            log.ui.uiSettings.onFirstPullSuccess();
            return customView;
        }

        // A null failureType becomes "" because switching on a null String throws
        // NullPointerException; "" then falls to the default branch.
        switch(failureType == null ? "" : failureType) {

            case "ussdRetry":
            case "invalidCode":
            case "invalidUssd": bindInvalidCode(titleView, resultView, secondaryButton, primaryButton, firstFail);break;

            case "dialingFailed": bindDialingFailed(titleView, secondaryButton);break;

            case "userCharged": bindUserCharged(titleView, primaryButton, secondaryButton);break;

            case "menu":
            case "exit":
            case "parseFail":
            case "codeChanged":
            case "couldNotParse": bindParseFailure(titleView, resultView, primaryButton, secondaryButton, firstFail);break;

            case "timeout": bindTimeout(titleView, secondaryButton, firstFail);break;

            case "noNavSupport": bindNoNavSupport(titleView, primaryButton, secondaryButton);break;

            // Unknown types get the parse-failure screen and are reported through dataBug with
            // their raw value.
            default: {

                bindParseFailure(titleView, resultView, primaryButton, secondaryButton, firstFail);
                log.dataBug("PULL_FAILURE_TYPE", "Unexpected exit with type:{}", failureType);
            }
        }
        log.ui.uiSettings.onFirstPullFail();
        return customView;
    }

    /**
     * The message is the "text" of the last entry, so entries.get(2) when there are three, or null
     * if that key is missing. An empty array shows the no-text string instead, and entries must
     * not be null.
     */
    private void bindHeader(ViewGroup status) {

        Resources r = log.app.getContext().getResources();

        String result = r.getString(R.string.ussd_pull_operator_result, operatorName, pullCode);
        String message;

        int count = entries.size();
        if (count > 0) {

            Json lastEntry = (Json)entries.get(count - 1);
            message = lastEntry.optString("text", null);

        } else {
            message = r.getString(R.string.pull_screen_no_text);
        }

        TextView codeView = (TextView) status.findViewById(R.id.operator_code);
        TextView messageView = (TextView) status.findViewById(R.id.status_message);

        codeView.setText(result);
        messageView.setText(message);
        // Scrolling movement lets a long response scroll inside the status view.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Uses the planDetails parameter, which createView fills from the field of the same name and
     * which must not be null. More than one plan gives a title size of 25, and zero or one plans
     * give 35. When firstFail is false the result text is the full balance message; when true it
     * is a fixed explanation chosen by whether the type is DATA.
     */
    private void bindSuccess(TextView titleView, TextView resultView, TextView secondaryButton,
                             List planDetails, boolean firstFail) {

        String okLabel = log.screen.getString(R.string.ussd_ok_label);

        if(planDetails.size() > 1)
            titleView.setTextSize(25);
        else
            titleView.setTextSize(35);

        titleView.setText(UssdBalanceFormatter.summarizeBalances(type, planDetails));
        String result =  !firstFail ? UssdBalanceFormatter.buildBalanceMessage(type, details, planDetails) :

                    ( (type == AccountType.DATA) ? log.screen.getString(R.string.ussd_data_explanation)
                                                : log.screen.getString(R.string.ussd_balance_explanation));

        resultView.setVisibility(View.VISIBLE);
        resultView.setText(result);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(okLabel);

        secondaryButton.setOnClickListener(new PlaybackDoneClick(this));
    }

    /**
     * Recharge goes on the primary button and close on the secondary, each with its own listener.
     */
    private void bindNotSubscribed(TextView titleView, TextView primaryLabel, TextView secondaryLabel) {

        Resources r = log.app.getContext().getResources();

        String title = r.getString(R.string.ussd_not_subscribed_title);
        String closeLabel = r.getString(R.string.ussd_close_label);
        String rechargeLabel = r.getString(R.string.ussd_recharge_label);

        titleView.setText(title);

        primaryLabel.setVisibility(View.VISIBLE);
        secondaryLabel.setVisibility(View.VISIBLE);
        primaryLabel.setText(rechargeLabel);
        secondaryLabel.setText(closeLabel);

        // assuming recharge first
        secondaryLabel.setOnClickListener(new PlaybackCancelClick(this));
        primaryLabel.setOnClickListener(new PlaybackRechargeClick(this));
    }


    /**
     * Try again goes on the primary button with a reporting dismiss listener, and close on the
     * secondary with a plain dismiss listener.
     */
    private void bindUserCharged(TextView titleView, TextView primaryLabel, TextView secondaryLabel) {

        String title = log.screen.getString(R.string.ussd_user_charged_title);
        String tryAgainMessage = log.screen.getString(R.string.ussd_try_again_label);

        String closeLabel = log.screen.getString(R.string.ussd_close_label);
        titleView.setText(title);

        primaryLabel.setVisibility(View.VISIBLE);
        secondaryLabel.setVisibility(View.VISIBLE);
        primaryLabel.setText(tryAgainMessage);
        secondaryLabel.setText(closeLabel);

        secondaryLabel.setOnClickListener(new DismissClickListener(this));
        primaryLabel.setOnClickListener(new ReportDismissClickListener(this));
    }

    /**
     * With firstFail the secondary button reads OK and the result text stays hidden. Otherwise the
     * result shows a try-other-method message naming type.parserName, and the secondary keeps its
     * layout text. The close listener is told which case applied.
     */
    private void bindParseFailure(TextView titleView, TextView resultView, TextView primaryLabel,
                                  TextView secondaryLabel, boolean firstFail) {

        String title = log.screen.getString(R.string.ussd_menu_title);

        titleView.setText(title);

        primaryLabel.setVisibility(View.VISIBLE);
        secondaryLabel.setVisibility(View.VISIBLE);

        if (firstFail) {
            secondaryLabel.setText(R.string.ussd_ok_label);
        } else {

            resultView.setVisibility(View.VISIBLE);
            resultView.setText(log.screen.getString(R.string.ussd_try_other_method, type.parserName));
        }

        secondaryLabel.setOnClickListener(new ConfirmCloseClickListener(this, firstFail));
        primaryLabel.setOnClickListener(new RecordActionClickListener(this));
    }

    /**
     * createView passes the secondary button as dismiss and the primary as retry. The firstFail
     * split follows bindParseFailure, but uses a contact-operator message.
     */
    private void bindInvalidCode(TextView titleView, TextView resultView, TextView dismiss,
                                 TextView retry, boolean firstFail) {

        Resources r = log.app.getContext().getResources();

        String title = r.getString(R.string.ussd_invalid_code_title, operatorName);

        titleView.setText(title);

        retry.setVisibility(View.VISIBLE);
        dismiss.setVisibility(View.VISIBLE);

        if (firstFail) {
            dismiss.setText(R.string.ussd_ok_label);
        } else {

            resultView.setVisibility(View.VISIBLE);
            resultView.setText(log.screen.getString(R.string.ussd_contact_operator_message));
        }

        dismiss.setOnClickListener(new ConfirmCloseClickListener2(this, firstFail));
        retry.setOnClickListener(new RecordActionClickListener2(this));
    }

    /**
     * Only the secondary button is shown here; the primary keeps its layout visibility.
     */
    private void bindDialingFailed(TextView titleView, TextView dismissButton) {

        String title = log.screen.getString(R.string.ussd_dialing_failed_title, operatorName);

        titleView.setText(title);

        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(new PlaybackDismissClick(this));
    }

    /**
     * Only the secondary button is used; its text becomes OK only when firstFail is set, and its
     * listener receives the same flag.
     */
    private void bindTimeout(TextView titleView, TextView okButton, boolean firstFail) {

        Resources r = log.app.getContext().getResources();

        String title = r.getString(R.string.ussd_timeout_title, operatorName);

        titleView.setText(title);

        okButton.setVisibility(View.VISIBLE);
        if (firstFail)
            okButton.setText(R.string.ussd_ok_label);

        okButton.setOnClickListener(new PlaybackOkOrDismissClick(this, firstFail));
    }

    /**
     * The primary button becomes the record button and the secondary the close button.
     */
    private void bindNoNavSupport(TextView titleView, TextView recordLabel, TextView dismissButton) {

        Resources r = log.app.getContext().getResources();

        String title = r.getString(R.string.pull_screen_no_nav_title);
        String closeButton = log.screen.getString(R.string.ussd_close_label);
        String recordButton = log.screen.getString(R.string.pull_screen_default_rec_button);

        titleView.setText(title);

        dismissButton.setVisibility(View.VISIBLE);
        recordLabel.setVisibility(View.VISIBLE);
        recordLabel.setText(recordButton);
        // Assuming record is always first
        dismissButton.setText(closeButton);

        dismissButton.setOnClickListener(new PlaybackCloseClick(this));
        recordLabel.setOnClickListener(new PlaybackRecordClick(this));
    }
    @Override
    String getStateName() {
        return "play_res";
    }

}
