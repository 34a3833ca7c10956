// Host stand-in (stubs/host), part of the start: the phone the app runs on, as its processes see it
// through Android: its id, the screen, animations off, a network, the owner's Google accounts, messaging app and UPI payment app (UpiApp), and two SIMs (operator, serial, number) reported by
// TelephonyManager and SubscriptionManager.
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.animation.ValueAnimator;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;

final class Phone {

  /** The screen: a common phone's size in dp. */
  static final String SCREEN = "w360dp-h640dp";

  private Phone() {}

  /** The two SIMs: operator code (MCC MNC), operator, ICCID, IMSI, number, and the slot's IMEI. */
  static final String[][] SIMS = {
      {"40445", "Airtel", "89914509001234567890", "404450123456789", "+919845012345", "356938035643809"},
      {"405874", "Jio", "89918740400987654321", "405874098765432", "+917021054321", "356938035643817"}};

  /** A SIM from abroad, in the first slot with -Dbi.host.abroad=true. */
  static final String[] ABROAD = {"23415", "Vodafone UK", "89441500012345678901", "234150123456789", "+447700900123", "356938035643809"};

  /** The phone's owner has two Google accounts. */
  static final String[] ACCOUNTS = {"asha.rao@gmail.com", "asha.work@gmail.com"};

  /**
   * The phone as the app's code first finds it: online over Wi-Fi, or with -Dbi.host.offline=true
   * without a network; the app as installed, with -Dbi.host.appVersion=3.18.4 that version, its
   * version code made of the name's digits (3184), as when the store updated it (or an older build
   * was put on the phone); with -Dbi.host.model=NAME, a phone of that model.
   */
  static void beforeApp(Application app) {
    if (System.getProperty("bi.host.model") != null) ShadowBuild.setModel(System.getProperty("bi.host.model"));
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(Boolean.getBoolean("bi.host.offline") ? null
        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    String version = System.getProperty("bi.host.appVersion");
    if (version != null) {
      PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
      own.versionName = version;
      own.setLongVersionCode(Long.parseLong(version.replaceAll("\\D", "")));
    }
  }

  /**
   * With -Dbi.host.sims=N, only the first N SIMs are in the phone (0: none); with
   * -Dbi.host.abroad=true, the first is a SIM from abroad.
   */
  static void setUp(Application app) {
    int sims = Integer.getInteger("bi.host.sims", SIMS.length);
    for (String name : ACCOUNTS) shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e7c2a9b3d4e60");
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setPhoneCount(SIMS.length);
    shadowOf(telephony).setActiveModemCount(SIMS.length);
    SubscriptionInfo[] subscriptions = new SubscriptionInfo[sims];
    for (int slot = 0; slot < sims; slot++) {
      String[] sim = slot == 0 && Boolean.getBoolean("bi.host.abroad") ? ABROAD : SIMS[slot];
      String country = sim == ABROAD ? "gb" : "in";
      // Each SIM's subscription id is its slot index, as this phone numbers them.
      int subscriptionId = slot;
      shadowOf(telephony).setSimState(slot, TelephonyManager.SIM_STATE_READY);
      shadowOf(telephony).setDeviceId(slot, sim[5]);
      shadowOf(telephony).setImei(slot, sim[5]);
      TelephonyManager forSim = new TelephonyManager(app, subscriptionId);
      shadowOf(telephony).setTelephonyManagerForSubscriptionId(subscriptionId, forSim);
      shadowOf(forSim).setSimState(TelephonyManager.SIM_STATE_READY);
      shadowOf(forSim).setDeviceId(sim[5]);
      shadowOf(forSim).setImei(sim[5]);
      shadowOf(forSim).setSimOperator(sim[0]);
      shadowOf(forSim).setNetworkOperator(sim[0]);
      shadowOf(forSim).setSimOperatorName(sim[1]);
      shadowOf(forSim).setNetworkOperatorName(sim[1]);
      shadowOf(forSim).setSimCountryIso(country);
      shadowOf(forSim).setNetworkCountryIso(country);
      shadowOf(forSim).setSimSerialNumber(sim[2]);
      shadowOf(forSim).setSubscriberId(sim[3]);
      shadowOf(forSim).setLine1Number(sim[4]);
      subscriptions[slot] = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
          .setId(subscriptionId).setSimSlotIndex(slot).setIccId(sim[2]).setDisplayName(sim[1])
          .setCarrierName(sim[1]).setMcc(sim[0].substring(0, 3)).setMnc(sim[0].substring(3))
          .setNumber(sim[4]).setCountryIso(country).buildSubscriptionInfo();
      if (slot == 0) {
        // The first SIM also answers for the phone as a whole.
        shadowOf(telephony).setSimOperator(sim[0]);
        shadowOf(telephony).setNetworkOperator(sim[0]);
        shadowOf(telephony).setSimOperatorName(sim[1]);
        shadowOf(telephony).setNetworkOperatorName(sim[1]);
        shadowOf(telephony).setSimCountryIso(country);
        shadowOf(telephony).setSimSerialNumber(sim[2]);
        shadowOf(telephony).setSubscriberId(sim[3]);
        shadowOf(telephony).setLine1Number(sim[4]);
        shadowOf(telephony).setDeviceId(sim[5]);
      }
    }
    SubscriptionManager subscriptionManager = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    shadowOf(subscriptionManager).setActiveSubscriptionInfos(subscriptions);
    shadowOf(subscriptionManager).setAvailableSubscriptionInfos(subscriptions);
    shadowOf(subscriptionManager).setAllSubscriptionInfos(subscriptions);
    for (int slot = 0; slot < sims; slot++) ShadowSubscriptionManager.putPhoneId(slot, slot);
    ShadowSubscriptionManager.setDefaultSubscriptionId(0);
    ShadowSubscriptionManager.setDefaultDataSubscriptionId(0);
    ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(0);
    ShadowSubscriptionManager.setDefaultSmsSubscriptionId(0);

    // Animations are off, as the developer option sets them: Robolectric would otherwise run each
    // animator to its end at once, and its clock with it, ahead of the time that passes.
    Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    ValueAnimator.setDurationScale(0f);

    // A messaging app the owner shares with.
    PackageInfo messenger = new PackageInfo();
    messenger.packageName = "com.whatsapp";
    messenger.applicationInfo = new ApplicationInfo();
    messenger.applicationInfo.packageName = messenger.packageName;
    shadowOf(app.getPackageManager()).installPackage(messenger);
    // A UPI payment app.
    UpiApp.install(app);

    // With -Dbi.host.runningApp=PACKAGE, another app is installed with its service running.
    String running = System.getProperty("bi.host.runningApp");
    if (running != null) {
      PackageInfo other = new PackageInfo();
      other.packageName = running;
      other.applicationInfo = new ApplicationInfo();
      other.applicationInfo.packageName = running;
      other.applicationInfo.enabled = true;
      shadowOf(app.getPackageManager()).installPackage(other);
      ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
      service.service = new ComponentName(running, running + ".FilterService");
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }
  }

  /**
   * The owner switches the phone's network: `mobile` (the default data SIM, the first), `wifi` or
   * `off`; Android broadcasts the change as CONNECTIVITY_ACTION.
   */
  static void network(Application app, String arg) {
    if (!arg.matches("mobile|wifi|off")) throw new IllegalArgumentException("say net mobile, net wifi or net off");
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, arg.equals("mobile") ? ConnectivityManager.TYPE_MOBILE
            : ConnectivityManager.TYPE_WIFI).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, arg.equals("off"));
    useNetwork(app, change);
    app.sendBroadcast(change);
  }

  /** The process's ConnectivityManager reports the network that the change names; returns its info. */
  static NetworkInfo useNetwork(Application app, Intent change) {
    int type = change.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
    boolean on = !change.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
        : NetworkInfo.DetailedState.DISCONNECTED, type, type == ConnectivityManager.TYPE_MOBILE
        ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? info : null);
    return info;
  }
}
