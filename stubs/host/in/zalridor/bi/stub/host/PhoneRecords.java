// Host stand-in (stubs/host), part of the start: what the phone recorded of its owner's use, as
// Android keeps it and hands it to apps: the call log (its content provider, each call with the
// SIM it went through in subscription_id, as the ICCID), the mobile data each app used on each SIM
// (NetworkStatsManager, over a stand-in for the system's network stats service) and the time each
// app was in the foreground (UsageStatsManager). The owner made these calls and used these
// apps in the days before the app was installed; the install time is kept with the phone. A call
// made while the app runs (`call [SLOT] NUMBER SECONDS`) goes as the phone makes one: off-hook, its
// row in the call log (kept in the phone's storage, so that both processes read the same log) and
// back to idle, on which the log tells its observers of the change.
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowUsageStatsManager;

final class PhoneRecords {

  private PhoneRecords() {}

  /** Calls: days before the install, hour, SIM slot, number, seconds, CallLog type. */
  static final Object[][] CALLS = {
      {1, 10, 0, "+919845098450", 300, CallLog.Calls.OUTGOING_TYPE},
      {1, 18, 0, "+919880011223", 125, CallLog.Calls.OUTGOING_TYPE},
      {2, 11, 0, "+919845098450", 180, CallLog.Calls.OUTGOING_TYPE},
      {2, 20, 0, "+919900112233", 240, CallLog.Calls.INCOMING_TYPE},
      {3, 9, 0, "+919880011223", 0, CallLog.Calls.MISSED_TYPE},
      {4, 19, 1, "+917021099887", 420, CallLog.Calls.OUTGOING_TYPE}};

  /** Apps: package, uid. */
  static final Object[][] APPS = {
      {"com.google.android.youtube", 10101}, {"com.android.chrome", 10102}, {"com.whatsapp", 10103}};

  /** Mobile data: days before the install, SIM slot, app, foreground bytes, background bytes. */
  static final Object[][] DATA = {
      {1, 0, 0, 150_000_000L, 10_000_000L},
      {1, 0, 2, 20_000_000L, 5_000_000L},
      {2, 0, 1, 30_000_000L, 0L},
      {3, 1, 0, 80_000_000L, 0L}};

  /** Foreground time: days before the install, app, minutes. */
  static final Object[][] SCREEN_TIME = {{1, 0, 45}, {1, 2, 20}, {2, 1, 30}};

  static void setUp(Application app, File phone) throws IOException {
    long installed = installTime(new File(phone, "installed"));
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;

    for (Object[] row : APPS) {
      PackageInfo info = new PackageInfo();
      info.packageName = (String) row[0];
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = info.packageName;
      info.applicationInfo.uid = (int) row[1];
      if (!info.packageName.equals("com.whatsapp")) shadowOf(app.getPackageManager()).installPackage(info);
      else shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(info.packageName).applicationInfo.uid = (int) row[1];
      shadowOf(app.getPackageManager()).setPackagesForUid((int) row[1], info.packageName);
    }

    CallLogProvider.file = new File(phone, "calllog.db").getAbsoluteFile();
    CallLogProvider calls = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    if (DatabaseUtils.queryNumEntries(calls.db, "calls") == 0)
      for (Object[] row : CALLS)
        calls.db.insert("calls", null, call((int) row[2], (String) row[3], (int) row[4], (int) row[5],
            at(installed, (int) row[0], (int) row[1])));
    // Back to idle after a call: its row is in the log by then.
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
          context.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
      }
    }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    ShadowContextImpl context = Shadow.extract(app.getBaseContext());
    context.setSystemService(Context.NETWORK_STATS_SERVICE, new NetworkStatsManager(app, new StatsService(installed)));

    ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
    for (Object[] row : SCREEN_TIME) {
      long day = at(installed, (int) row[0], 0);
      usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
          .setPackageName((String) APPS[(int) row[1]][0]).setFirstTimeStamp(day).setLastTimeStamp(day + 86_399_999L)
          .setLastTimeUsed(day + 20 * 3_600_000L).setTotalTimeInForeground((int) row[2] * 60_000L).build());
    }
  }

  private static ContentValues call(int slot, String number, int seconds, int type, long date) {
    ContentValues values = new ContentValues();
    values.put(CallLog.Calls.NUMBER, number);
    values.put(CallLog.Calls.DATE, date);
    values.put(CallLog.Calls.DURATION, seconds);
    values.put(CallLog.Calls.TYPE, type);
    values.put(CallLog.Calls.PHONE_ACCOUNT_ID, Phone.SIMS[slot][2]);
    return values;
  }

  /** The owner calls NUMBER from the SIM in SLOT (0 when not given) and talks for SECONDS. */
  static void call(Application app, String arg) {
    String[] words = arg.split("\\s+");
    int slot = words.length > 2 ? Integer.parseInt(words[0]) : 0;
    String number = words[words.length - 2];
    int seconds = Integer.parseInt(words[words.length - 1]);
    app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
    app.getContentResolver().insert(CallLog.Calls.CONTENT_URI,
        call(slot, number, seconds, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - seconds * 1000L));
    app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
  }

  /** When the app was installed: the first start on this phone. */
  private static long installTime(File file) throws IOException {
    if (file.createNewFile()) Files.write(file.toPath(), String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
    String time = AppProcess.read(file);
    return time.isEmpty() ? System.currentTimeMillis() : Long.parseLong(time);
  }

  /** The hour of the day that lies some days before the given time. */
  static long at(long time, int daysBefore, int hour) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.add(Calendar.DAY_OF_YEAR, -daysBefore);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  /** The call log, in a table of the columns a phone's has that the app reads. */
  public static class CallLogProvider extends ContentProvider {
    static File file;
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
      db = SQLiteDatabase.openOrCreateDatabase(file, null);
      db.execSQL("CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
          + " duration INTEGER, type INTEGER, subscription_id TEXT)");
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      long id = db.insert("calls", null, values);
      getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
      return Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return db.update("calls", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return db.delete("calls", selection, args);
    }

    @Override
    public String getType(Uri uri) {
      return CallLog.Calls.CONTENT_TYPE;
    }
  }

  /** The system's network stats: each app's bytes per SIM (its IMSI), kept by the hour used. */
  private static final class StatsService extends INetworkStatsService.Default {
    private final long installed;

    StatsService(long installed) {
      this.installed = installed;
    }

    @Override
    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
      return new INetworkStatsSession.Default() {
        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
          NetworkStats stats = new NetworkStats(end, DATA.length);
          for (Object[] row : DATA) {
            long time = at(installed, (int) row[0], 12);
            if (time < start || time >= end || template.getMatchRule() != NetworkTemplate.MATCH_MOBILE
                || !template.getSubscriberIds().contains(Phone.SIMS[(int) row[1]][3])) continue;
            int uid = (int) APPS[(int) row[2]][1];
            long foreground = (long) row[3], background = (long) row[4];
            stats.insertEntry("rmnet0", uid, NetworkStats.SET_FOREGROUND, NetworkStats.TAG_NONE,
                foreground * 9 / 10, 0, foreground / 10, 0, 0);
            if (background > 0)
              stats.insertEntry("rmnet0", uid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                  background * 9 / 10, 0, background / 10, 0, 0);
          }
          return stats;
        }

        @Override
        public NetworkStats getTaggedSummaryForAllUid(NetworkTemplate template, long start, long end) {
          return new NetworkStats(end, 0);
        }
      };
    }
  }
}
