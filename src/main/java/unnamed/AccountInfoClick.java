/*
 * Click handler bound to one AccountType. It logs "acc_info" with the type's value mapped through
 * SimCallUtils.getAoiName as "acc_key", then shows the owner's info dialog for that type.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class AccountInfoClick extends MuClickListener {

    final JioSimFragment owner;
    final AccountType account;

    AccountInfoClick(JioSimFragment owner, AccountType account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void onMuClick(View v) {

        final Bundle params = new Bundle(1);
        params.putString("acc_key",
                         SimCallUtils.getAoiName(account.value));
        owner.logAction("acc_info", params);
        owner.showInfoDialog(account);

    }
}
