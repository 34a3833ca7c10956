/*
 * Click handler that logs "rech_pack" with the account key exactly as given, then opens the plan
 * browser for the DATA suggestion category with a null second argument.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class RechPackClick extends MuClickListener {

final SimDetailFragment fragment;
final String accountKey;

    RechPackClick(SimDetailFragment fragment, String accountKey) {

        this.fragment = fragment;
        this.accountKey = accountKey;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle(1);
        data.putString("acc_key", this.accountKey);
        this.fragment.logAction("rech_pack", data);

        this.fragment.openPlanBrowser(SuggestionCategory.DATA, null);
    }
}
