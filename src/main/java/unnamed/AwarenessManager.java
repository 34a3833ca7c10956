/*
 * Schedules and raises two local notifications: a one-time recharge nudge, and a message shown
 * when a first-message usage event arrives. init loads the saved settings and subscribes to the
 * first-message event id. Unless the recharge nudge is recorded as shown, init also starts a timer
 * whose id is kept in pendingAsyncId. When the matching response arrives, onResponse picks an
 * active SIM, builds a RechargeBrowserActivity intent, requests the notification and records it as
 * shown, so later init calls skip the timer. onEvent routes the subscribed event to
 * showFirstMessageNotification, which opens TalktimeActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;
import in.zalridor.mu.ds.Json;

public class AwarenessManager implements SummaryProvider {
  /**
   * Despite its name, this is the shared environment; its eventBus, asyncBus, ad, screen, string
   * and app members supply the buses and helpers used below.
   */
  private static final MuEnvironment logger = MuEnvironment.get("AwarenessManager");

  private static AwarenessManager instance;

  private AwarenessSettings settings;
  /**
   * Id of the last timer started in init; onResponse drops any callback that carries another id.
   */
  private int pendingAsyncId;


  /**
   * The dlr argument reaches only the constructor, which does not use it, and later calls return
   * the first instance.
   */
  public static AwarenessManager getDefault(MuEnvironment dlr) {
    if (instance == null) {
      instance = new AwarenessManager(dlr);
    }
    return instance;
  }

  private AwarenessManager(MuEnvironment dlr) {
  }

  @Override
  public void init(Json moduleSettings, boolean premiumUser, boolean extenderFeatureEnabled,
                   boolean foldoutFeatureEnabled) {
    settings = new AwarenessSettings(moduleSettings);

    logger.eventBus.subscribe(this, "Vaaduka.Fpn.eventId");

    if (!settings.isNewPackNotiShown()) {
      // The delay is 10*60*1000 = 600000, and the returned id is kept so that onResponse can match
      // it.
      pendingAsyncId = logger.asyncBus.setTimeout(logger, this, "isNewPackNotiShown", 10*60*1000);
    }
  }

  /**
   * Has no direct callers here and runs when the async bus answers. The flag set at the end stops
   * init from starting the timer again, so the nudge is shown at most once for the saved settings.
   */
  private void onResponse(int asyncId, ResponseCode respCode, Json res) {

    logger.log.trace("onResponse asyncId:{} code:{} res:{}, serial:{}", asyncId, respCode, res);
    if (asyncId != pendingAsyncId) {
      return;
    }

    Json jsJob = null;
    // Takes the first active SIM that the notEquals check against "RJ" does not skip. With no such
    // SIM nothing is shown and the flag stays false, so the timer is started again on the next
    // init.
    for (Json temp : logger.ad.vaaduka.getActiveVaadukaSimsJson()) {
      if (!logger.string.notEquals(temp.getString("op"), "RJ")) {
        continue;
      }

      jsJob = temp;
      break;
    }

    if (jsJob == null) {
      return;
    }

    String op = jsJob.getString("op");
    String cir = jsJob.getString("cir");

    String notiText = logger.ad.master.getClientString("AwarenessIntroRechTextGeneral");
    String notiTitle = logger.ad.master.getClientString("AwarenessIntroRechTitleGeneral");
    String planTag = logger.string.equals(jsJob.getString("op"), "RJ") ? SuggestionCategory.TOPUP.name : SuggestionCategory.DATA.name;


    // The extras tell RechargeBrowserActivity which SIM and plan category to open, marked with
    // source "adhoc" and filterNew true.
    Bundle data = new Bundle();
    data.putString("simSerial", jsJob.getString("serial"));
    data.putString("planTag", planTag);
    data.putString("source", "adhoc");
    data.putBoolean("filterNew", true);
    Intent intent = new Intent(logger.app.getContext(), RechargeBrowserActivity.class);
    intent.putExtras(data);

    Bitmap bm = logger.screen.drawableToBitmap(R.drawable.logo_orange_120);
    logger.ad.notification.requestNotification(NotiType.INTRO_RECHARGE, intent, notiTitle, notiText, bm,
            null, R.drawable.white_icon, null);


    // Persisted at once through AwarenessSettings.save, so the nudge is not scheduled again after
    // a restart.
    settings.setNewPackNotiShown(true);

  }

  /**
   * Has the void onEvent(String, Json) shape that Subscription2 looks up by reflection. Only the
   * event id subscribed in init is handled and any other id is ignored. A missing oldBalance
   * becomes -Double.MAX_VALUE.
   */
  private void onEvent(String eventId, Json serial) {

    logger.log.trace("onEvent: {}, {}", eventId, serial);
    switch (eventId) {
      case "Vaaduka.Fpn.eventId":
        showFirstMessageNotification(serial.optJson("usage"), serial.optDouble("oldBalance", -Double.MAX_VALUE));
        break;
    }
  }

  /**
   * For MAIN and TT accounts, the pair from AccountUtils.getBalance is printed second then first;
   * for other types it is printed first then second. Example: accType MAIN, value 50 and bal 0
   * give the currently-balance string followed by balValue.second, a space and balValue.first,
   * with no expiring part.
   */
  private void showFirstMessageNotification(Json userUsageSetting, double oldBalance) {

    logger.log.info("Creating first message parsed notification");

    String serial = userUsageSetting.getString("serial");
    AccountType accType = (AccountType) userUsageSetting.opt("accType");
    String accKey = userUsageSetting.optString("accKey", null);
    double balance = userUsageSetting.optDouble("bal", 0);
    double value = userUsageSetting.optDouble("value", 0);

    String value_text;
    String detail_text;

    Context context = logger.app.getContext();
    Intent intent = new Intent(context, TalktimeActivity.class);
    Bundle data = new Bundle();
    data.putString("simSerial", serial);
    data.putDouble("oldBal", oldBalance);
    data.putString("accountKey", accKey);
    intent.putExtras(data);

    String notiTitle = logger.screen.getString(R.string.how_much_fpn);

    Pair<String,String> balValue;
    balValue = AccountUtils.getBalance(accType, value);
    detail_text = logger.screen.getString(R.string.currently_fpn_bal);
    if(accType == AccountType.MAIN || accType == AccountType.TT) {
      detail_text += balValue.second + " " + balValue.first;
    } else {
      detail_text += balValue.first + " " + balValue.second;
    }

    // A bal of 0 or less, including a missing bal, adds no expiring-soon part.
    if(balance > 0 ) {
      balValue = AccountUtils.getBalance(accType, balance);
      value_text = detail_text;
      detail_text = value_text + ", " + logger.screen.getString(R.string.will_be_expiring_soon_fpn);
      if(accType == AccountType.MAIN || accType == AccountType.TT) {
        detail_text += balValue.second + " " + balValue.first;
      } else {
        detail_text += balValue.first + " " + balValue.second;
      }
    }


    Bitmap bm = logger.screen.drawableToBitmap(R.drawable.logo_orange_120);
    logger.ad.notification.requestNotification(NotiType.FPN, intent, detail_text, notiTitle, bm,
        logger.ad.notification.getSimIconForSerial(serial), R.drawable.white_icon);
  }

  /**
   * Always returns null, whatever opt is.
   */
  @Override
  public Json getSummary(String opt) {
    return null;
  }
}
