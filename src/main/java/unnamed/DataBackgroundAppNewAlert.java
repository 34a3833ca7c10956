/*
 * Alerts about apps installed within a recent window that used much more background than
 * foreground data. On each scheduled task tick, process looks up recently installed app uids and
 * gets their usage from the data meter. It records at most one alert per package, capped per day,
 * and notifies through AlertUtils only when some active SIM shows automatic usage today.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DataBackgroundAppNewAlert extends BaseAlert {

  final private static MuEnvironment scope = MuEnvironment.get("DataBackgroundAppNew");

  DataBackgroundAppNewAlert(String alertId, String groupName) {
    super(scope, alertId, groupName);
  }

  @Override
  void refresh() {
    scope.eventBus.subscribe(this, "Android.ScheduleTask");
  }

  @Override
  void process(Json json) {
    Json alertConfig = scope.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    Json settings = alertConfig.optNewJson("settings");
    // The window defaults to 1 day and the minimum gap between bg and fg to 1 << 20 = 1,048,576
    // bytes.
    int ALERT_WINDOW_DAYS = settings.optInt("newAppDays", 1);
    int minDiffBytes = settings.optInt("minDiffBytes", 1 << 20);
    if (!isClientEnabled()) return;
    List<Integer> uids = installedAppUids(ALERT_WINDOW_DAYS);
    Map<Integer, Json> map = scope.ad.dataMeter.getAppUsageForBgAlert(uids, ALERT_WINDOW_DAYS);
    entries:
    for (Map.Entry<Integer, Json> entry : map.entrySet()) {
      int uid = entry.getKey();
      Json obj = entry.getValue();
      long bg = obj.optLong("bg", 0);
      long fg = obj.optLong("fg", 0);
      String pkg = obj.optString("pkg", null);
      boolean installed = hasInstalledUid(uid);
      // Settings are re-read for each entry, so an alert saved for one app counts toward the daily
      // cap for the next.
      Json alertJson = scope.ad.alertManager.settings.getAlertJson(alertId);
      Json JDayCount = alertJson.optNewJson("dayCount");
      int dayCount = JDayCount.optInt(scope.date.getDateStampToday(), 0);
      // maxDayCount defaults to 3. For example, bg 3,000,000 and fg 1,000,000 give a gap of
      // 2,000,000, above the default minimum, so the app passes if it is still installed and not
      // whitelisted.
      if (dayCount >= settings.optInt("maxDayCount", 3) || bg - fg < minDiffBytes || !installed || scope.ad.alertManager.isAppWhitelisted(pkg)) {
        continue;
      }

      JsonArray ja = alertJson.optNewJsonArray("alerts");
      // Any stored entry for the package, dismissed or not, stops a repeat alert.
      for (Json j : (Iterable<Json>) ja) {
        if (scope.string.equals(j.optString("key", null), pkg)) {
          continue entries;
        }
      }
      Json j = new Json();
      long alertTs = scope.date.getTime();
      j.put("key", pkg);
      j.put("alertTs", alertTs);
      j.put("pkgName", pkg);
      ja.add(j);

      dayCount++;
      // Once the map holds two or more dates it is replaced, so only today plus at most one
      // earlier date is kept. Today's count survives because dayCount was read before the
      // replacement.
      if (JDayCount.size() > 1) {
        JDayCount = new Json();
        alertJson.put("dayCount", JDayCount);
      }
      JDayCount.put(scope.date.getDateStampToday(), dayCount);
      scope.ad.alertManager.settings.saveAlertJson(alertId, alertJson);
      List<String> serials = scope.ad.vaaduka.getAllActiveSerials();
      // The entry is saved and counted even when no SIM has automatic usage today and no
      // notification follows; the first SIM that does have usage is passed.
      for (String simSerial : serials) {
        Json dailyJson = scope.ad.dataMeter.getDataUsageForDay(simSerial, scope.date.getDateStampToday());
        long automaticUsage = dailyJson.optLong("automaticUsage", 0);
        if (automaticUsage > 0) {
          AlertUtils.notifyAlert(this, pkg, simSerial, null, pkg, null, alertTs, null);
          break;
        }
      }
    }
  }

  private List installedAppUids(int ALERT_WINDOW_DAYS) {
    PackageManager packageManager = scope.app.getContext().getPackageManager();
    List<Integer> uids = new ArrayList<>();
    List<PackageInfo> infos = packageManager.getInstalledPackages(0);
    long currTime = scope.date.getTime();
    for (PackageInfo info : infos) {
      long installTime = info.firstInstallTime;
      int uid = info.applicationInfo.uid;
      long duration = currTime - installTime;
      // The window is measured in milliseconds, so 1 day is 86,400,000.
      if (duration > (ALERT_WINDOW_DAYS * 86400000L)) continue;
      uids.add(uid);
    }
    return uids;
  }

  /**
   * Queries the package manager on every call, which is once per usage entry.
   */
  private boolean hasInstalledUid(int uid) {
    List<ApplicationInfo> list = scope.app.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo info : list) {
      if (info.uid == uid) return true;
    }
    return false;
  }

  private void onEvent(final String eventId, Json json) {
    switch (eventId) {
      case "Android.ScheduleTask":
        process(null);
        break;
    }
  }
}
