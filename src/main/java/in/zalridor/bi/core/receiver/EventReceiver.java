/*
 * Turns Android system broadcasts and its own scheduled alarms into named events on the shared
 * event bus, and handles install-referrer broadcasts. init() registers this instance for screen,
 * shutdown, connectivity, phone-state, SIM, SMS and hotspot broadcasts, and sets an hourly and a
 * half-hourly repeating alarm that come back to this class. onReceive first makes sure the ad
 * subsystem is initialised and handles the install referrer. Other broadcasts are ignored until
 * init() has run. It then converts the intent extras to Json and posts an event according to the
 * action, or acts directly on notification dismissals and clicks.
 */
package in.zalridor.bi.core.receiver;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import in.zalridor.mu.ds.Json;

import java.util.Calendar;

import unnamed.AdManager;
import unnamed.ReceiverModule;
import unnamed.MuEnvironment;

public class EventReceiver extends WakefulBroadcastReceiver {

    /**
     * Static, so every instance in the process sees it, including instances the system creates for
     * manifest-declared broadcasts. It records whether init() has finished, and until then
     * onReceive drops everything except install-referrer broadcasts.
     */
    private static boolean initialized;
    private static final MuEnvironment helper = MuEnvironment.get( "EventReceiver");

    public EventReceiver() {
        helper.log.info("In Def-Constructor");
    }

    /**
     * Needs the app context from the environment. Calling it again replaces both alarms, because
     * AlarmManager matches PendingIntents by action and component.
     */
    public void init() {

        Context context = helper.app.getContext();

        IntentFilter intentFilter = new IntentFilter();
        // The high priority puts this receiver ahead of lower-priority receivers when these
        // actions arrive as ordered broadcasts.
        intentFilter.setPriority(999);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction( TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction( "android.intent.action.SIM_STATE_CHANGED");
        intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");

        // Registering at runtime matters for screen on/off, which Android delivers only to
        // receivers registered this way.
        context.registerReceiver(this, intentFilter);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // An explicit intent with a private action string, so only this class receives it;
        // onReceive switches on "action_scheduled_task".
        Intent alarmIntent = new Intent("action_scheduled_task", null,
                context, EventReceiver.class);
        PendingIntent pendingNotifyIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, 0);

        Calendar calendar = helper.date.getCalendarInstance();
        // Rounds up to the next full hour, e.g. 14:37:12.345 becomes 15:00:00.000. At 23:xx, hour
        // 24 is rolled into the next day's midnight by a lenient Calendar.
        calendar.set( Calendar.HOUR_OF_DAY, calendar.get( Calendar.HOUR_OF_DAY) + 1);
        calendar.set( Calendar.MINUTE, 0);
        calendar.set( Calendar.SECOND, 0);
        calendar.set( Calendar.MILLISECOND, 0);

        // RTC_WAKEUP wakes the device for the alarm. The first alarm is at the next top of the
        // hour, then one every hour after that.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HOUR,
                pendingNotifyIntent);


        AlarmManager halfHourAlarm = ( AlarmManager) helper.app.getContext().getSystemService( Context.ALARM_SERVICE);

        Intent halfHourIntent = new Intent( "action_half_hour_task", null,
                helper.app.getContext(), EventReceiver.class);
        // Shares request code 0 with the hourly alarm. The PendingIntents stay separate because
        // their actions differ.
        PendingIntent halfHourPendingIntent = PendingIntent.getBroadcast( helper.app.getContext(), 0,
                halfHourIntent, 0);

        Calendar halfHourCal = helper.date.getCalendarInstance();
        // Rounds up to the next half hour: 14:12 becomes 14:30, and 14:45 becomes 15:00 on the
        // hour.
        if( halfHourCal.get( Calendar.MINUTE) < 30) {
            halfHourCal.set( Calendar.MINUTE, 30);
        } else {
            halfHourCal.set( Calendar.HOUR_OF_DAY, halfHourCal.get( Calendar.HOUR_OF_DAY) + 1);
            halfHourCal.set( Calendar.MINUTE, 0);
        }

        halfHourCal.set( Calendar.SECOND, 0);
        halfHourCal.set( Calendar.MILLISECOND, 0);

        halfHourAlarm.setRepeating( AlarmManager.RTC_WAKEUP, halfHourCal.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, halfHourPendingIntent);

        // Set only after the registration and both alarms are in place.
        initialized = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Gives the ad subsystem the class, method and action that triggered its initialisation,
        // so it is ready before any handling below.
        if( !AdManager.isReady()) {
            Json servicesJson = new Json();
            servicesJson.put( "className",  "EventReceiver");
            servicesJson.put( "methodName", "onReceive");
            servicesJson.put( "extraInfo", intent.getAction());

            helper.ad.init( servicesJson);
        }

        helper.log.trace( "intent received {}", intent.getAction());
        // Handled before the initialized check, so a referrer broadcast is processed even in a
        // process where init() has not run. Returns without posting any other event.
        if( helper.string.equals( "com.android.vending.INSTALL_REFERRER", intent.getAction())) {
            handleInstallReferrer( intent);
            return;
        }

        helper.log.trace("Intent in event receiver - {}", intent);
        if (!initialized)
            return;
        try {
            // Extras are converted once and forwarded as the payload of most events. Alarm-driven
            // events get an empty Json instead.
            Json extraInfo = helper.android.bundleToJson(intent.getExtras());

            helper.log.info("data:{}", intent.getDataString());

            helper.log.trace("intent data:{}", extraInfo);
            // Each recognised action maps to one event name. Actions with no case fall out of the
            // switch without effect.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    helper.eventBus.post(helper, "Android.ScreenOff", extraInfo);
                    break;

                case Intent.ACTION_SCREEN_ON:
                    helper.eventBus.post(helper, "Android.ScreenOn", extraInfo);

                    // A screen-on while the keyguard is not locked (no lock screen, or already
                    // unlocked) is also reported as UserPresent.
                    KeyguardManager keyguardManager =
                            (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                    if( keyguardManager != null && !keyguardManager.isKeyguardLocked()) {
                        helper.eventBus.post(helper, "Android.UserPresent", extraInfo);
                    }

                    break;

                case Intent.ACTION_USER_PRESENT:
                    helper.eventBus.post(helper, "Android.UserPresent", extraInfo);
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    helper.eventBus.post(helper, "Android.ConnectivityAction", extraInfo);
                    break;

                case Intent.ACTION_NEW_OUTGOING_CALL:
                    helper.eventBus.post(helper, "Android.NewOutgoingCall", extraInfo);
                    break;

                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    helper.eventBus.post(helper, "Android.PhoneState", extraInfo);
                    break;

                case "android.intent.action.SIM_STATE_CHANGED":
                    helper.eventBus.post(helper, "Android.SimStateChanged", extraInfo);
                    break;

                case Telephony.Sms.Intents.SMS_RECEIVED_ACTION:
                    helper.log.info("sms event in recevier:{}", extraInfo);
                    helper.eventBus.post(helper, "Android.SmsReceived", extraInfo);
                    break;

                case "action_scheduled_task":
                    helper.eventBus.post(helper, "Android.ScheduleTask", new Json());

                    // LAST_DAY_EVENT_DS holds the date stamp of the last day-change handling. A
                    // missing value never equals today's stamp, so it forces checkDayChange.
                    String lastDayEvent = ReceiverModule.instance.settings.optString("LAST_DAY_EVENT_DS", null);
                    String currentDs = helper.date.getDateStampToday();

                    if( helper.string.equals( lastDayEvent, currentDs)) {
                        Calendar calendar = helper.date.getCalendarInstance();
                        int hour = calendar.get( Calendar.HOUR_OF_DAY);
                        int min = calendar.get( Calendar.MINUTE);

                        // On the same day, this only acts in the last minutes before midnight. At
                        // 23:55 the delay is 60 - 55 = 5 minutes, i.e. 300000 ms, so DAY_END_TASK
                        // fires at midnight.
                        if( hour == 23 && min > 50) {
                            int delayInMin = 60 - min;
                            helper.asyncBus.setTimeout( helper, ReceiverModule.instance, "DAY_END_TASK", delayInMin * 60 * 1000L);
                        }

                    } else {
                        ReceiverModule.instance.checkDayChange();
                    }

                    break;

                case "action_half_hour_task":
                    helper.eventBus.post( helper, "Android.HalfHour", new Json());
                    break;

                case Intent.ACTION_SHUTDOWN:
                case "android.intent.action.QUICKBOOT_POWEROFF":
                    helper.eventBus.post(helper, "Android.ShutDown", extraInfo);
                    break;

                case Intent.ACTION_TIME_CHANGED:
                    helper.eventBus.post(helper, "Android.TimeChanged", extraInfo);
                    break;

                case Intent.ACTION_PACKAGE_ADDED: {
                    Json appJson = new Json();
                    int uid = extraInfo.optInt("android.intent.extra.UID", 0);
                    String fullPkgName = intent.getDataString();
                    // Strips the URI scheme, e.g. "package:com.example.app" becomes
                    // "com.example.app". The uid is 0 when the extra is missing.
                    String pkgName = fullPkgName.replace("package:", "");
                    helper.log.info(" install :{}", pkgName);
                    appJson.put("uid", uid);
                    appJson.put("packageName", pkgName);
                    appJson.put("fullPkgName", fullPkgName);
                    helper.eventBus.post(helper, "Android.AppInstall", appJson);
                }
                break;

                case Intent.ACTION_PACKAGE_REMOVED: {
                    Json appJson = new Json();
                    int uid = extraInfo.optInt("android.intent.extra.UID", 0);
                    String pkgName = intent.getDataString();
                    pkgName = pkgName.replace("package:", "");
                    appJson.put("uid", uid );
                    appJson.put("packageName", pkgName);
                    helper.eventBus.post(helper, "Android.AppUninstall", appJson);
                }
                break;

                case "notification_dismiss":
                    helper.ad.notification.setNotificationDismissed( extraInfo);
                    break;

                case "fcm_notification_clicked":
                case "fcm_notification_action_first":
                case "fcm_notification_action_second":
                case "fcm_notification_action_third": {
                    // The click is recorded before the URL is opened. All four click and action
                    // broadcasts open the same "url" extra.
                    helper.ad.notification.setNotificationClicked( extraInfo);

                    String url = extraInfo.getString("url");
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Chrome is targeted when it is installed. Otherwise the system picks the
                    // handler for the URL.
                    if( helper.android.isPackagePresent("com.android.chrome")) {
                        urlIntent.setPackage("com.android.chrome");
                    }
                    // NEW_TASK is required because the activity is started from the application
                    // context, not an Activity.
                    urlIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    helper.app.getContext().startActivity(urlIntent);

                } break;

                case "android.net.wifi.WIFI_AP_STATE_CHANGED": {
                    int state = intent.getIntExtra("wifi_state", 0);
                    // Only the last digit of the state is checked: 3 posts isActive true, 1 posts
                    // isActive false, and any other value posts nothing.
                    if( state % 10 == 3) {
                        helper.log.trace("Hotspot turned on");

                        Json data = new Json();
                        data.put("isActive", true);
                        helper.eventBus.post( helper, "HotspotConnectivity.EventId", data);

                    } else if( state % 10 == 1) {
                        helper.log.trace("Hotspot turned off");

                        Json data = new Json();
                        data.put("isActive", false);
                        helper.eventBus.post( helper, "HotspotConnectivity.EventId", data);
                    }
                } break;
            }

        } catch( Exception e) {
            // Any exception thrown by a handler, including a null data string or a missing "url"
            // extra, is reported through codeBug instead of escaping the receiver.
            helper.codeBug(e);
        }
    }

    /**
     * Forwards the Play install referrer to the server when possible, saves it locally, and posts
     * it as an analytics event.
     */
    private void handleInstallReferrer( Intent intent) {
        String referrer = intent.getStringExtra( "referrer");
        // "notDone" is the default when no deviceInfo init state has been recorded.
        String handle = (String) helper.app.getInitState("deviceInfo", "notDone");

        SharedPreferences sp = helper.app.getContext().getSharedPreferences("InstallReferrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor speditor = sp.edit();

        if( helper.string.isNotBlank( "")) {
            helper.log.trace( "Ignoring install referrer :{}", referrer);
            referrer = "" ;

        } else {
            // The referrer is sent as an offline SERVER_EVENTS request only once deviceInfo has
            // been set. Otherwise it is only saved and posted below.
            if( helper.string.notEquals( handle, "notDone")) {

                helper.log.trace( "Beaming install referrer :{}", referrer);
                Json updateJson = new Json();
                Json bulkInfo = new Json();

                bulkInfo.put( "campaign", referrer);

                updateJson.put( "UPDATE_ACQ_MODE", bulkInfo);
                helper.beam.sendOfflineRequest("SERVER_EVENTS", updateJson);
            }
        }


        helper.log.trace( "Saving install referrer :{}", referrer);
        // Saved under "Campaign" in the "InstallReferrer" preferences on every path. apply()
        // writes asynchronously.
        speditor.putString( "Campaign", referrer);
        speditor.apply();

        Json eventIntent = new Json();
        eventIntent.put( "acqMode", referrer);
        // The analytics event carries the referrer as acqMode whether or not it was sent to the
        // server.
        helper.eventBus.post( helper, "Analytics.EventId", eventIntent);
    }
}
