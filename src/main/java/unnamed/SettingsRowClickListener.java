/*
 * Opens the system app-details settings screen for one package when the row's settings button is
 * clicked. It first logs app_set with the package name and the row's high-background flag, then
 * subscribes the activity to uninstall events, and only after that leaves for the settings screen.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

final class SettingsRowClickListener extends MuSingleClickListener {

    final UsageViewHolder holder;
    final String packageName;

    SettingsRowClickListener(UsageViewHolder holder, String packageName) {

        this.holder = holder;
        this.packageName = packageName;
    }

    @Override
    public void onMuSingleClick(View v) {
        Bundle extras = new Bundle(1);
        extras.putString("pckg", packageName);
        extras.putBoolean("high_bg", holder.highBackground);
        holder.adapter.activity.logAction("app_set", extras);

        holder.adapter.activity.subscribeUninstallEvents();

        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen takes the app as a package: URI built from the package name.
        i.setData(Uri.parse("package:" + packageName));
        holder.adapter.activity.startActivity(i);
    }
}
