/*
 * Handles a pick from the second (naya) language dialog. It reads the chosen AppLocale code, logs
 * it through the activity and closes the dialog. It then saves the code and refreshes the settings
 * row only when the code differs from the host's current nayaLanguage. This keeps the stored init
 * state, the host field and the visible label in step.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;

final class NayaLanguageSelectListener extends MuDialogClickListener {

    final GeneralSettingsFragment host;
    final ArrayAdapter langAdapter;
    final BaseActivity activity;

    NayaLanguageSelectListener(GeneralSettingsFragment host, ArrayAdapter langAdapter, BaseActivity activity) {
        this.host = host;
        this.langAdapter = langAdapter;
        this.activity = activity;
    }

    @Override
    public void onMuClick(DialogInterface dialog, int which) {
        AppLocale loc = (AppLocale) langAdapter.getItem(which);
        String str = loc.code;

        Bundle param = new Bundle(1);
        param.putString("lng_code", str);
        activity.logAction("naya_lng_sel", param);
        // The dialog is dismissed before the comparison, so it closes even when the same language
        // is picked again.
        dialog.dismiss();

        // Picking the current language stops here after logging, with no write and no UI change.
        if (GeneralSettingsFragment.mu.string.notEquals(host.nayaLanguage, str)) {
            GeneralSettingsFragment.mu.app.setInitState("nayaLanguage", str);
            host.nayaLanguage = str;
            // settingValue is looked up inside the naya_lng container so that this row's value
            // view is updated and not another row's view with the same id.
            ViewGroup container = (ViewGroup) host.contentView.findViewById(R.id.naya_lng);
            TextView languageTxtView = (TextView) container.findViewById(R.id.settingValue);
            languageTxtView.setText(AppLocale.getType(str).getLang());
        }
    }
}
