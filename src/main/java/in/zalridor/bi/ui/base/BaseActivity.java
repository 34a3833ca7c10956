/*
 * Gates the startup of every activity derived from it. After the parent's create step succeeds, it
 * waits for the handshake payload and then for UI-state readiness. While waiting it shows a
 * placeholder layout and subscribes to the matching bus event. Once ready, it runs ordered launch
 * checks that may redirect to SIM registration, an error screen, email entry, accessibility setup
 * or the update screen. When a waited-for event arrives, onMuEvent recreates the activity with the
 * same arguments if the checks pass. It also offers a notification dialog, a store link, a rate
 * dialog and a chatbot visibility rule.
 */
package in.zalridor.bi.ui.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.register.RegisterSimsActivity;
import in.zalridor.bi.ui.screen.setup.ZalridorEmailActivity;
import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;
import in.zalridor.bi.ui.screen.update.UpdateAppActivity;
import in.zalridor.mu.ds.Json;

import unnamed.SimErrorUtil;
import unnamed.NotificationClickListener;
import unnamed.NotificationDismissListener;
import unnamed.RateAppDialog;
import unnamed.AppErrorType;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

public abstract class BaseActivity extends BasicBaseActivity {

  /**
   * Taken from getMu() at construction and used by every method here.
   */
  private MuEnvironment mu;

  /**
   * Holds the request id returned when a notification click is recorded. onMuResponse compares
   * against it to keep that success response away from the parent.
   */
  private int notificationClickReqId;

  public BaseActivity() {
    super();
    mu = getMu();

  }

  /**
   * Returns false whenever this activity must not continue setting itself up. The steps run in
   * order: parent create, handshake, notification click, UI readiness, then launch checks. Any
   * exception is reported through handleException and also yields false.
   */
  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json mBundle) {
    try {
      if (!super.onMuCreate(savedInstanceState, mBundle)) {
        return false;
      }

      if (!mu.ui.isHandshakePayloadDone()) {
        handshakeInvalid = true;
        setContentView(R.layout.activity_invalid);
        // The placeholder stays on screen until this event reaches onMuEvent, which then recreates
        // the activity.
        mu.eventBus.subscribe(this, "HandshakePayload.EventId");
        return false;
      }
      String tag = mBundle.optString("notiTag", null);
      // A click is recorded only when the bundle carries a notification tag and the UI state is
      // already ready.
      if (tag != null && mu.ui.uiState.isReady()) {
        notificationClickReqId = mu.ui.notification.setNotificationClicked(mu, this, mBundle);
      }

      if (!mu.ui.uiState.isReady()) {
        setContentView(R.layout.activity_invalid);
        mu.eventBus.subscribe(this, "UiEvent.UiStateReady.EventId");
        return false;
      }

      return checkLaunchState();

    } catch (Exception e) {
      handleException("onMuCreate", e);
      return false;
    }
  }

  /**
   * Each handler unsubscribes before acting, so a repeated event is not handled twice. It
   * recreates only when checkLaunchState returns true, because false means another screen was
   * already started.
   */
  @Override
  public void onMuEvent(String eventId, Json eventBundle) {

    switch (eventId) {
      case "UiEvent.UiStateReady.EventId":
        mu.eventBus.unsubscribe(this, "UiEvent.UiStateReady.EventId");
        if (!checkLaunchState()) {
          return;
        }
        recreateWithSameArgs();
        break;
      case "HandshakePayload.EventId":
        mu.eventBus.unsubscribe(this, "HandshakePayload.EventId");
        // If the handshake finishes before the UI state, it waits again, this time on the
        // readiness event.
        if (!mu.ui.uiState.isReady()) {
          mu.eventBus.subscribe(this, "UiEvent.UiStateReady.EventId");
          return;
        }
        if (!checkLaunchState()) {
          return;
        }
        recreateWithSameArgs();
        break;
      default:
        super.onMuEvent(eventId, eventBundle);
    }
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode responseCode, Json data) {

    // Failed responses always go to the parent, even for the notification click request.
    if (!(responseCode == ResponseCode._SUCCESS_)) {
      super.onMuResponse(requestId, responseCode, data);
      return;
    }
    if (requestId == notificationClickReqId) {
      mu.log.trace("Notification click updated");
    } else {
      super.onMuResponse(requestId, responseCode, data);
    }
  }

  @Override
  protected void handleException(String op, Exception e) {
    super.handleException(op, e);
    // This produces a message such as the class name followed by ": onMuCreate".
    String msg = getClass().getName().concat(": " + op);
    mu.codeBug(e, msg);
  }

  /**
   * Order matters. Each target screen skips its own check and every later one, so a redirect never
   * loops back to itself. For example, ZalridorEmailActivity still passes the SIM and app-error
   * checks but not the accessibility or update ones. Returns false only when it navigated away.
   */
  private boolean checkLaunchState() {
    mu.log.debug("Came to check advance health");

    // This bundle value is handed to the navigator with every redirect below.
    String focusedInv = mBundle.getString("inv_mode");

    if (this instanceof RegisterSimsActivity) {
      return true;
    }

    if (SimErrorUtil.hasEligibleSancharSerials(mu)) {
      mu.log.debug("hasEligibleSancharSerials sending to RegisterSimsActivity");
      Intent newIntent = getIntentForUnhealthy(RegisterSimsActivity.class);
      mu.ui.navigator.invokeActivityFromBase(this, focusedInv, newIntent);
      // Finishing here keeps the redirected-from activity off the back stack.
      finish();
      return false;
    }

    AppErrorType appError = SimErrorUtil.findAppErrors(mu);
    if (appError != null) {
      // Unlike the other redirects, this one does not call finish() here.
      mu.ui.navigator.startErrorActivity(this, appError, appError.message);
      return false;
    }

    if (this instanceof ZalridorEmailActivity) {
      return true;
    }

    String emailId = (String) mu.app.getGlobalSetting("emailId", null);
    if (mu.string.isBlank(emailId)) {
      mu.log.debug("Killing activity as email is not given:{}", this);
      Intent newIntent = getIntentForUnhealthy(ZalridorEmailActivity.class);
      mu.ui.navigator.invokeActivityFromBase(this, focusedInv, newIntent);
      finish();
      return false;
    }

    if (this instanceof SetupActivity) {
      return true;
    }

    String setupExpGroup = mu.ui.uiSettings.getAccessibilitySetupExpVal();
    // A blank value falls back to "landing". That is not the "setup" group, so the accessibility
    // redirect is skipped.
    if (mu.string.isBlank(setupExpGroup)) {
      setupExpGroup = "landing";
    }

    boolean experimentalGroup = mu.string.equals(setupExpGroup, "setup");
    boolean accServiceConnectedEverBefore = (Boolean)
        mu.app.getGlobalSetting("accServiceEverConnected", false);

    // The redirect happens only in the "setup" group, with the service off, and if it was never
    // connected before.
    if ((experimentalGroup)
        && !mu.android.isAccServiceEnabled()
        && !accServiceConnectedEverBefore) {
      mu.log.debug("Killing activity due to accessibility disabled for first time:{}", this);
      Intent newIntent = getIntentForUnhealthy(SetupActivity.class);
      mu.ui.navigator.invokeActivityFromBase(this, focusedInv, newIntent);
      finish();
      return false;
    }

    if (this instanceof UpdateAppActivity) {
      return true;
    }

    String appVersion = mu.android.appVersionName();
    String curVersion = (String) mu.app.getVersionConfig("curVersion");
    boolean updateDialogShown = mu.ui.uiSettings.isUpdateDialogShown();
    // For example, appVersion "2.3.1" with curVersion "2.3" matches, so the update screen opens
    // until the update dialog is marked shown.
    boolean kill = (appVersion.startsWith(curVersion) && !updateDialogShown);
    if (kill) {
      mu.log.debug("Killing activity due to update not shown:{}", this);
      Intent newIntent = getIntentForUnhealthy(UpdateAppActivity.class);
      mu.ui.navigator.invokeActivityFromBase(this, focusedInv, newIntent);
      finish();
      return false;
    }

    return true;
  }

  /**
   * Shows a notification dialog without a call to action.
   *
   * @param title      title of the dialog
   * @param actionText text of the dismiss action
   */
  public void showNotificationDialog(String title, String message,
                                     String actionText, String dismissTag) {
    mu.asserT(!mu.string.isAnyBlank(title, message, actionText, dismissTag),
        "Parameters passed cannot be null");
    showNotificationDialog(title, message, actionText, dismissTag, null, null, null);
  }

  /**
   * Asserts that either cta is blank, or both clickTag and intent are supplied.
   */
  public void showNotificationDialog(String title, String message,
                                     String actionText, String dismissTag,
                                     String cta, String clickTag, Intent intent) {
    mu.asserT(!mu.string.isAnyBlank(title, message, actionText, dismissTag),
        "Parameters passed cannot be null");
    mu.asserT(mu.string.isBlank(cta) || (mu.string.isNotBlank(clickTag)
            && intent != null),
        "Aoi or Intent cannot be null");

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    View dialogueView = inflater.inflate(R.layout.snackbar_layout, null);
    builder.setView(dialogueView);
    TextView txtTitle = (TextView) dialogueView.findViewById(R.id.txt_notification_title);
    TextView txtContent = (TextView) dialogueView.findViewById(R.id.txt_notification_msg);
    TextView txtActionStrip = (TextView) dialogueView.findViewById(R.id.txt_notification_action);
    TextView txtCta = (TextView) dialogueView.findViewById(R.id.txt_notification_click);
    // The CTA view is made visible only for a non-blank cta. Otherwise it keeps its layout
    // default.
    if (mu.string.isNotBlank(cta)) {
      txtCta.setVisibility(View.VISIBLE);
    }

    txtTitle.setText(title);
    txtContent.setText(message);
    txtActionStrip.setText(actionText);
    txtCta.setText(cta);
    final AlertDialog alertDialog = builder.create();
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    txtCta.setOnClickListener(new NotificationClickListener(
        this, clickTag, intent, alertDialog));
    txtActionStrip.setOnClickListener(new NotificationDismissListener(
        this, dismissTag, alertDialog));
    alertDialog.show();
    // The width is computed by mu.screen.calculate from 90 and the screen width. It is applied to
    // the window only after show().
    int x = mu.screen.calculate(90, mu.screen.getScreenWidth(this));


    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
    lp.width = x;
    alertDialog.getWindow().setAttributes(lp);
    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  /**
   * Opens the store page for this package via a market: URI. If no app handles it, it only logs.
   */
  public void throwToPlayStore() {
    String clickLink = "market://details?id=".concat(
        mu.app.getContext().getPackageName());

    Uri uri = Uri.parse(clickLink);
    Intent nextIntent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      mu.ui.navigator.invokeActivity(this, nextIntent);
    } catch (ActivityNotFoundException e) {
      mu.log.debug("exception while going to play store to rate the app");
    }
  }

  protected void showRateDialog() {
    RateAppDialog dialog = RateAppDialog.newInstance(
        getString(R.string.rate_app_title), getString(R.string.rate_app_msg));
    dialog.show(getSupportFragmentManager(), "RateAppDialog");
  }

  /**
   * Returns (visible, atLimit), with the threshold taken from beforeEngage or afterEngage. For
   * example, beforeEngage 3 gives count 2: a seen count of 0 or 1 gives (true, false), 2 gives
   * (true, true), and 3 or more gives (false, false).
   */
  public Pair isChatBotVisible(Json appConfig) {
    Json uses = appConfig.optJson("userSeenCount");
    int ucb = mu.ui.uiSettings.getCbUserSeenCount();
    if (!mu.ui.uiSettings.isCbUserEngage()) {
      int count = uses.getInt("beforeEngage") - 1;
      if (ucb < count) {
        return Pair.create(true, false);
      } else if (ucb == count) {
        return Pair.create(true, true);
      }
    } else {
      int count = uses.getInt("afterEngage") - 1;
      if (ucb < count) {
        return Pair.create(true, false);
      } else if (ucb == count) {
        return Pair.create(true, true);
      }
    }
    return Pair.create(false, false);
  }

  @Override
  public abstract String getAoiScreenName();
}
