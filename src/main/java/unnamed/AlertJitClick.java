/*
 * Handles a tap on an "alr_jit" alert by logging that action with the captured extras. It then
 * opens the plan browser directly on the captured suggestion category and item list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

final class AlertJitClick extends MuClickListener {
    final SimDetailFragment owner;
    final Bundle extras;
    final SuggestionCategory category;
    final ArrayList list;

    AlertJitClick(SimDetailFragment fragment, Bundle bundle, SuggestionCategory suggestionCategory, ArrayList items) {
        owner = fragment;
        extras = bundle;
        category = suggestionCategory;
        list = items;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("alr_jit", extras);
        owner.openPlanBrowser(category, list);
    }
}
