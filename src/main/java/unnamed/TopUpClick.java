/*
 * Click handler that carries everything needed to open the plan browser: the activity, the log
 * action, the extras, the params and the source.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

import java.util.ArrayList;

public final class TopUpClick extends MuClickListener {

    final LandingActivity activity;
    final String action, source;
    final Bundle extras;
    final ArrayList params;

    public TopUpClick(LandingActivity activity, String action,
                      Bundle extras, ArrayList params, String source) {
        this.activity = activity;
        this.action = action;
        this.extras = extras;
        this.params = params;
        this.source = source;
    }

    @Override
    public void onMuClick(View v) {
        // Logs the stored action with "rmd_rupee" and the extras before navigating.
        activity.logAction(action, "rmd_rupee", extras);

        // openPlanBrowser is static, so the activity is passed in along with the TOPUP category,
        // params and source.
        LandingActivity.openPlanBrowser(activity, SuggestionCategory.TOPUP, params, source);
    }
}
