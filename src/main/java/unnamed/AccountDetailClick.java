/*
 * Click handler bound to one account record. It logs "acc_det" with the record's key mapped
 * through SimCallUtils.getAoiName as "acc_key", then opens the owner's edit dialog for that same
 * record.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class AccountDetailClick extends MuClickListener {

    final JioSimFragment owner;
    final Json account;

    AccountDetailClick(JioSimFragment owner, Json account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void onMuClick(View v) {
        final String key = account.getString("key");
        final Bundle params = new Bundle(1);
        params.putString("acc_key", SimCallUtils.getAoiName(key));
        owner.logAction("acc_det", params);
        owner.showEditDialog(account);
    }
}
