/*
 * Shows an app error screen built from an AppErrorType. The type comes from the launch extras, or
 * is UPGRADE when the launch mode is noti_push. bindErrorViews fills the reason, remedy and action
 * views from the type's JSON params or its resource ids and labels. For upgrade or
 * unsupported-version errors it also requests client strings, whose responses overwrite the title
 * and text. A static restartPending flag, set through setLaunchMode and shared by all instances,
 * makes the next resume restart the app UI once.
 */
package in.zalridor.bi.ui.screen.error;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.AppErrorType;
import unnamed.AppLocale;
import unnamed.BrightnessAppDialog;
import unnamed.ErrorActionClickListener;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

//Class for showing app specific error messages to customers
public class ErrorActivity extends BasicBaseActivity {
    /**
     * Extra keys for the error type and the server's reason text.
     */
    public static final String ERROR_MESSAGE = "error_message";
    public static final String SER_REASON_MSG = "server_reason";
    private static final MuEnvironment mu = MuEnvironment.get("ErrorActivity");
    /**
     * Static, so it is shared by all instances; onMuResume clears it before restarting, so one set
     * leads to one restart.
     */
    private static boolean restartPending;
    private AppErrorType errorType;
    private String serverReason;
    private int titleRequestId;
    private int textRequestId;
    /**
     * Screen cause reported by getAoiScreenInitState; null until onMuCreate sets it.
     */
    private String errorCause = null;

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getAoiScreenName() {
        return "err";
    }

    @Override
    public Bundle getAoiScreenInitState() {
        Bundle state = new Bundle();
        state.putString("cause", errorCause);
        return state;
    }

    /**
     * Left empty, so a locale change does not update this screen.
     */
    @Override
    public void onMuLocaleChange(AppLocale newAppLocale, AppLocale oldAppLocale) {}

    @Override
    public boolean onMuCreate(Bundle savedState, Json browserExtras) {
        if (!super.onMuCreate(savedState, browserExtras)) {
            return false;
        }
        setContentView(R.layout.activity_error);
        // A push-notification launch always shows the upgrade error with its own message, ignoring
        // any error type in the extras.
        if (mu.string.equals(browserExtras.getString("inv_mode"), "noti_push")) {
            errorType = AppErrorType.UPGRADE;
            serverReason = AppErrorType.UPGRADE.message;

        } else {
            errorType = (AppErrorType) browserExtras.opt(ERROR_MESSAGE);
            serverReason = browserExtras.optString(SER_REASON_MSG, null);
        }
        // The cause joins err_ with the type's aoiName and is logged as the shown fragment.
        errorCause = "err_" + errorType.aoiName;
        logFragmentShow(errorCause);
        mu.log.warn("Got error message : {} reason:{}", errorType.message, serverReason);
        // Views are filled after setContentView, since bindErrorViews looks them up in that
        // layout.
        bindErrorViews();
        return true;
    }

    @Override
    public void onMuResume() {
        if (restartPending) {
            // Cleared first so a further resume does not restart again.
            restartPending = false;
            mu.ui.navigator.restartAppUi(ErrorActivity.this);
        }
    }

    private void bindErrorViews() {
        mu.log.error("App Error {} :", errorType);
        // Upgrade errors request their title and text as client strings, using keys from the
        // version config, which comes with the handshake payload (not yet there when the login or
        // registration was refused). The responses overwrite the reason and remedy views set below.
        if (mu.ui.isHandshakePayloadDone() && mu.object.equalsAny(errorType, AppErrorType.UPGRADE, AppErrorType.UNSUPPORTED_VERSION)) {
            String upgradeApi = (String) mu.app.getVersionConfig("updateTeaserTitle");
            String updateTextApi = (String) mu.app.getVersionConfig("updateTeaserText");
            titleRequestId = mu.ui.master.getClientString(mu, this, upgradeApi);
            textRequestId = mu.ui.master.getClientString(mu, this, updateTextApi);
        }
        // The server reason, when present, goes into a separate message view.
        if (serverReason != null) {
            TextView customMessage = (TextView) findViewById(R.id.message);
            customMessage.setText(serverReason);
        }
        mu.log.error("Came to set layout {} :", serverReason);
        Json errorParams = errorType.getJson();
        TextView reasonView = (TextView) findViewById(R.id.tv_error_reason);
        TextView remedyView = (TextView) findViewById(R.id.tv_error_remedy);
        TextView action1View = (TextView) findViewById(R.id.tv_retry_action);
        // For reason and remedy, a key in the type's params wins over its resource id; if neither
        // exists, the view keeps its layout text.
        if (errorParams != null && errorParams.containsKey("reason")) {
            reasonView.setText(errorParams.optString("reason", null));

        } else if (errorType.titleRes != null) {
            String title = getString(errorType.titleRes);
            reasonView.setText(title);
        }
        if (errorParams != null && errorParams.containsKey("remedy")) {
            remedyView.setText(errorParams.optString("remedy", null));

        } else if (errorType.messageRes != null) {
            String message = getString(errorType.messageRes);
            remedyView.setText(message);
        }

        // A title from params names the action; the view's tag is the actionTag either way.
        if (errorParams != null && errorParams.containsKey("title")) {
            action1View.setText(errorParams.optString("title", null));
            action1View.setTag(errorType.actionTag);

        } else if (errorType.actionTag != null) {
            action1View.setText(getAction(errorType.actionTag));
            action1View.setTag(errorType.actionTag);
        }
        // One listener serves both action views; the tag set on each tells them apart.
        ErrorActionClickListener clickListener = new ErrorActionClickListener(this, null);
        action1View.setOnClickListener(clickListener);
        // The second action is shown only when the type has an actionLabel.
        if (errorType.actionLabel != null) {
            TextView action2View = (TextView) findViewById(R.id.tv_close_action);
            action2View.setVisibility(View.VISIBLE);
            action2View.setText(getAction(errorType.actionLabel));
            action2View.setTag(errorType.actionLabel);
            action2View.setOnClickListener(clickListener);
        }
    }


    @Override
    public void onMuResponse(int requestId, ResponseCode respCode, Json jsonResp) {
        // Only successful responses to the two client-string requests are handled here; everything
        // else goes to the base class.
        if (respCode == ResponseCode._SUCCESS_ && mu.object.equalsAny(requestId, titleRequestId, textRequestId)) {

            String text = jsonResp.optString("clientString", null);
            // A missing clientString falls back to built-in text: upgrade strings for UPGRADE and
            // update strings for other types.
            if (text == null) {
                if (titleRequestId == requestId) {
                    text = getString((errorType == AppErrorType.UPGRADE) ? R.string.upgrade_title : R.string.update_title);

                } else {
                    text = getString((errorType == AppErrorType.UPGRADE) ? R.string.upgrade_text : R.string.update_text);
                }
            }
            if (titleRequestId == requestId) {
                // An unsupported-version title gets the unsupported-version label and ': ' in
                // front of the fetched or fallback title.
                String prefix = AppErrorType.UNSUPPORTED_VERSION.equals(errorType) ? getString(R.string.unsupported_version) + ": " : "";
                text = prefix + text;
                TextView updateTitleTv = (TextView) findViewById(R.id.tv_error_reason);
                updateTitleTv.setText(text);

            } else {
                TextView updateTextTv = (TextView) findViewById(R.id.tv_error_remedy);
                updateTextTv.setText(text);
            }
        } else {
            super.onMuResponse(requestId, respCode, jsonResp);
        }
    }

    private String getAction(String actionKey) {
        // Maps action keys to their labels; an unknown key yields null.
        switch (actionKey) {

            case "retry":
                return getString(R.string.retry);

            case "try later":
                return getString(R.string.retry_later);

            case "playStore":
                return getString(R.string.play_store);

            case "continue":
                return getString(R.string.continue_text);

            case "internet":
                return getString(R.string.internet);

            case "know_more":
                return getString(R.string.know_more);

            case "close_app":
                return getString(R.string.close_app);

            default:
                return null;
        }
    }

    private void showBrightnessDialog() {
        BrightnessAppDialog brightnessDlg = BrightnessAppDialog.newInstance();
        brightnessDlg.show(getSupportFragmentManager(), "BrightnessAppDialog");
    }

    public static MuEnvironment checkLaunchState() {
        return mu;
    }

    public static String getErrorCause(ErrorActivity errorActivity) {
        return errorActivity.errorCause;
    }

    /**
     * Sets the shared restart flag for the next resume of any instance and returns it.
     */
    public static boolean setLaunchMode(boolean mode) {
        restartPending = mode;
        return mode;
    }

    public static AppErrorType getErrorType(ErrorActivity errorActivity) {
        return errorActivity.errorType;
    }

    public static void triggerBrightnessDialog(ErrorActivity errorActivity) {
        errorActivity.showBrightnessDialog();
    }
}
