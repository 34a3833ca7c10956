/*
 * Holds one app's install, update and uninstall times, keyed by its uid and package name, as a row
 * for the "LifeCycleData" table whose schema is built once when the class loads. The main
 * constructor fills every field from a PackageInfo and marks the app as not uninstalled.
 * setAppUpdated refreshes the update time from the package's current info, and setAppUninstalled
 * stamps the current time. Equality and hashing use only uid and package, which is the same pair
 * the schema uses as primary key.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// Data for App life cycle(install/update/uninstall) records
class AppLifecycleData extends AbstractRecord {
    private static final MuEnvironment LOG = MuEnvironment.get("LifeCycleData");

    /**
     * Shared by every instance and assigned exactly once, in the static block below.
     */
    private static final TableSchema schema;

    static final String UID = "uid";
    static final String APP_PACKAGE = "appPackage";
    static final String APP_NAME = "appName";
    static final String GROUP_NAME = "groupName";
    static final String APP_INSTALL_TS = "appInstallTs";
    static final String APP_UPDATE_TS = "appUpdateTs";
    static final String APP_UNINSTALL_TS = "appUninstallTs";

    private int uid;
    private String appPackage;
    private String appName;
    private String groupName;
    private long appInstallTs;
    private long appUpdateTs;
    private long appUninstallTs;

    static {
        TableSchemaBuilder builder = new TableSchemaBuilder(AppLifecycleData.class, "LifeCycleData");
        builder.addColumn(UID, int.class);
        builder.addColumn(APP_PACKAGE, String.class);
        builder.addColumn(APP_NAME, String.class);
        builder.addColumn(GROUP_NAME, String.class);
        builder.addColumn(APP_INSTALL_TS, long.class);
        builder.addColumn(APP_UNINSTALL_TS, long.class);
        builder.addColumn(APP_UPDATE_TS, long.class);
        // Composite key, so one row per package per uid; equals and hashCode below match this
        // pair.
        builder.setPk(UID, APP_PACKAGE);
        schema = builder.build();
    }

    public static TableSchema getSchema() {
        return schema;
    }

    private AppLifecycleData() {

    }

    AppLifecycleData(PackageInfo pckInfo) {
        ApplicationInfo appInfo = pckInfo.applicationInfo;
        this.uid = appInfo.uid;
        this.appPackage = pckInfo.packageName;
        this.appName = LOG.android.getAppName(getAppPackage());
        Context context = LOG.app.getContext();
        PackageManager packageManager = context.getPackageManager();
        // PackageManager.getNameForUid gives the name the system holds for the uid, which can be a
        // shared user name rather than the package name.
        this.groupName = packageManager.getNameForUid(uid);
        this.appInstallTs = pckInfo.firstInstallTime;
        this.appUpdateTs = pckInfo.lastUpdateTime;
        // -1 means the app is not uninstalled; setAppUpdated resets to this value and
        // setAppUninstalled replaces it with a time.
        this.appUninstallTs = -1;
    }

    AppLifecycleData setAppUpdated(String pckgName) {
        // The lookup uses the stored package, not the argument; the argument is only used in the
        // report when the stored package has no info.
        String subTopTask = getAppPackage();
        PackageInfo info = LOG.android.getPackageInfo(subTopTask);
        if (info == null) {
            // The second lookup runs only when the two names differ, so the report tells whether
            // the argument's package still resolves.
            boolean isFullPckInfoAv = LOG.string.notEquals(subTopTask, pckgName) && LOG.android.getPackageInfo(pckgName) != null;
            LOG.dataBugWithSupportingData("PACK_INFO_NOT_FOUND", "APP_UPDATE", "isFullPckInfoAv: {}, pkg: {}, fullPkg: {}",
                    isFullPckInfoAv, subTopTask, pckgName);
            return this;
        }

        this.appUpdateTs = info.lastUpdateTime;
        // An update clears any uninstall stamp, so a package seen again counts as installed.
        this.appUninstallTs = -1;
        return this;
    }

    AppLifecycleData setAppUninstalled() {
        this.appUninstallTs = LOG.date.getTime();
        return this;
    }


    int getUid() {
        return uid;
    }

    String getAppPackage() {
        return appPackage;
    }

    String getAppName() {
        return appName;
    }

    String getGroupName() {
        return groupName;
    }

    long getAppInstallTs() {
        return appInstallTs;
    }

    long getAppUpdateTs() {
        return appUpdateTs;
    }

    long getAppUninstallTs() {
        return appUninstallTs;
    }

    @Override
    public void handleInsertException() {

    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppLifecycleData that = (AppLifecycleData) o;

        if (uid != that.uid) return false;
        // appPackage must be non-null here and in hashCode, or these calls throw
        // NullPointerException.
        return appPackage.equals(that.appPackage);
    }

    @Override
    public int hashCode() {
        int result = uid;
        // For example uid 10050 gives 10050 * 31 + the package's string hash.
        result = (result * 31) + appPackage.hashCode();
        return result;
    }

}
