/*
 * Click handler for a SIM pack entry: logs a pack_ac event carrying the account name derived from
 * the pack's key, then shows an AccountDetailsDialog built from the fragment's SIM serial, the
 * pack and its info.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class PackInfoClick extends MuClickListener {

    final JioSimFragment owner;
    final Json pack;
    final Json packInfo;

    PackInfoClick(JioSimFragment owner, Json pack, Json packInfo) {
        this.owner = owner;
        this.pack = pack;
        this.packInfo = packInfo;
    }

    @Override
    public void onMuClick(View v) {
        final String key = pack.getString("key");

        final Bundle params = new Bundle(1);
        params.putString("acc_key", SimCallUtils.getAoiName(key));
        owner.logAction("pack_ac", params);
        AccountDetailsDialog dialog = AccountDetailsDialog.newInstance(
                owner.simSerial, pack, packInfo);
        // The dialog tag comes from the static JioSimFragment.mu screen resources.
        dialog.show(owner.activity.getSupportFragmentManager(),
                                 JioSimFragment.mu.screen.getString(R.string.dialog_account_details_tag));
    }
}
