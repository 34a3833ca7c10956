/*
 * Runs a started Android service that keeps one ongoing foreground notification showing up to two
 * SIM slots, or an error prompt while setup is incomplete. onCreate subscribes to hub event-bus
 * topics and calls loadConfig, which reads the theme and speed-ban rules, rebuilds slotPair from
 * the active SIMs and ends in updateForeground. updateForeground picks one of four outcomes: the
 * error view, no notification, the dual layout or the single layout. onEvent handles the
 * subscribed topic ids by changing slotPair or speedBps, then queues a PersistentNotificationTask.
 * The static accessors give outside helpers access to the private state and methods of a given
 * instance.
 */
package in.zalridor.bi.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Pair;
import android.widget.RemoteViews;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;
import in.zalridor.bi.ui.screen.error.ErrorActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.register.RegisterSimsActivity;
import in.zalridor.mu.ds.Json;

import java.util.Collection;
import java.util.List;

import unnamed.PersistentNotificationTask;
import unnamed.AccountInfo;
import unnamed.NotificationSlot;
import unnamed.SimErrorUtil;
import unnamed.AppErrorType;
import unnamed.MuEnvironment;

public class PersistentNotification extends Service {

  /**
   * PendingIntent request codes. Several intents target LandingActivity with FLAG_UPDATE_CURRENT,
   * so distinct codes keep each button's intent and extras from replacing another's. reqRegister
   * is also used for the error prompt.
   */
  private final int reqSlotOne = 50, reqSlotTwo = 51, reqLanding = 52, reqRegister = 53;
  /**
   * Set in onCreate and cleared in onDestroy. updateForeground checks it to decide whether to
   * restart the service after painting an error.
   */
  public static boolean isRunning = false;

  private static final MuEnvironment hub = MuEnvironment.get("PersistentNotification");

  /**
   * speedOff is true when a speed-ban rule matches this device. speedBps is the last rate from
   * DataMeter.Speed events, reset to 0 by loadConfig.
   */
  private boolean speedOff;
  private long speedBps;

  private String theme;
  /**
   * Static two-element array shared with callers of getFlags.
   */
  private static boolean[] flags = new boolean[2];
  /**
   * Raw Pair of NotificationSlot. first holds slot index 0 and second holds every other index;
   * null means that slot is empty. Pair is immutable, so assignSlot replaces the whole pair.
   */
  private Pair slotPair;

  // Accessors used by NotificationSlot and PersistentNotificationTask

  public static MuEnvironment getHub() {
    return hub;
  }

  public static boolean[] getFlags() {
    return flags;
  }

  public static String getTheme(PersistentNotification notification) {
    return notification.theme;
  }

  /**
   * Delegates to setTextColors, which paints the pair-layout background and every slot text id in
   * one colour.
   */
  public static void applyColors(PersistentNotification notification, RemoteViews view, int color) {
    notification.setTextColors(view, color);
  }

  public static void addSim(PersistentNotification notification, Json vaadukaSim) {
    notification.registerSim(vaadukaSim);
  }

  public static void refresh(PersistentNotification notification) {
    notification.updateForeground();
  }

  public static void restart(PersistentNotification notification) {
    notification.restartService();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before loadConfig runs updateForeground, so an error shown during creation does not
    // trigger restartService.
    isRunning = true;
    hub.eventBus.subscribe(this,
        "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.SimInserted.eventId", "Vaaduka.SimRemoved.eventId", "Android.UserPresent", "Android.ScheduleTask",
        "UPDATE_CLIENT_PREF", "Permission.EventId",
        "DataMeter.Speed.EventId",
        "Doorsanchar.SimInserted.EventId", "Doorsanchar.SimRemoved.EventId",
        "Doorsanchar.Internet.EventId", "Master.SyncData.eventId",
        "UserVerification.Email.EventId", "Accessibility.People.EventId"
    );
    loadConfig();
  }

  private void loadConfig() {
    theme = (String) hub.app.getClientPref("ClientPref.notificationTheme", "default");
    speedBps = 0;
    speedOff = false;
    // Clearing both slots lets a SIM that is no longer active drop out; the loop below refills
    // them from the active SIM list.
    slotPair = Pair.create(null, null);

    // Speed-ban rules are consulted only once deviceInfo init is "done"; until then speedOff stays
    // false.
    String deviceInfoState = (String) hub.app.getInitState("deviceInfo");
    if (hub.string.equals(deviceInfoState, "done")) {
      Json genConfig = hub.ad.master.getGenericClientValue("PERSISTENT_NOTIFICATION", "CONFIG");
      if (genConfig != null) {
        for (Json rule : (Iterable<Json>) genConfig.getJsonArray("speedBanPairs")) {
          String device = rule.getString("device");
          String os = rule.getString("os");
          // Each rule field is a regex, and matches() must cover the whole string. For example, os
          // "2[6-8]" matches SDK_INT 27 as "27". The first rule matching both fields sets speedOff
          // and ends the loop.
          boolean match1 = Build.MANUFACTURER.matches(device);
          boolean match2 = ("" + Build.VERSION.SDK_INT).matches(os);
          if (match1 && match2) {
            speedOff = true;
            break;
          }
        }
      }
    }

    Bundle bundle = new Bundle();
    bundle.putString("speedOff", speedOff ? "true" : "false");
    hub.ad.analytics.logEvent("pn_speed_config", bundle);

    // Each active SIM goes through registerSim. Two SIMs with the same non-zero index both land in
    // second, and the later one wins.
    for (Json json : hub.ad.vaaduka.getActiveVaadukaSimsJson())
      registerSim(json);

    updateForeground();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isRunning = false;
    // Topic list must mirror the one in onCreate so no subscription outlives the service.
    hub.eventBus.unsubscribe(this,
        "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.SimInserted.eventId", "Vaaduka.SimRemoved.eventId", "Android.UserPresent", "Android.ScheduleTask",
        "UPDATE_CLIENT_PREF", "Permission.EventId",
        "DataMeter.Speed.EventId",
        "Doorsanchar.SimInserted.EventId", "Doorsanchar.SimRemoved.EventId",
        "Doorsanchar.Internet.EventId", "Master.SyncData.eventId",
        "UserVerification.Email.EventId", "Accessibility.People.EventId"
    );
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    hub.log.trace("on start command getting called");
    updateForeground();
    // START_STICKY asks the system to recreate the service after it is killed; every start
    // re-renders the notification.
    return Service.START_STICKY;
  }

  private void updateForeground() {

    // Error prompts take precedence over slot content. If the service is marked not running, it is
    // stopped and started again through restartService.
    if (showErrorNotification()) {
      if (isRunning == false)
        restartService();
      return;
    }

    String notifyPersistent = (String) hub.app.getClientPref("ClientPref.notifyPersistent", "off");
    if (hub.string.equals(notifyPersistent, "off")) {
      stopForeground(true);
      return;
    }

    // Nothing is shown until the service has connected at least once, even when the preference is
    // on.
    boolean onceOnline = (boolean) hub.app.getGlobalSetting("accServiceEverConnected", false);
    if (onceOnline == false) {
      stopForeground(true);
      return;
    }

    if ((slotPair.first == null || ((NotificationSlot) slotPair.first).isEmpty()) &&
        (slotPair.second == null || ((NotificationSlot) slotPair.second).isEmpty())) {
      stopForeground(true);
      return;
    }

    // Both slots have content. If either holds inactive data, loadConfig rebuilds from the active
    // SIMs and then re-enters updateForeground instead of drawing stale data.
    if (slotPair.first != null && ((NotificationSlot) slotPair.first).isEmpty() == false &&
        slotPair.second != null && ((NotificationSlot) slotPair.second).isEmpty() == false) {

      if (((NotificationSlot) slotPair.first).hasInactive() ||
          ((NotificationSlot) slotPair.second).hasInactive())
        loadConfig();
      else
        showDualNotification(slotPair);
      return;
    }

    // The earlier returns leave exactly one non-empty slot here, so the fallback to second is
    // never null or empty.
    NotificationSlot nonEmptySlot = (slotPair.first != null && ((NotificationSlot) slotPair.first).isEmpty() == false) ?
        (NotificationSlot) slotPair.first :
        (NotificationSlot) slotPair.second;

    if (nonEmptySlot.hasInactive())
      loadConfig();
    else
      showSingleNotification(nonEmptySlot);
  }

  private boolean showErrorNotification() {

    boolean onceOnline = (boolean) hub.app.getGlobalSetting("accServiceEverConnected", false);
    // A missing deviceInfo state defaults to "notDone", so an unknown state counts as incomplete
    // setup.
    String deviceInfoState = (String) hub.app.getInitState("deviceInfo", "notDone");
    boolean initCompleted = hub.string.equals(deviceInfoState, "done");
    // Short-circuits, so the eligible-serial check runs only after init is done.
    boolean hasEligibleSancharSerials = initCompleted && SimErrorUtil.hasEligibleSancharSerials(hub);
    AppErrorType appError = SimErrorUtil.findAppErrors(hub);
    boolean serviceConnected = hub.android.isAccServiceEnabled();
    boolean hasPermissions = hub.app.getMissingPerms().isEmpty();
    boolean noErrors = (appError == null);

    if (initCompleted == false ||
        hasEligibleSancharSerials ||
        hub.string.isNotBlank((CharSequence) hub.app.getGlobalSetting("emailId", "")) == false ||
        hasPermissions == false ||
        noErrors == false ||
        (onceOnline && serviceConnected == false)) {

      hub.log.warn("painting persistent notification for error");
      RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_wrapper_new);
      applyTheme(view);

      Bundle bundle = new Bundle();
      bundle.putString("inv_mode", "noti_pn");
      String text;
      Class errorClass;

      // The else-if order decides which message wins when several problems hold. For example,
      // missing permissions plus a blank email shows the permissions text.
      if (initCompleted == false) {
        text = getString(R.string.perms_and_setup_remaining);
        errorClass = LandingActivity.class;
      } else if (hasEligibleSancharSerials) {
        // Takes the operator name of the first active SIM whose serial is not yet registered and
        // whose IMSI maps to a named operator; it stays "" when none qualifies.
        String operatorName = "";
        List<String> vaadukaSerials = hub.ad.vaaduka.getAllSerials();
        for (Json jActiveSim : hub.ad.vaaduka.getActiveSancharSimsJson()) {
          if (vaadukaSerials.contains(jActiveSim.getString("SerialNumber")))
            continue;
          String imsi = jActiveSim.getString("Imsi");
          Pair<String, String> pair = hub.ad.master.getOpcrForImsi(imsi);
          if (pair == null)
            continue;
          String opcr = pair.first;
          String name = hub.ad.master.getOperatorName(opcr);
          if (name != null) {
            operatorName = name;
            break;
          }
        }
        text = getString(R.string.one_step_to_complete_onboarding, operatorName);
        errorClass = RegisterSimsActivity.class;
      } else if (hasPermissions == false) {
        text = getString(R.string.noti_permissions_missing);
        errorClass = PermissionActivity.class;
      } else if (hub.string.isBlank((CharSequence) hub.app.getGlobalSetting("emailId", ""))) {
        text = getString(R.string.email_authentication_incomplete);
        errorClass = LandingActivity.class;
      } else if (serviceConnected == false) {
        text = getString(R.string.please_enable_your_service_to_avoid_interruptions, getString(R.string.accessibility));
        errorClass = LandingActivity.class;
      } else {
        // Reached only when appError is non-null: every other condition in the guard has its own
        // branch above.
        text = getString(appError.errNoti);
        errorClass = ErrorActivity.class;
        bundle.putSerializable("error_message", appError);
        bundle.putSerializable("server_reason", appError.message);
      }

      view.setTextViewText(R.id.errorText, text);
      Intent errorIntent = new Intent(hub.app.getContext(), errorClass);
      errorIntent.putExtras(bundle);
      // CLEAR_TASK together with NEW_TASK opens the error screen in a fresh task, and
      // TaskStackBuilder adds its declared parents beneath it.
      errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent pendingIntent = TaskStackBuilder.create(hub.app.getContext())
          .addNextIntentWithParentStack(errorIntent)
          .getPendingIntent(reqRegister, PendingIntent.FLAG_UPDATE_CURRENT);

      view.setOnClickPendingIntent(R.id.notification_wrapper, pendingIntent);
      startForegroundNotification(view);
      return true;
    }
    return false;
  }

  // Receives the events subscribed to in onCreate
  private void onEvent(String eventId, Json data) {
    hub.log.trace("eventId:{} received", eventId);

    // Cases that only break still fall through to the task queued at the end.
    switch (eventId) {
      case "Android.UserPresent":
        break;

      case "Master.SyncData.eventId":
        Collection<String> colls = data.optStringList("Coll");
        // Reloads only when the synced collections include generic-client config, which holds the
        // speed-ban rules.
        if (colls.contains("genericclient") || colls.contains("gcversion"))
          loadConfig();
        break;

      case "Vaaduka.SimInserted.eventId":
        Json vaadukaSim = data.optNewJson("vaadukaSim");
        registerSim(vaadukaSim);
        break;

      case "Vaaduka.SimRemoved.eventId":
        vaadukaSim = data.optNewJson("vaadukaSim");
        // A missing slot defaults to Integer.MIN_VALUE, which is not 0, so assignSlot clears the
        // second slot.
        int slot = vaadukaSim.optInt("slot", Integer.MIN_VALUE);
        assignSlot(null, slot);
        break;

      case "Vaaduka.AccountNew.eventId":
        Json acc = data.optNewJson("acc");
        updateSlot(acc.optString("simSerial", null), new AccountInfo(acc));
        break;

      case "Vaaduka.AccountUpdated.eventId":
        acc = data.optNewJson("acc");
        String simSerial;
        Json vsim;

        // An active account updates its slot in place. An inactive one re-registers the SIM, which
        // builds a fresh slot from the active accounts only.
        if (acc.optBoolean("isActive", false))
          updateSlot(acc.optString("simSerial", null), new AccountInfo(acc));
        else {
          simSerial = acc.optString("simSerial", null);
          vsim = hub.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
          if (vsim != null)
            registerSim(vsim);
        }
        break;

      case "Vaaduka.AccountRemoved.eventId":
        acc = data.optNewJson("acc");
        simSerial = acc.optString("simSerial", null);
        vsim = hub.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
        if (vsim != null)
          registerSim(vsim);
        break;

      case "Permission.EventId":
        break;

      case "Doorsanchar.SimInserted.EventId":
        break;

      case "Doorsanchar.SimRemoved.EventId":
        break;

      case "Doorsanchar.Internet.EventId":
        break;

      case "UPDATE_CLIENT_PREF":
        String notificationTheme = (String) hub.app.getClientPref("ClientPref.notificationTheme", "default");
        // Reloads only when the theme preference actually changed.
        if (hub.string.notEquals(theme, notificationTheme)) {
          loadConfig();
        }
        break;

      case "DataMeter.Speed.EventId":
        // Stored only; it is used the next time startForegroundNotification runs.
        speedBps = data.optLong("bps", 0);
        break;

      case "UserVerification.Email.EventId":
        break;

      case "Android.ScheduleTask":
        loadConfig();
        break;

      case "Accessibility.People.EventId":
        break;
    }
    // Queued after every event, including those that change nothing here; the task holds this
    // instance.
    hub.todo.add(hub, new PersistentNotificationTask(this));
  }

  private void restartService() {
    Intent intent = new Intent(hub.app.getContext(), PersistentNotification.class);
    hub.app.getContext().stopService(intent);
    hub.app.getContext().startService(intent);
  }

  /**
   * A new slot replaces whatever occupied its index, then receives each active account for the
   * SIM's serial. A null SIM is ignored.
   */
  private void registerSim(Json vaadukaSim) {
    if (vaadukaSim == null)
      return;
    String serial = vaadukaSim.optString("serial", null);
    NotificationSlot slot = new NotificationSlot(this, vaadukaSim);
    registerSlot(slot);
    for (Json acc : (Iterable<Json>) hub.ad.vaaduka.getActiveAccounts(serial))
      slot.update(new AccountInfo(acc));
  }

  private void updateSlot(String serial, AccountInfo accountInfo) {
    Json vaadukaSim = hub.ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial);
    if (vaadukaSim == null) {
      hub.log.warn("sim {} not present yet", serial);
      return;
    }

    // Index 0 selects first; any other value, including the MIN_VALUE default, selects second.
    int preferredSlot = vaadukaSim.optInt("slot", Integer.MIN_VALUE);
    NotificationSlot slot = (preferredSlot == 0) ?
        (NotificationSlot) slotPair.first :
        (NotificationSlot) slotPair.second;

    // An empty target slot is created and registered before it receives the account.
    if (slot == null) {
      slot = new NotificationSlot(this, vaadukaSim);
      registerSlot(slot);
    }
    slot.update(accountInfo);
  }

  private void registerSlot(NotificationSlot slot) {
    assignSlot(slot, slot.slot);
  }

  private void assignSlot(NotificationSlot slot, int index) {
    // Only index 0 maps to first; every other index, including negatives, maps to second. A null
    // slot empties that position.
    if (index == 0)
      slotPair = Pair.create(slot, slotPair.second);
    else
      slotPair = Pair.create(slotPair.first, slot);
  }

 private void showSingleNotification(NotificationSlot slot) {
    RemoteViews view = new RemoteViews(getPackageName(), R.layout.slot_single_wrapper_new);
    applyTheme(view);
    view.removeAllViews(R.id.slot_one);
    // true requests the single-slot form of the slot view; the dual layout passes false.
    view.addView(R.id.slot_one, slot.buildRemoteViews(true));

    switch (theme) {
      case "dark":
        view.setInt(R.id.slot_single_wrapper, "setBackgroundColor", hub.screen.getColor(R.color.grayBackgroundNew));
        break;
      case "light":
        view.setInt(R.id.slot_single_wrapper, "setBackgroundColor", hub.screen.getColor(R.color.lightgreybg));
        break;
      // Any unrecognised theme falls through to this branch, which reads AppTheme's textColor with
      // a grey fallback and recycles the TypedArray after reading it.
      case "default":
      default:
        TypedArray array = obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.textColor});
        int deviceThemeColor = array.getColor(0, hub.screen.getColor(R.color.grey_background_new));
        view.setInt(R.id.slot_single_wrapper, "setBackgroundColor", deviceThemeColor);
        array.recycle();
        break;
    }

    String family = slot.serial;
    // Both buttons open Landing with the slot serial; separate request codes keep them as distinct
    // PendingIntents.
    view.setOnClickPendingIntent(R.id.reset, buildLandingIntent(reqSlotOne, slot.serial));
    view.setOnClickPendingIntent(R.id.airplane, buildLandingIntent(reqSlotTwo, family));
    view.setOnClickPendingIntent(R.id.notification_family, buildLandingIntent(reqLanding, "Screen.Landing.Family.Tag"));
    startForegroundNotification(view);
  }

  /**
   * The parameter shadows the field. The caller passes the field only after checking that both
   * slots are non-null and non-empty.
   */
  private void showDualNotification(Pair slotPair) {
    RemoteViews view = new RemoteViews(getPackageName(), R.layout.slot_pair_wrapper_new);
    applyTheme(view);
    view.removeAllViews(R.id.slot_one);
    view.removeAllViews(R.id.slot_two);
    view.addView(R.id.slot_one, ((NotificationSlot) slotPair.first).buildRemoteViews(false));
    view.addView(R.id.slot_two, ((NotificationSlot) slotPair.second).buildRemoteViews(false));

    view.setOnClickPendingIntent(R.id.slot_one, buildLandingIntent(reqSlotOne, ((NotificationSlot) slotPair.first).serial));
    view.setOnClickPendingIntent(R.id.slot_two, buildLandingIntent(reqSlotTwo, ((NotificationSlot) slotPair.second).serial));
    view.setOnClickPendingIntent(R.id.notification_family, buildLandingIntent(reqLanding, "Screen.Landing.Family.Tag"));
    startForegroundNotification(view);
  }

  private void setTextColors(RemoteViews view, int color) {
    view.setInt(R.id.slot_pair_wrapper, "setBackgroundColor", color);
    view.setTextColor(R.id.slot_one_phone, color);
    view.setTextColor(R.id.slot_one_tally, color);
    view.setTextColor(R.id.slot_one_status, color);
    view.setTextColor(R.id.slot_two_phone, color);
    view.setTextColor(R.id.slot_two_tally, color);
    view.setTextColor(R.id.slot_two_status, color);
    view.setTextColor(R.id.notification_heading, color);
    view.setTextColor(R.id.slot_two_status_action, color);
    view.setTextColor(R.id.slot_one_status_action, color);
  }

  private void startForegroundNotification(RemoteViews collapsed) {
    String prefChoice = (String) hub.app.getClientPref("ClientPref.notifyPersistent");
    boolean prefAllowed = hub.string.equals(prefChoice, "speed");
    // The speed icon needs all three: the preference set to "speed", no ban match and an active
    // internet connection.
    boolean speedOn = prefAllowed && speedOff == false && hub.android.isInternetActive();

    NotificationCompat.Builder builder;
    // Android O and later require a channel id; "default" is used here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(this, "default");
    } else
      builder = new NotificationCompat.Builder(this);

    builder.setContent(collapsed)
        .setOngoing(true);

    // The level argument passes the clamped speed to the icon drawable, and the priority rises to
    // MAX while speed is shown.
    if (speedOn)
      builder.setSmallIcon(R.drawable.ic_speed_icon, getSpeedBpsAsInt())
          .setPriority(NotificationCompat.PRIORITY_MAX);
    else
      builder.setSmallIcon(R.drawable.zalridor)
          .setPriority(NotificationCompat.PRIORITY_MIN);

    // The fixed id 111 means each call replaces the same notification rather than adding one.
    startForeground(111, builder.build());
  }

  private PendingIntent buildLandingIntent(int requestCode, String family) {
    Intent landingIntent = new Intent(hub.app.getContext(), LandingActivity.class);
    Bundle bundle = new Bundle();
    // fragmentTag carries either a slot serial or the family screen tag.
    bundle.putString("fragmentTag", family);
    bundle.putString("inv_mode", "noti_pn");
    landingIntent.putExtras(bundle);
    return TaskStackBuilder.create(hub.app.getContext())
        .addNextIntentWithParentStack(landingIntent)
        .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private int getSpeedBpsAsInt() {
    // Clamps the long to int range. For example, 3000000000 becomes 2147483647; smaller values,
    // negatives included, pass through unchanged.
    return (speedBps < Integer.MAX_VALUE) ?
        (int) speedBps :
        Integer.MAX_VALUE;
  }

  private void applyTheme(RemoteViews view) {
    view.setTextViewText(R.id.notification_heading, getResources().getString(R.string.app_name));
    // An unrecognised theme leaves only the heading text set, with its colour unchanged.
    switch (theme) {
      case "default":
        TypedArray array = obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.textColor});
        int deviceThemeColor = array.getColor(0, hub.screen.getColor(R.color.grey_background_new));
        view.setTextColor(R.id.notification_heading, deviceThemeColor);
        array.recycle();
        break;
      case "dark":
        view.setTextColor(R.id.notification_heading, hub.screen.getColor(R.color.grayBackgroundNew));
        break;
      case "light":
        view.setTextColor(R.id.notification_heading, hub.screen.getColor(R.color.lightgreybg));
        break;
    }
  }
}
