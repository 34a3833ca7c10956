/*
 * Wraps Android system services, package manager queries, settings and intents behind one lazily
 * created shared instance, so callers can ask about the device, installed apps, network state and
 * accounts, or launch other apps, mail and store pages. Most methods fetch a Context through
 * __.app and read the package manager, a system service or Settings, then reduce the raw answer to
 * a boolean, string, enum or null. Several methods build on each other: getApplicationInfo feeds
 * isSystemApp, getPackageInfo feeds getAppName, and isPackagePresent guards isAppsServiceRunning
 * and the mail routing. The type and generation lookups each start with the same connected-network
 * check.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import in.zalridor.mu.ds.Json;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Deprecation warnings are suppressed for the whole class because it uses older APIs such as
 * NetworkInfo, versionCode and PowerManager.isScreenOn alongside their newer forms.
 */
@SuppressWarnings("deprecation")
public final class DeviceInfo extends HelperBase  {

  /**
   * Holds the one shared instance; it is set on the first getDefault call and never replaced
   * afterwards.
   */
  private static DeviceInfo instance;

  /**
   * Creates the instance only on the first call; the env passed on any later call is ignored, so
   * the first caller's environment is the one kept.
   */
  public static DeviceInfo getDefault(MuEnvironment env) {
    if (instance == null)
      instance = new DeviceInfo(env);

    return instance;
  }

  /**
   * Private so instances come only from getDefault; env is handed straight to HelperBase.
   */
  private DeviceInfo(MuEnvironment env) {
    super(env);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean canDrawOverlays() {
    // Below API 23 this returns true without calling Settings.canDrawOverlays, which only exists
    // from API 23; the short-circuit keeps older devices from reaching it.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(__.app.getContext());
  }

  
  /**
   * Copies every bundle entry into args, then, if a "jsonArgs" key arrived, parses its string
   * value as JSON, removes that key and merges the parsed fields in. For example a bundle {a=1,
   * jsonArgs="{\"b\":2}"} ends as {a=1, b=2}. A null bundle leaves args untouched.
   */
  private void fillJsonFromBundle(Bundle bundle, Json args){

    if(bundle != null){
      Set<String> keys = bundle.keySet();
      for(String key : keys){
        args.put(key, bundle.get(key));
      }

      if(args.containsKey("jsonArgs")){
        String jsonArgsString = args.getString("jsonArgs");
        Json jsonArgsJson = __.string.toJson(jsonArgsString);
        // Removed before merging so the raw string does not stay alongside the fields parsed from
        // it.
        args.remove("jsonArgs");
        args.merge(jsonArgsJson);
      }
    }
  }
  
  /**
   * Always returns a new Json; a null bundle yields an empty one.
   */
  public Json bundleToJson(Bundle bundle) {
    Json json = new Json();
    fillJsonFromBundle(bundle, json);
    return json;
  }
  
  /**
   * The lookup is for this app's own package, so NameNotFoundException is rethrown as
   * ResponseBugException rather than mapped to a default value.
   */
  public String appVersionName(){
    try {
      
      Context context = __.app.getContext();
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      
    } catch (NameNotFoundException e) {
      throw new ResponseBugException(e);
    }
  }
  
  
  public int appVersionCode(){
    return appVersionCode(__.app.getContext().getPackageName());
  }
  
  
  /**
   * Unlike getAppInstallTime, an unknown package here throws ResponseBugException instead of
   * returning a sentinel; the value read is the int versionCode.
   */
  public int appVersionCode(String packageName){
    try {
      
      return __.app.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
      
    } catch (NameNotFoundException e) {
      throw new ResponseBugException(e);
    }
  }
  
  /**
   * Returns false at once for a blank name or a package that is missing or disabled. It then scans
   * the running services and returns true on the first one whose component package equals
   * serviceName, so serviceName is compared as a package name.
   */
  public boolean isAppsServiceRunning(String serviceName) {
    Context context = __.app.getContext();

    if (__.string.isBlank(serviceName) || !isPackagePresent(serviceName))
      return false;

    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // The list is capped at 100 entries, so services beyond that are not seen; from API 26 the
    // platform returns only the caller's own services here.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
      String serviceApp = service.service.getPackageName();
      if (__.string.equals(serviceApp, serviceName))
        return true;
    }
    return false;
  }
  
  
  public boolean isAccServiceEnabled() {
    return isAccServiceEnabled(__.app.getContext().getPackageName());
  }
  
  
  /**
   * True only when the global accessibility switch reads 1 and the colon-separated
   * ENABLED_ACCESSIBILITY_SERVICES string contains serviceName as a substring. Passing a package
   * name therefore matches any enabled service component under that package.
   */
  public boolean isAccServiceEnabled(String serviceName) {
    
    ContentResolver contentResolver = __.app.getContext().getContentResolver();
    // Stays 0 when the setting is absent, which makes the method return false.
    int isSettingsEnabled = 0;
    try {
      isSettingsEnabled = Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED);
    } catch (Settings.SettingNotFoundException e) {}
    
    __.log.trace("Settings enabled: {}", isSettingsEnabled == 1);
    
    String accSrvcs = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    
    __.log.trace("Enabled Acc services: {}", accSrvcs);

    //  1. Setting is enabled
    //  2. Our service is found inside enabled acc services
    return ((isSettingsEnabled == 1) && __.string.isNotBlank(accSrvcs) && accSrvcs.contains(serviceName));
  }

  public String getAndroidId() {
    return Settings.Secure.getString(__.app.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Both WIFI and MOBILE count as active; only NO_DATA counts as offline.
   */
  public boolean isInternetActive() {
    ConnectionType networkType = getCurrentNetworkType();
    return (networkType != ConnectionType.NO_DATA);
  }

  /**
   * Fetches applicationInfo object for an packageName
   * @param packageName Package Name
   * @return Application Info Object or null
   */
  public ApplicationInfo getApplicationInfo(String packageName) {

    // Blank names skip the package manager; an unknown package is logged at warn level and also
    // yields null.
    if(__.string.isBlank(packageName)){
      return null;
    }

    PackageManager manager = __.app.getContext().getPackageManager();
    ApplicationInfo aInfo = null;
    try {
      aInfo = manager.getApplicationInfo(packageName, 0);

    } catch (final NameNotFoundException e) {
      __.log.warn("{}", e);
    }
    return aInfo;
  }

  /**
   * Long.MIN_VALUE marks a failed lookup, so callers must check for it before treating the value
   * as epoch milliseconds.
   */
  public long getAppInstallTime() {

    try {
      return __.app.getContext().getPackageManager().getPackageInfo(__.app.getContext().getPackageName(), 0).firstInstallTime;
    } catch (NameNotFoundException e) {
      return Long.MIN_VALUE;
    }
  }

  public long getAppLastUpdateTime() {

    try {

      Context context = __.app.getContext();
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;

    } catch (NameNotFoundException e) {
      return Long.MIN_VALUE;
    }

  }

  /**
   * getActiveNetworkInfo can return null when there is no default network; getNetworkType maps
   * that to NO_DATA.
   */
  public ConnectionType getCurrentNetworkType() {

    ConnectivityManager connMgr = (ConnectivityManager) __.app.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

    return getNetworkType(activeInfo);
  }

  public ConnectionType getNetworkType(NetworkInfo activeInfo) {

    // A null network, an unavailable one, or one not yet connected all count as NO_DATA.
    if (activeInfo == null || !activeInfo.isAvailable() || !activeInfo.isConnected()) {
      // No network available in background
      __.log.debug("Active Network {}", activeInfo);
      return ConnectionType.NO_DATA;
    }

    // WiMAX is grouped with Wi-Fi; every other connected type, such as Ethernet or Bluetooth, is
    // reported as MOBILE.
    if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI
            || activeInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
      return ConnectionType.WIFI;

    } else {
      __.log.debug("Active Network {}", activeInfo);
      return ConnectionType.MOBILE;
    }

  }

  public NetworkType getCurrentNetworkGeneration() {

    ConnectivityManager connMgr = (ConnectivityManager) __.app.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

    return getNetworkGeneration(activeInfo);
  }

  /**
   * Uses the same connected check as getNetworkType, but WiMAX gets its own value and mobile
   * connections are graded by subtype.
   */
  public NetworkType getNetworkGeneration(NetworkInfo activeInfo) {

    if (null == activeInfo || !activeInfo.isAvailable() || !activeInfo.isConnected())
      return NetworkType.NO_DATA;

    if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
      return NetworkType.WIFI;

    if (activeInfo.getType() == ConnectivityManager.TYPE_WIMAX)
      return NetworkType.WIMAX;

    // Only mobile networks reach this switch, since Wi-Fi and WiMAX returned above; for example
    // NETWORK_TYPE_LTE gives _4G and NETWORK_TYPE_HSPA gives _3G.
    switch (activeInfo.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_IDEN:
      // An unknown subtype is graded as _2G, the lowest class.
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        return NetworkType._2G;

      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return NetworkType._3G;

      case TelephonyManager.NETWORK_TYPE_LTE:
        return NetworkType._4G;
      // Any subtype not listed above falls back to _2G.
      default:
        return NetworkType._2G;
    }
  }

  /**
   * screen actually off or on based on API level
   */
  @SuppressLint("NewApi")
  public boolean isScreenOn() {

    boolean isScreenOn;

    // isInteractive exists from API 20 and replaces isScreenOn; @SuppressLint covers the newer
    // call, which only runs behind this check.
    if (Build.VERSION.SDK_INT >= 20) {
      isScreenOn = ((PowerManager) __.app.getContext().getSystemService(Context.POWER_SERVICE)).isInteractive();
    } else {
      isScreenOn = ((PowerManager) __.app.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }
    return isScreenOn;
  }

  public boolean isAirplaneModeOn() {

    // Below API 17 the value is read from the system settings table, from 17 on from the global
    // table. Both default to 0, so a missing value means airplane mode is off.
    if (Build.VERSION.SDK_INT < 17) {
      return Settings.System.getInt(__.app.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    } else {
      return Settings.Global.getInt(__.app.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
  }

  /**
   * Joins build properties with "|" and passes the string to __.string.toMD5Base64. Devices with
   * identical build properties get the same code, and an OS update that changes FINGERPRINT, ID or
   * TIME changes it. The order of entries is part of the input, so reordering or adding fields
   * changes every code.
   */
  public String genDeviceCode() {

    List<String> deviceDetails = new ArrayList<String>();
    deviceDetails.add(Build.MANUFACTURER);
    deviceDetails.add(Build.MODEL);
    deviceDetails.add(Build.ID);
    deviceDetails.add(Build.FINGERPRINT);
    deviceDetails.add(Build.BRAND);
    deviceDetails.add(Build.DEVICE);
    deviceDetails.add(Build.MODEL);
    deviceDetails.add(Build.MANUFACTURER);
    deviceDetails.add(Build.BOARD);
    deviceDetails.add(Build.HARDWARE);
    deviceDetails.add(Build.BOOTLOADER);
    deviceDetails.add(Build.DISPLAY);
    deviceDetails.add(Build.TAGS);
    deviceDetails.add(String.valueOf(Build.TIME));
    deviceDetails.add(Build.TYPE);
    deviceDetails.add(Build.USER);

    // From API 21 the full SUPPORTED_ABIS list is joined with commas; older releases only expose
    // CPU_ABI and CPU_ABI2.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      deviceDetails.add(__.array.join(Build.SUPPORTED_ABIS, ","));
    else
      deviceDetails.add(Build.CPU_ABI + ", " + Build.CPU_ABI2);

    String allDeviceInfo = __.collection.join(deviceDetails, "|");
    return __.string.toMD5Base64(allDeviceInfo);
  }

  /**
   * An installed but disabled app counts as absent, as does a name the package manager does not
   * know.
   */
  public boolean isPackagePresent(String packageName) {

    PackageManager pm = __.app.getContext().getPackageManager();
    boolean installed;

    try {

      ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      installed = appInfo != null && appInfo.enabled;

    } catch (final NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  /**
   * Get the PackageInfo for a package
   *
   * @param packageName
   * @return PackageInfo or null
   */
  public PackageInfo getPackageInfo(String packageName) {

    PackageManager manager = __.app.getContext().getPackageManager();
    PackageInfo pInfo = null;
    try {
      pInfo = manager.getPackageInfo(packageName, 0);

    } catch (final NameNotFoundException e) {
      __.log.warn("{}", e);
    }
    return pInfo;
  }

  /**
   * Falls back to the package name itself when the package is unknown or its label can't be
   * loaded. "android.tethering" is special-cased with a fixed label before any package manager
   * lookup.
   */
  public String getAppName(String packageName) {

    if(__.string.isBlank(packageName)){
      return null;
    }

    if(__.string.equals(packageName, "android.tethering")){
      return "Tethering and Hotspot";
    }

    PackageManager manager = __.app.getContext().getPackageManager();
    String appName = packageName;
    PackageInfo pInfo = getPackageInfo(packageName);

    if (pInfo != null) {
      try {
        // retrieve app name from package info
        appName = manager.getApplicationLabel(pInfo.applicationInfo).toString();

      } catch (Resources.NotFoundException r) {
        __.log.warn("{}", r);
      }
    }
    return appName;
  }

  /**
   * Matches Build.MANUFACTURER case-insensitively against one substring pattern per constant; a
   * constant with no case here leaves the result false.
   */
  public boolean isDevice(Manufacturer m) {

    String smartPhone = Build.MANUFACTURER;
    boolean isDevice = false;

    switch (m) {

      case SAMSUNG:
        isDevice = smartPhone.matches("(?i:.*Samsung.*)");
        break;
      case ASUS:
        isDevice = smartPhone.matches("(?i:.*asus.*)");
        break;
      case LGE:
        isDevice = smartPhone.matches("(?i:.*lge.*)");
        break;
      case MICROMAX:
        isDevice = smartPhone.matches("(?i:.*Micromax.*)");
        break;
      case MOTOROLA:
        isDevice = smartPhone.matches("(?i:.*motorola.*)");
        break;
      case YUREKA:
        isDevice = smartPhone.matches("(?i:.*yu.*)");
        break;
      case SONY:
        isDevice = smartPhone.matches("(?i:.*sony.*)");
        break;
      case LENOVO:
        isDevice = smartPhone.matches("(?i:.*lenovo.*)");
        break;
      case HTC:
        isDevice = smartPhone.matches("(?i:.*htc.*)");
        break;
      case XIAOMI:
        isDevice = smartPhone.matches("(?i:.*xiaomi.*)");
        break;
    }

    return isDevice;
  }

  /**
   * Delegates with a null file name, so no attachment is added.
   */
  public void sendMail(String email[], String subject, String message) {
    sendMail(email, subject, message, null);
  }

  /**
   * Email client intent to send email
   */
  public void sendMail(String email[], String subject, String message, String messageFileName) {

    Intent emailIntent = new Intent(Intent.ACTION_SEND);

    // Set type to "email"
    emailIntent.setType("message/rfc822");
    String to[] = email;
    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

    // the mail subject
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // the mail body
    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
    // Needed because the mail activity is started from a Context that may not be an Activity.
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // The attachment is added only when a file name is given, and is resolved under the external
    // storage directory and shared through the app's file provider, readable by the mail app.
    if (messageFileName != null) {

      // the attachment
      File root = new File(Environment.getExternalStorageDirectory(), "Acme");
      File file = new File(root, messageFileName);
      // The authority is the package name plus ".files". getUriForFile throws
      // IllegalArgumentException when no matching provider or path is configured.
      emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(__.app.getContext(),
          __.app.getContext().getPackageName() + ".files", file));
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    try {

      // When the package com.google.android.gm is installed and enabled, its compose activity is
      // targeted directly and the chooser is skipped.
      if(isPackagePresent("com.google.android.gm")) {
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        __.app.getContext().startActivity(emailIntent);
      } else {
        // We will have a chooser
        Intent chooser = Intent.createChooser(emailIntent, "Send Report...");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        __.app.getContext().startActivity(chooser);
      }
    } catch (android.content.ActivityNotFoundException ex) {
      // Only ActivityNotFoundException is caught here; the user gets a short toast and nothing is
      // sent.
      Toast.makeText(__.app.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns null when Play services is unavailable, when the user has limited ad tracking, or when
   * the lookup throws one of the caught exceptions. getAdvertisingIdInfo blocks and throws
   * IllegalStateException on the main thread, so this must run on a background thread.
   */
  public String getAdvertiserId() {

    String adId = null;
    try {

      GoogleApiAvailability checker = GoogleApiAvailability.getInstance();

      // 0 is ConnectionResult.SUCCESS; any other status returns null without querying the ID.
      if (checker.isGooglePlayServicesAvailable(__.app.getContext()) != 0)
        return adId;

      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(__.app.getContext());

      if (!adInfo.isLimitAdTrackingEnabled())
        adId = adInfo.getId();

    } catch (IOException | GooglePlayServicesNotAvailableException | IllegalStateException | GooglePlayServicesRepairableException e) {
      __.log.warn("error while getting adId:{}", __.exception.toString(e));
    }
    return adId;
  }

  /**
   * Returns the names of all accounts of type "com.google", or an empty list when there are none.
   */
  public ArrayList getGoogleAccounts() {

    Account[] accounts = AccountManager.get(__.app.getContext()).getAccountsByType("com.google");
    ArrayList<String> googleAccounts = new ArrayList<>();
    if (accounts.length > 0) {
      for (Account account : accounts) {
        googleAccounts.add(account.name);
      }
    }
    return googleAccounts;

  }

  /**
   * Fetch the Google accounts on the device
   */
  public Account[] getGmailAccounts() {

    return AccountManager.get(__.app.getContext()).getAccountsByType("com.google");
  }

  /**
   * Chooses the intent by priority: a non-blank uri opens ACTION_VIEW on it, else a non-blank
   * action is used as is, else pkg and componentName form an explicit ACTION_MAIN target. At least
   * one of the three must be non-blank or the assertion fails. When uri and action are both set,
   * action is ignored.
   */
  public void invokeApp(String uri, Bundle bundle, String action, String componentName, String pkg) {

    __.asserT(__.string.isNotBlank(uri) || __.string.isNotBlank(action) || __.string.isNotBlank(componentName),
            "DataUri || intentPackage || componentName is blank");

    Intent intent;

    if (__.string.isNotBlank(uri)) {

      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uri));

    } else if(__.string.isNotBlank(action)){

      intent = new Intent(action);

    } else {

      intent = new Intent(Intent.ACTION_MAIN);
      // Only this branch reads pkg, so pkg matters only when uri and action are both blank.
      intent.setComponent(new ComponentName(pkg, componentName));
    }

    // All context based intent must add FLAG_ACTIVITY_NEW_TASK flag
    // Otherwise this error would occur
    // android.util.AndroidRuntimeException: Calling startActivity() from
    // outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Start the target on a fresh task
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    // Extras are added after the flags and apply to whichever intent was built above.
    if (null != bundle)
      intent.putExtras(bundle);

    __.app.getContext().startActivity(intent);
  }

  /**
   * Tries the market: scheme first; if no app handles it, the same intent, flags included, is
   * retargeted to the Play Store web page.
   */
  public void invokePlayStore(String packageName) {

    Intent intent = new Intent(Intent.ACTION_VIEW);

    // All context based intent must add FLAG_ACTIVITY_NEW_TASK flag
    // Otherwise this error would occur
    // android.util.AndroidRuntimeException: Calling startActivity() from
    // outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Start the target on a fresh task
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    try {

      intent.setData(Uri.parse("market://details?id=" + packageName));
      __.app.getContext().startActivity(intent);

    } catch (ActivityNotFoundException excep) {

      // Play Store not found, open the page on the web
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      __.app.getContext().startActivity(intent);
    }
  }

  /**
   * Unknown or blank packages return false. Otherwise it tests the FLAG_SYSTEM bit, so a system
   * app that has been updated still counts.
   */
  public boolean isSystemApp(String packageName){

    ApplicationInfo ai = this.getApplicationInfo(packageName);

    if (ai == null) {
      return false;
    }
    return ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

}
