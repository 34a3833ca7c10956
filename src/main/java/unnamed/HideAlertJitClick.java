/*
 * Handles the hide action on an "alr_jit" alert card by logging "hide_alr_jit" with the captured
 * extras, then asking the fragment to remove that item.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class HideAlertJitClick extends MuClickListener {
    final SimDetailFragment owner;
    final Bundle extras;
    final Json json;

    HideAlertJitClick(SimDetailFragment fragment, Bundle bundle, Json item) {
        owner = fragment;
        extras = bundle;
        json = item;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("hide_alr_jit", extras);
        owner.removeAccount(json);
    }
}
