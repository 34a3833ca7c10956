/*
 * Turns an incoming push message, delivered as intent extras, into app actions. onHandleIntent
 * converts the extras to Json, drops messages that lack a msgType or msgId, and dispatches on
 * msgType. Depending on the type it re-runs login, posts an event-bus event, requests a master
 * sync, builds and requests a user notification, or forwards a config payload. The NOTIFY_USER
 * path resolves localized title and text through getLocalizedText, loads the target screen class
 * reflectively, expands tokens in string parameters and packs the result into an Intent. Analytics
 * events keyed by msgId record receipt, rejection and missing data along the way.
 */
package in.zalridor.bi.core.receiver;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.List;
import java.util.Map;

import unnamed.AppStateManager;
import unnamed.AutoLogin;
import unnamed.AppLocale;
import unnamed.TemplateToken;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;
import unnamed.ReflectUtils;

/**
 * Handles FCM push messages
 */

public class FcmProcessingService extends IntentService {

  /**
   * Key inside a localized text block whose value names the language to use, taking priority over
   * the app's current language in getLocalizedText.
   */
  public static final String DEFAULT_LANG = "defaultLang";
  public static final String URL = "url";

  /**
   * Keys for intent extras and analytics bundles; BACK_GROUND and FORE_GROUND are the values
   * stored under APP.
   */
  public static final String MESSAGE_ID = "msgId";
  public static final String RECEIVED_TIME = "receivedTime";
  public static final String APP = "app";
  public static final String BACK_GROUND = "bg";
  public static final String FORE_GROUND = "fg";

  /**
   * Analytics event names logged as a message moves through onHandleIntent.
   */
  public static final String NOTI_RECEIVED = "zalridor_noti_receive";
  public static final String SERVER_NOTI_RECEIVED = "server_noti_receive";
  public static final String NOTI_NO_DATA = "zalridor_noti_no_data";
  public static final String NOTI_OPEN = "zalridor_noti_open";
  public static final String NOTI_DISMISSED = "zalridor_noti_dismissed";
  public static final String NOTI_REJECTED = "zalridor_noti_rejected";

  /**
   * Single static helper through which every method reaches logging, app state, analytics, event
   * posting and string utilities.
   */
  private static final MuEnvironment helper = MuEnvironment.get("FcmProcessingService");

  public FcmProcessingService() {
    super("FcmProcessingService");
  }

  /**
   * IntentService runs this on a worker thread, one intent at a time, so the work below stays off
   * the main thread.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    Bundle bundle = intent.getExtras();

    Json bundleJson = helper.android.bundleToJson(bundle);
    String msgType = bundleJson.optString("msgType", null);
    String msgId = bundleJson.optString("msgId", null);

    helper.log.info("bundleJson:{}", bundleJson);

    // All three checks must pass before dispatch; a message with a type but no msgId is dropped
    // the same way, after a data bug is recorded.
    if (bundleJson.size() == 0 || helper.string.isBlank(msgType) || helper.string.isBlank(msgId)) {
      helper.dataBug("FCM_BUNDLE_VALUE_MISSING", "type: {}, id: {}",
          msgType, msgId);

      helper.log.warn("Either empty bundle or msgType is blank, can't process this Fcm");
      return;
    }

    // A msgType matched by no case leaves the switch without any action or log.
    switch (msgType) {

      case "RE_LOGIN":
        // Clears the stored login handle before auto-login starts.
        helper.app.setInitState("loginHandle", null);
        AutoLogin.beamIt();
        break;

      case "SERVER_ALERT":
        helper.eventBus.post(helper, "People.Fcm.EventId", new Json());
        // The only path that records whether the app was in the foreground.
        logNotificationEvent(SERVER_NOTI_RECEIVED, msgId, isAppInForeground());
        break;

      case "MASTER_SYNC":
        final String masterSyncKey = bundleJson.optString("masterSyncKey", null);

        // Proceeds only when the key holds this exact value; any other value is skipped without
        // even a received event.
        if (masterSyncKey != null && helper.string.equals(masterSyncKey, "masterSyncValue")) {
          logNotificationReceived(NOTI_RECEIVED, msgId);

          // Before data init is done the message is logged as received but no sync request is
          // sent.
          if (((AppStateManager) helper.app).isDataInitDone()) {
            helper.beam.sendOnlineRequest(this, "MASTER_SYNC", new Json());
          }
        }
        break;

      case "NOTIFY_USER":
        Json json = helper.string.toJson(bundleJson.optString("msg", null));
        Json noti = json.optJson("noti");
        Json popup = json.optJson("popup");

        // Receipt is logged before validation, so a message later rejected or lacking a noti block
        // produces two events for the same msgId.
        logNotificationReceived(NOTI_RECEIVED, msgId);
        if (noti == null) {
          helper.asserT(false, "Noti block is blank, can't process this fcm");
          logNotificationReceived(NOTI_NO_DATA, msgId);
          return;
        }

        // Defaults to the landing screen when no target is given.
        String target = noti.optString("target", "in.zalridor.bi.ui.screen.landing.LandingActivity");
        String title = getLocalizedText(noti.optJson("title"));
        String text = getLocalizedText(noti.optJson("text"));
        Json argsJson = noti.optJson("params");
        if (argsJson == null) {
          argsJson = new Json();
        }

        Class clazz = ReflectUtils.loadClass(target);
        // Both localized strings and the target class are required; failing any one logs a
        // rejection and shows nothing.
        if (clazz == null || helper.string.isBlank(title) || helper.string.isBlank(text)) {
          logNotificationReceived(NOTI_REJECTED, msgId);
          return;
        }

        Bundle dataBundle = new Bundle();
        Json dataJson = new Json();

        // Only String values go through token replacement; other values are copied unchanged. One
        // failed replacement rejects the whole message, e.g. params {a: ok, b: bad} returns at b.
        for (Map.Entry<String, Object> entry : (Iterable<Map.Entry<String, Object>>) argsJson.entrySet()) {
          Object value = entry.getValue();
          if (value instanceof String) {
            Pair<Boolean, String> pair = TemplateToken.replaceTokens((String) value);
            // A null flag counts as a failed replacement.
            if (pair.first == null || !pair.first) {
              helper.log.warn("Token rejection, can't process this fcm");
              logNotificationReceived(NOTI_REJECTED, msgId);
              return;
            }

            value = pair.second;
          }

          dataJson.put(entry.getKey(), value);
        }

        Intent notificationIntent = new Intent(helper.app.getContext(), clazz);

        // Read from the token-expanded copy, so the url extra carries the replaced value.
        String url = dataJson.optString(URL, null);
        // Added after params are processed, so popup fields are never token-expanded.
        if (popup != null) {
          dataJson.put("popup", buildPopupJson(popup));
        }

        dataBundle.putString(MESSAGE_ID, msgId);
        dataBundle.putString("jsonArgs", dataJson.toString());
        dataBundle.putString(URL, url);

        notificationIntent.putExtras(dataBundle);

        // Icon url and the params passed on come from the raw argsJson, not the expanded dataJson.
        String iconUrl = argsJson.optString("priIconUrl", null);

        helper.ad.notification.requestFcmNotification(notificationIntent, title, text, iconUrl, argsJson);

        break;

      case "__config__":
        // The msg payload is parsed and reposted under the same __config__ event name.
        Json language = helper.string.toJson(bundleJson.optString("msg", null));
        helper.eventBus.post(helper, "__config__", language);
        break;
    }
  }

  /**
   * True only if a process named after this package is listed with foreground importance; a null
   * process list counts as background.
   */
  private boolean isAppInForeground() {
    Context context = helper.app.getContext();

    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
    if (appProcesses == null)
      return false;

    boolean isRunning = false;
    String packageName = context.getPackageName();
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

        if (appProcess.processName.equals(packageName)) {
          isRunning = true;
          break;
        }
      }
    }

    return isRunning;
  }

  /**
   * Same bundle as logNotificationReceived plus APP set to fg or bg.
   */
  private void logNotificationEvent(String eventName, String msgId, boolean foreground) {
    Bundle bundle = new Bundle();
    bundle.putString(MESSAGE_ID, msgId);
    bundle.putLong(RECEIVED_TIME, helper.date.getTime());
    bundle.putString(APP, foreground ? FORE_GROUND : BACK_GROUND);
    helper.ad.analytics.logEvent(eventName, bundle);
  }

  private void logNotificationReceived(String eventName, String msgId) {
    Bundle bundle = new Bundle();
    bundle.putString(MESSAGE_ID, msgId);
    bundle.putLong(RECEIVED_TIME, helper.date.getTime());
    helper.ad.analytics.logEvent(eventName, bundle);

  }

  /**
   * Type defaults to SHARE_APP; only a CUSTOM popup carries localized title and text, other types
   * pass on the type alone.
   */
  private Json buildPopupJson(Json popupJson) {
    Json json = new Json();

    String type = popupJson.optString("type", "SHARE_APP");
    json.put("type", type);

    if (helper.string.equals(type, "CUSTOM")) {

      String title = getLocalizedText(popupJson.optJson("title"));
      String text = getLocalizedText(popupJson.optJson("text"));

      json.put("title", title);
      json.put("text", text);
    }

    return json;
  }

  /**
   * Chooses the language in order: the block's defaultLang if non-blank, else the app language if
   * the block has it, else English. E.g. {defaultLang: hi, hi: x, en: y} gives x whatever the app
   * language; {en: y} with app language fr gives y. A missing block gives null.
   */
  private String getLocalizedText(Json textJson) {
    if (textJson == null) {
      return null;
    }
    String preferredLang = textJson.optString(DEFAULT_LANG, null);
    String currentLang = (String) helper.app.getInitState("language");

    if (helper.string.isNotBlank(preferredLang)) {
      return textJson.getString(preferredLang);

    } else if (textJson.has(currentLang)) {
      return textJson.getString(currentLang);

    } else {
      return textJson.getString(AppLocale.ENGLISH.code);
    }
  }

  /**
   * Only logs the request id, response code and body; nothing here acts on the outcome.
   */
  private void onResponse(int resId, ResponseCode code, Json res) {
    helper.log.info("onResponse resId:{}, code:{}, res:{}", resId, code, res);
  }

}
