package unnamed;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "APP_MONITOR" module: names and uids of the installed apps, the install, update and
 * uninstall history of each app (LifeCycleData, so that a uid's traffic can still be named after
 * its app is gone) and the apps' usage time.
 */
public class AppMonitor implements DataStore {

  private static final MuEnvironment env = MuEnvironment.get("AppMonitor");
  private static AppMonitor instance;

  public static AppMonitor getDefault(MuEnvironment env) {
    if (instance == null) instance = new AppMonitor();
    return instance;
  }

  private AppMonitor() {
  }

  @Override
  public void init(Json moduleSetting, boolean freshInstall, boolean appUpgraded, boolean deviceUpgraded) {
    env.eventBus.subscribe(this, "Android.AppInstall", "Android.AppUninstall");
  }

  @Override
  public Json getSummary(String dateStamp) {
    return null;
  }

  @Override
  public List getSchemas() {
    List schemas = new ArrayList();
    schemas.add(AppLifecycleData.getSchema());
    return schemas;
  }

  @Override
  public void deleteStaleData() {
  }

  @Override
  public Map getModelCategories() {
    return null;
  }

  private void onEvent(String eventId, Json data) {
    String pkg = data.optString("packageName", null);
    int uid = data.optInt("uid", 0);
    switch (eventId) {
      case "Android.AppInstall": {
        AppLifecycleData record = findRecord(uid, pkg);
        if (record != null) {
          record.setAppUpdated(pkg).upsert();
        } else {
          PackageInfo info = env.android.getPackageInfo(pkg);
          if (info != null) new AppLifecycleData(info).upsert();
        }
        break;
      }
      case "Android.AppUninstall": {
        AppLifecycleData record = findRecord(uid, pkg);
        if (record != null) record.setAppUninstalled().upsert();
        break;
      }
    }
  }

  private List<AppLifecycleData> findRecords(int uid) {
    TableSchema schema = AppLifecycleData.getSchema();
    return schema.list(AppLifecycleData.class, schema.getSelCrit(AppLifecycleData.UID, uid), 0);
  }

  private AppLifecycleData findRecord(int uid, String pkg) {
    for (AppLifecycleData record : findRecords(uid))
      if (env.string.equals(record.getAppPackage(), pkg)) return record;
    return null;
  }

  String getAppName(String pkg) {
    return env.android.getAppName(pkg);
  }

  /**
   * -1 when the package is not installed.
   */
  int getUid(String pkg) {
    try {
      return env.app.getContext().getPackageManager().getApplicationInfo(pkg, 0).uid;
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }

  /**
   * The package and app name that a uid's traffic is shown under: tethering and removed apps have
   * their own pseudo packages; otherwise an installed package of the uid, then master's uid
   * packages, then the last app recorded for the uid; "android.removed" when none is known.
   */
  Pair<String, String> getUidPackAndName(int uid) {
    if (uid == TrafficStats.UID_TETHERING) return Pair.create("android.tethering", getAppName("android.tethering"));
    if (uid == TrafficStats.UID_REMOVED) return Pair.create("android.removed", "android.removed");

    String[] packages = env.app.getContext().getPackageManager().getPackagesForUid(uid);
    if (packages != null && packages.length > 0) {
      String pkg = packages[0];
      for (String candidate : packages)
        if (env.string.equals(candidate, "android")) pkg = candidate;
      return Pair.create(pkg, getAppName(pkg));
    }

    String pack = env.ad.master.getUidPack(String.valueOf(uid));
    if (env.string.isNotBlank(pack)) return Pair.create(pack, getAppName(pack));

    List<AppLifecycleData> records = findRecords(uid);
    if (!records.isEmpty()) {
      AppLifecycleData record = records.get(records.size() - 1);
      return Pair.create(record.getAppPackage(), record.getAppName());
    }
    return Pair.create("android.removed", "android.removed");
  }

  /**
   * Foreground time per package over the date stamps startDs to endDs (endDs up to now when it is
   * today): {totalTime, lastUsedTs}. Empty without usage access.
   */
  Map<String, Json> getAppsUsageSummary(String fromDateStamp, String toDateStamp, int startDs, int endDs, int todayDs) {
    Map<String, Json> summary = new HashMap<>();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return summary;

    long begin = env.date.getBeginningOfDay(env.date.getDateByDateStamp(fromDateStamp).getTime());
    long end = endDs >= todayDs ? env.date.getTime()
        : env.date.getEndOfDay(env.date.getDateByDateStamp(toDateStamp).getTime());

    UsageStatsManager manager = (UsageStatsManager) env.app.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
    if (manager == null) return summary;
    Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(begin, end);
    if (stats == null) return summary;

    for (Map.Entry<String, UsageStats> entry : stats.entrySet()) {
      UsageStats usage = entry.getValue();
      if (usage.getTotalTimeInForeground() <= 0) continue;
      Json json = new Json();
      json.put("totalTime", usage.getTotalTimeInForeground());
      json.put("lastUsedTs", usage.getLastTimeUsed());
      summary.put(entry.getKey(), json);
    }
    return summary;
  }
}
