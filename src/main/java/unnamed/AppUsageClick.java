/*
 * Click handler. On Android M and later without usage access, it logs "data_permit" and opens the
 * usage access settings. Otherwise, including on every older version, it logs "app_usage" and
 * opens app data details.
 */
package unnamed;

import android.os.Build;
import android.view.View;

final class AppUsageClick extends MuClickListener {

    final JioSimFragment owner;

    AppUsageClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionGroup.APPS_USAGE.hasPermission()) {
            owner.logAction("data_permit");
            owner.openUsageAccessSettings();
        } else {
            owner.logAction("app_usage");
            owner.openAppDataDetailScreen();
        }
    }
}
