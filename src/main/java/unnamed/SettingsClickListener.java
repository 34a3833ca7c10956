/*
 * Positive button handler of the go-to-settings dialog. It logs "d_perm_set", opens this app's
 * system details screen, where denied permissions can be granted by hand, and shows a toast
 * pointing the user there.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class SettingsClickListener implements DialogInterface.OnClickListener {

    final PermissionActivity activity;
    final Bundle extras;

    public SettingsClickListener(PermissionActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.logAction("d_perm_set", null, "pos", extras);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        PermissionActivity.checkLaunchState().screen.showToast(R.string.perm_goto_settings);
    }
}
