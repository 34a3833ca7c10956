/*
 * Handles a tap on an account alert by logging "alr_acc" with the captured extras. It then opens
 * the plan browser on the suggestion category mapped from the account type, passing the captured
 * list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

final class AlertAccountClick extends MuClickListener {
    final SimDetailFragment owner;
    final Bundle extras;
    final AccountType accountType;
    final ArrayList list;

    AlertAccountClick(SimDetailFragment fragment, Bundle bundle, AccountType type, ArrayList items) {
        owner = fragment;
        extras = bundle;
        accountType = type;
        list = items;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("alr_acc", extras);
        owner.openPlanBrowser(SuggestionCategory.getTag(accountType), list);
    }
}
