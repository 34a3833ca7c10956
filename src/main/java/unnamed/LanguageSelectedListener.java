/*
 * Handles a tap on a language in the coach list: logs the chosen code, opens the permission screen
 * and saves the choice in the app's init state.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import in.zalridor.bi.ui.screen.coach.CoachActivity;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class LanguageSelectedListener implements AdapterView.OnItemClickListener {

    final CoachActivity activity;
    final LanguageAdapter adapter;

    public LanguageSelectedListener(CoachActivity activity, LanguageAdapter adapter) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The adapter item at the tapped position must be an AppLocale, or this cast throws.
        String code = ((AppLocale) this.adapter.getItem(i)).code;
        Bundle bundle = new Bundle(1);
        bundle.putString("lng_code", code);
        this.activity.logAction("lng_sel", bundle);
        CoachActivity.getEnv().ui.navigator.invokeActivity(this.activity, PermissionActivity.class);
        // Choosing a language also records the privacy policy as accepted, and the same code is
        // stored under both language keys.
        CoachActivity.getEnv().app.setInitState("privacyPolicyAccepted", true);
        CoachActivity.getEnv().app.setInitState("language", code);
        CoachActivity.getEnv().app.setInitState("nayaLanguage", code);
    }
}
