/*
 * Handles the confirm button of the pack-hide dialog by logging "pack_hide_pos", hiding the chosen
 * item, and then dismissing the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class PackHidePositiveClick extends MuClickListener {
    final SimDetailFragment owner;
    final Bundle extras;
    final Json json;
    final AlertDialog dialog;

    PackHidePositiveClick(SimDetailFragment fragment, Bundle bundle, Json item, AlertDialog alertDialog) {
        owner = fragment;
        extras = bundle;
        json = item;
        dialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("pack_hide_pos", extras);
        AccountType accountType = (AccountType) json.opt("accountType");
        // An item with an accountType is changed through the UI settings for this SIM and the
        // alert cards are redrawn. Any other item is dismissed by its "id" through the alert
        // manager, with the fragment passed along.
        if (accountType != null) {
            SimDetailFragment.__.ui.uiSettings.setAlertAccountVisibility(owner.simSerial, accountType, true);
            owner.refreshAlertCards();
        } else {
            String hideAccountId = json.getString("id");
            SimDetailFragment.__.ui.alertManager.dismiss(SimDetailFragment.__, owner, hideAccountId);
        }
        dialog.dismiss();
    }
}
