/*
 * Lists the runtime permission groups the app asks for. Each carries flags for whether it is
 * necessary or needed, a rationale string resource, a request code and its member permissions.
 * hasPermission checks a group against the current grants, using the app-ops usage-stats mode for
 * APPS_USAGE and ContextCompat for the rest. The static helpers walk values() to collect groups
 * still missing, or to map a request code or a single permission back to its group. Every check
 * reads the application context from the shared MuEnvironment.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import in.zalridor.bi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum PermissionGroup {

    /**
     * Constructor order is group, necessary, needed, rationale string, request code, permissions;
     * the request codes run from 0 to 5 without repeats, and getByRequestCode relies on that.
     */
    PHONE(Manifest.permission_group.PHONE, true, true, R.string.need_phone_permission,
            0, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS}),
    SMS(Manifest.permission_group.SMS, true, true, R.string.need_sms_permission,
            1, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}),
    CONTACTS(Manifest.permission_group.CONTACTS, true, false, R.string.need_contact_permission,
            2, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS}),
    LOCATION(Manifest.permission_group.LOCATION, true, true, R.string.need_location_permission,
            3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}),
    STORAGE(Manifest.permission_group.STORAGE, false, false, R.string.need_storage_permission,
            4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}),
    /**
     * Holds a single permission name in group and an empty permission list, so it is checked only
     * through app ops and getGroup never returns it.
     */
    APPS_USAGE(Manifest.permission.PACKAGE_USAGE_STATS, false, false, R.string.need_apps_usage_permission,
            5, new String[]{});

    private static final MuEnvironment services = MuEnvironment.get("PermissionGroup");

    /**
     * Platform group name for most constants; for APPS_USAGE it is the usage-stats permission
     * name.
     */
    public final String group;
    /**
     * Necessary / Optional
     **/
    private final boolean necessary;
    /**
     * Needed / Not Needed
     **/
    private final boolean needed;

    public final int reqCode;

    public final int rationalStr;

    public final String[] groupPermissions;

    PermissionGroup(String group, boolean necessary, boolean needed, int rationalStr, int reqCode, String[] groupPermissions) {
        this.group = group;
        this.necessary = necessary;
        this.needed = needed;
        this.rationalStr = rationalStr;
        this.reqCode = reqCode;
        this.groupPermissions = groupPermissions;
    }

    /**
     * Below Android M, APPS_USAGE counts as granted without any check; from M on it needs app-ops
     * mode MODE_ALLOWED. Every other group needs all its member permissions granted, so one denied
     * permission makes the whole group missing.
     */
    public boolean hasPermission() {

        if (services.object.equals(this, APPS_USAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasUsageStatsAccess()) {
                return false;
            }
            return true;
        }

        for (String permission : groupPermissions) {
            if (ContextCompat.checkSelfPermission(services.app.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the platform wants a rationale for at least one member permission; always false for
     * APPS_USAGE, whose list is empty.
     */
    public boolean shouldShowRationale(Activity activity) {

        for (String permission : groupPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Same as the constant's name, for example SMS.
        return name();
    }

    /**
     * && binds tighter than ||, so STORAGE, which has both flags false, counts only while
     * AppLogger.loggingEnabled is true.
     */
    private boolean isNeeded() {
        return necessary || needed || services.object.equals(this, STORAGE) && AppLogger.loggingEnabled;
    }

    /**
     * The check only logs an error, and the list is still built and returned. With the current
     * flags it can hold only PHONE, SMS, CONTACTS and LOCATION.
     */
    public static Collection getMissingNecessaryPerms() {
        if (!services.app.isAdrishya())
            services.log.error("getMissingNeededPerms should not be called from UI");

        List<PermissionGroup> groups = new ArrayList<>();
        for (PermissionGroup permGroup : values()) {

            if (!permGroup.necessary)
                continue;

            if (permGroup.hasPermission())
                continue;

            groups.add(permGroup);
        }

        return groups;
    }

    public static Collection getMissingNeededPerms() {
        if (!services.app.isAdrishya())
            services.log.error("getMissingNeededPerms should not be called from UI");

        List<PermissionGroup> groups = new ArrayList<>();
        for (PermissionGroup permGroup : values()) {

            // isNeeded already covers necessary, so this keeps the same four groups as
            // getMissingNecessaryPerms, plus STORAGE while logging is enabled; APPS_USAGE is never
            // included.
            if (!permGroup.necessary && !permGroup.isNeeded())
                continue;

            if (permGroup.hasPermission())
                continue;

            groups.add(permGroup);
        }

        return groups;
    }

    /**
     * Throws IllegalArgumentException for any code outside 0 to 5.
     */
    public static PermissionGroup getByRequestCode(int requestCode) {
        for (PermissionGroup permissionGroup : values()) {
            if (permissionGroup.reqCode == requestCode)
                return permissionGroup;
        }

        throw new IllegalArgumentException("reqCode not present:" + requestCode);
    }

    private boolean hasUsageStatsAccess() {
        AppOpsManager appOps = (AppOpsManager) services.app.getContext()
                .getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing; any mode other than MODE_ALLOWED, the
        // default mode included, counts as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), services.app.getContext().getPackageName());

        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Each permission is listed in at most one group, so the first match is the only one; returns
     * null when no group lists it.
     */
    public static PermissionGroup getGroup(String permission) {
        for(PermissionGroup group : values()) {
            if(Arrays.asList(group.groupPermissions).contains(permission))
                return group;
        }
        return null;
    }
}
