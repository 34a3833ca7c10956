/*
 * Turns an alert raised by one of the alert classes into a system notification and an app event,
 * and clears both again. notifyAlert reads the alert's ALERT_CONFIG entry to decide whether to
 * notify. It then picks the notification type through toAlertType, the tap target through
 * buildIntent and the text values through buildAlertDetails. Whether or not a notification is
 * shown, it posts an AlertNew event carrying the payload from buildAlertJson. dismissAlert posts
 * AlertDismissed and cancels the notification by its type tag, while dismissStaleAlerts and
 * findActiveAlert work on the stored per-alert JSON, whose "alerts" array holds entries marked
 * closed by a dismissTs field.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;

import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

final class AlertUtils {

  /**
   * Environment handle through which the methods reach config, stored settings, the event bus,
   * notifications, logging and the string and date helpers.
   */
  private static final MuEnvironment scope = MuEnvironment.get("AlertUtils");
  /**
   * The notification appears only when the alert's config has notify.notification set to true. The
   * intent is built before the icon branch, so an alertId that buildIntent does not handle throws
   * there, and neither the notification nor the event follows. packageName feeds both the app icon
   * and the app_name detail, and deduction is handed to buildAlertDetails as its rate argument.
   */
  static void notifyAlert(BaseAlert alert, String key, String simSerial, String accKey, String packageName, Double deduction, long alertTs, Double rate) {
    // Notification Start
    if (scope.ad.master.getGenericClientValue("ALERT_CONFIG", alert.alertId).optNewJson("notify").optBoolean("notification", false)) {
      Bitmap largeIcon = scope.screen.drawableToBitmap(R.drawable.ic_done_white_24dp);
      NotiType notiType = toAlertType(alert.alertId);
      Intent intent = buildIntent(alert.alertId, simSerial, accKey, packageName);
      // The two background-app alerts show the app's own icon as the second image; all other
      // alerts pass the SIM icon string instead.
      if (scope.string.equalsAny(alert.alertId, "DATA_BACKGROUND_APP_NEW", "DATA_BACKGROUND_APP_WEEK")) {
        // App Specific
        Drawable drawable = scope.screen.getIconDrawable(packageName);
        Bitmap appIconBitmap = scope.screen.drawableToBitmap(drawable);

        scope.ad.notification.requestNotification(notiType, intent, buildAlertDetails(simSerial, accKey, packageName, deduction), largeIcon, appIconBitmap, R.drawable.ic_stat_notify);
      } else {
        // A blank serial, which the week alert passes, gives no SIM icon.
        String simIcon = scope.string.isBlank(simSerial) ? null : scope.ad.notification.getSimIconForSerial(simSerial);
        // With the critical alert and no account chosen, fixed title and body strings replace the
        // detail template, matching the LandingActivity intent that buildIntent gives this case.
        if (scope.string.equals(alert.alertId, "START_NET_CRITICAL") && scope.string.isBlank(accKey)) {
          String notiTitle = scope.app.getContext().getString(R.string.critical_unselected_account);
          String notiDetails = scope.app.getContext().getString(R.string.choose_an_account_carefully);
          scope.ad.notification.requestNotification(notiType, intent, notiTitle, notiDetails, largeIcon, simIcon, R.drawable.ic_stat_notify);
        } else {
          scope.ad.notification.requestNotification(notiType, intent, buildAlertDetails(simSerial, accKey, packageName, deduction), largeIcon, simIcon, R.drawable.ic_stat_notify);
        }
      }
    }
    // Notification Stop

    // Event Start
    Json json = new Json();
    // The payload has the same shape that findActiveAlert returns for alerts already stored.
    json.put("alertJson", buildAlertJson(alert, key, simSerial, accKey, packageName, alertTs, rate, deduction));
    scope.eventBus.post(scope, "AlertNew.EventId", json);
    // Event Stop
  }

  /**
   * The dismissal event is posted first and then the notification is cancelled. For an unknown id,
   * toAlertType logs and returns null, so the cancel is skipped but the event is still sent.
   */
  static void dismissAlert(String alertId, String simSerial) {
    Json json = new Json();
    json.put("id", alertId);
    json.put("serial", simSerial);
    scope.eventBus.post(scope, "AlertDismissed.EventId", json);
    NotiType notiType = toAlertType(alertId);
    if (notiType != null) {
      scope.ad.notification.dismissNotification(notiType.tag);
    }
  }

  /**
   * Marks as stale every undismissed entry whose alertTs falls outside the show window. It writes
   * the settings back only if some entry changed and reports whether it did. It neither posts
   * AlertDismissed nor cancels notifications.
   */
  static boolean dismissStaleAlerts(String alertId) {
    Json json = scope.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray ja = json.optNewJsonArray("alerts");
    // Roaming and high-rate alerts expire after 2 days and all others after 7; for example, a
    // DATA_CRITICAL entry from 8 days ago is marked here.
    int daysToShow = scope.string.equalsAny(alertId, "ROAMING_JIT", "HIGH_RATE_JIT") ? 2 : 7;
    boolean dismissed = false;
    for (Json j : (Iterable<Json>) ja) {
      // An entry lacking alertTs is read as Long.MIN_VALUE, and entries already dismissed keep
      // their original dismissTs and type.
      if (!j.has("dismissTs") && !scope.date.isWithinDays(j.optLong("alertTs", Long.MIN_VALUE), daysToShow)) {
        j.put("dismissTs", scope.date.getTime());
        j.put("dismissType", "stale_dismiss");
        dismissed = true;
      }
    }
    if (dismissed) {
      scope.ad.alertManager.settings.saveAlertJson(alertId, json);
      return true;
    }
    return false;
  }

  /**
   * Returns the first undismissed entry stored for this SIM serial, reshaped by buildAlertJson
   * into the event payload form, or null when none matches. The stored pkgName comes out as
   * packageName. alertTs is read with getLong, so each stored entry is expected to carry it.
   */
  static Json findActiveAlert(BaseAlert alert, Json alertJson, String simSerial) {
    JsonArray ja = alertJson.optNewJsonArray("alerts");
    for (Json j : (Iterable<Json>) ja) {
      if (j.has("dismissTs")) continue;
      String eachSimSerial = j.optString("simSerial", null);
      if (scope.string.equals(simSerial, eachSimSerial)) {
        return buildAlertJson(alert, j.optString("key", null), eachSimSerial, j.optString("accKey", null),
            j.optString("pkgName", null), j.getLong("alertTs"), j.optDouble("ratePerSec", null), j.optDouble("deduction", null));
      }
    }
    return null;
  }

  /**
   * Builds the payload for AlertNew events and for findActiveAlert: id and group come from the
   * alert object, and the other fields come from the arguments.
   */
  private static Json buildAlertJson(BaseAlert alert, String key, String simSerial, String accKey, String packageName, long alertTs, Double ratePerSec, Double deduction) {
    Json json = new Json();
    json.put("key", key);
    json.put("id", alert.alertId);
    json.put("group", alert.groupName);
    json.put("simSerial", simSerial);
    json.put("accKey", accKey);
    json.put("packageName", packageName);
    json.put("alertTs", alertTs);
    json.put("ratePerSec", ratePerSec);
    json.put("deduction", deduction);
    return json;
  }

  /**
   * Maps each known alertId to the NotiType of the same name. Any other id logs an error and
   * yields null, which dismissAlert checks before cancelling.
   */
  private static NotiType toAlertType(String alertId) {
    switch (alertId) {
      case "START_NET_CRITICAL":
        return NotiType.START_NET_CRITICAL;
      case "DATA_BACKGROUND_APP_WEEK":
        return NotiType.DATA_BACKGROUND_APP_WEEK;
      case "DATA_BACKGROUND_APP_NEW":
        return NotiType.DATA_BACKGROUND_APP_NEW;
      case "DATA_EXPIRY":
        return NotiType.DATA_EXPIRY;
      case "PACK_EXPIRY":
        return NotiType.PACK_EXPIRY;
      case "DATA_CRITICAL":
        return NotiType.DATA_CRITICAL;
      case "DATA_FINISHED":
        return NotiType.DATA_FINISHED;
      case "VOICE_GETTING_OVER":
        return NotiType.VOICE_GETTING_OVER;
      case "DATA_GETTING_OVER":
        return NotiType.DATA_GETTING_OVER;
      case "DATA_DEDUCTION_MAIN":
        return NotiType.DATA_DEDUCTION_MAIN;
      case "SUSPICIOUS_DEDUCTION":
        return NotiType.SUSPICIOUS_DEDUCTION;
      case "LONG_CALL":
        return NotiType.LONG_CALL;
      case "MAIN_BALANCE_STALE":
        return NotiType.MAIN_BALANCE_STALE;
      case "DATA_THRESHOLD":
        return NotiType.DATA_THRESHOLD;
      case "ROAMING_JIT":
        return NotiType.ROAMING_JIT;
      case "HIGH_RATE_JIT":
        return NotiType.HIGH_RATE_JIT;
      case "NIGHT_DATA_JIT":
        return NotiType.NIGHT_DATA_JIT;
    }
    scope.log.error("Invalid alert Id:{}", alertId);
    return null;
  }

  /**
   * Chooses the screen a notification tap opens and fills its extras bundle. Recharge screens get
   * a source tag naming the alert and, where known, a planTag category. App alerts open the app
   * data detail screen, and balance and call alerts open the landing screen keyed by SIM serial.
   * An id outside the listed cases throws ResponseBugException, so putExtras below only runs with
   * a non-null intent.
   */
  private static Intent buildIntent(String alertId, String simSerial, String accKey, String pkg) {
    Bundle bundle = new Bundle();
    Intent intent = null;
    switch (alertId) {
      case "START_NET_CRITICAL":
        // With no account chosen there is nothing to recharge, so the landing screen for the SIM
        // opens instead.
        if (scope.string.isBlank(accKey)) {
          intent = new Intent(scope.app.getContext(), LandingActivity.class);
          bundle.putString("fragmentTag", simSerial);
        } else {
          intent = new Intent(scope.app.getContext(), RechargeBrowserActivity.class);
          bundle.putString("source", "alert_noti_start_net_critical");
          bundle.putString("simSerial", simSerial);
          // planTag is derived from the account's type and subtypes, and is left out when the
          // account is not found.
          Json acc = scope.ad.vaaduka.getAccount(simSerial, accKey);
          if (acc != null) {
            AccountType type = AccountType.getType(acc.optString("accountType", null));
            SuggestionCategory sCat = type.getPlanTag(acc.optNewJsonArray("subtypes"));
            bundle.putString("planTag", sCat.name);
          }
        }
        break;
      case "DATA_BACKGROUND_APP_NEW":
        // The SIM is the one whose data account was refreshed most recently, not the simSerial
        // argument.
        bundle.putString("simSerial", findDataSimSerial());
        // timePeriodMode is today's date stamp here and the literal "7days" for the week alert.
        bundle.putString("timePeriodMode", scope.date.getDateStampToday());
        bundle.putString("appPkg", pkg);
        intent = new Intent(scope.app.getContext(), AppDataDetailActivity.class);
        break;
      case "DATA_BACKGROUND_APP_WEEK":
        bundle.putString("simSerial", findDataSimSerial());
        bundle.putString("timePeriodMode", "7days");
        bundle.putString("appPkg", pkg);
        intent = new Intent(scope.app.getContext(), AppDataDetailActivity.class);
        break;
      case "SUSPICIOUS_DEDUCTION":
      case "LONG_CALL":
      case "MAIN_BALANCE_STALE":
        intent = new Intent(scope.app.getContext(), LandingActivity.class);
        bundle.putString("fragmentTag", simSerial);
        break;
      case "DATA_FINISHED":
      case "DATA_THRESHOLD":
      case "DATA_EXPIRY":
      case "DATA_GETTING_OVER":
      case "PACK_EXPIRY":
      case "DATA_CRITICAL":
      case "DATA_DEDUCTION_MAIN":
      case "ROAMING_JIT":
      case "HIGH_RATE_JIT":
      case "NIGHT_DATA_JIT":
        intent = new Intent(scope.app.getContext(), RechargeBrowserActivity.class);
        bundle.putString("simSerial", simSerial);

        // Each id in this group is first mapped to an index from 0 to 9, and the index then picks
        // the source tag and any fixed plan category. The initial 0 only survives for
        // DATA_FINISHED, which maps to 0 anyway.
        int switchCase = 0;
        switch (alertId) {
          case "DATA_FINISHED":
            switchCase = 0;
            break;
          case "DATA_THRESHOLD":
            switchCase = 1;
            break;
          case "DATA_EXPIRY":
            switchCase = 2;
            break;
          case "DATA_GETTING_OVER":
            switchCase = 3;
            break;
          case "PACK_EXPIRY":
            switchCase = 4;
            break;
          case "DATA_CRITICAL":
            switchCase = 5;
            break;
          case "DATA_DEDUCTION_MAIN":
            switchCase = 6;
            break;
          case "ROAMING_JIT":
            switchCase = 7;
            break;
          case "HIGH_RATE_JIT":
            switchCase = 8;
            break;
          case "NIGHT_DATA_JIT":
            switchCase = 9;
            break;
        }

        // sCat stays null unless the alert fixes a category: DATA_DEDUCTION_MAIN and
        // NIGHT_DATA_JIT use the DATA plan tag, ROAMING_JIT uses OTHERS and HIGH_RATE_JIT uses
        // CALLING.
        SuggestionCategory sCat = null;
        switch (switchCase) {
          case 0:
            bundle.putString("source", "alert_noti_data_finished");
            break;
          case 1:
            bundle.putString("source", "alert_noti_data_threshold");
            break;
          case 2:
            bundle.putString("source", "alert_noti_data_expiry");
            break;
          case 3:
            bundle.putString("source", "alert_noti_data_getting_over");
            break;
          case 4:
            bundle.putString("source", "alert_noti_pack_expiry");
            break;
          case 5:
            bundle.putString("source", "alert_noti_data_critical");
            break;
          case 6:
            bundle.putString("source", "alert_noti_data_deduction_main");
            sCat = AccountType.DATA.getPlanTag(null);
            break;
          case 7:
            bundle.putString("source", "alert_noti_roaming_jit");
            sCat = SuggestionCategory.OTHERS;
            // Roaming and night alerts also preselect a recharge filter, passed as a list of
            // filter names.
            ArrayList<RechargeFilter> filters = new ArrayList<>();
            filters.add(RechargeFilter.ROAMING);
            bundle.putStringArrayList("filters", RechargeFilter.getFilterNames(filters));
            break;
          case 8:
            bundle.putString("source", "alert_noti_high_rate_jit");
            sCat = SuggestionCategory.CALLING;
            break;
          case 9:
            bundle.putString("source", "alert_noti_night_data_jit");
            sCat = AccountType.DATA.getPlanTag(null);
            ArrayList<RechargeFilter> rechargeFilters = new ArrayList<>();
            rechargeFilters.add(RechargeFilter.NIGHT);
            bundle.putStringArrayList("filters", RechargeFilter.getFilterNames(rechargeFilters));
            break;
        }
        // The category is taken from the stored account only when no fixed one was set and an
        // account key is given. Example: HIGH_RATE_JIT maps to 8 and gets source
        // alert_noti_high_rate_jit and CALLING, so this lookup is skipped and planTag is CALLING's
        // name. DATA_EXPIRY maps to 2 and takes its planTag from the account, or gets none.
        if (scope.string.isNotBlank(accKey) && sCat == null) {
          Json json = scope.ad.vaaduka.getAccount(simSerial, accKey);
          if (json != null) {
            AccountType type = AccountType.getType(json.optString("accountType", null));
            sCat = type.getPlanTag(json.optNewJsonArray("subtypes"));
          }
        }
        if (sCat != null) bundle.putString("planTag", sCat.name);
        break;
      // Voice alerts carry only the serial and source, with no planTag.
      case "VOICE_GETTING_OVER":
        intent = new Intent(scope.app.getContext(), RechargeBrowserActivity.class);
        bundle.putString("simSerial", simSerial);
        bundle.putString("source", "alert_noti_voice_getting_over");
        break;
      default:
        throw new ResponseBugException("Invalid alertId for getting intent: " + alertId);
    }
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * Returns the active serial that owns the DATA account with the latest refreshTs. The first
   * serial is kept as a fallback, so it is returned when no DATA account carries a refreshTs, and
   * null is returned when there are no active serials. Only entries whose accountType value is the
   * AccountType.DATA constant itself pass the identity check.
   */
  private static String findDataSimSerial() {
    List<String> serials = scope.ad.vaaduka.getAllActiveSerials();
    String maxSerial = null;
    long maxTs = Long.MIN_VALUE;
    for (String serial : serials) {
      if (scope.string.isBlank(maxSerial)) maxSerial = serial;
      Iterable<Json> active = scope.ad.vaaduka.getActiveAccounts(serial);
      for (Json j : active) {
        if (j.opt("accountType") != AccountType.DATA) continue;
        long refreshTs = j.optLong("refreshTs", Long.MIN_VALUE);
        if (refreshTs > maxTs) {
          maxTs = refreshTs;
          maxSerial = serial;
        }
      }
    }
    return maxSerial;
  }

  /**
   * Collects the values filled into the notification text. SIM fields need a non-blank serial, and
   * account fields need a found account. Those fields are operator, pack_type, fancy_expiry (only
   * for a positive expiry) and bal (only for a non-negative bestBalance of a DATA account).
   * app_name and threshold are always put, and the rate argument, which notifyAlert fills with the
   * deduction, becomes the deduction field.
   */
  private static Json buildAlertDetails(String simSerial, String accKey, String packageName, Double rate) {
    Json json = new Json();
    if (scope.string.isNotBlank(simSerial)) {
      Json jSim = scope.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
      json.put("operator", jSim.optString("operator", null));
      if (scope.string.isNotBlank(accKey)) {
        Json acc = scope.ad.vaaduka.getAccount(simSerial, accKey);
        if (acc != null) {
          String accountType = acc.optString("accountType", null);
          json.put("pack_type", accountType);
          // A missing expiry or bestBalance defaults to -Double.MAX_VALUE, so it fails the checks
          // below.
          Double expiry = acc.optDouble("expiry", -Double.MAX_VALUE);
          if (expiry > 0d) {
            json.put("fancy_expiry", FancyTimeFormatter.getFancyDay(expiry.longValue()));
          }
          Double bestBalance = acc.optDouble("bestBalance", -Double.MAX_VALUE);
          if (bestBalance >= 0 && AccountType.getType(accountType) == AccountType.DATA) {
            Pair<String, String> balance = AccountUtils.getBalance(AccountType.DATA, bestBalance);
            json.put("bal", balance.first + " " + balance.second);
          }
        }
      }
    }
    String appName = scope.android.getAppName(packageName);
    json.put("app_name", appName);
    json.put("threshold", scope.ad.alertManager.getDataThreshold());
    if (rate != null) {
      Pair<String, String> pair = AccountUtils.getBalance(AccountType.MAIN, rate);
      // The two parts are joined as second then first, the reverse of the bal field above.
      json.put("deduction", pair.second + " " + pair.first);
    }
    return json;
  }
}
