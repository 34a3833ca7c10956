/*
 * Click handler that logs a "dial_ussd" action tagged with the account's name, then asks the
 * fragment to dial USSD for the stored account type.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class DialUssdClick extends MuClickListener {

    final SimDetailFragment fragment;
    final AccountType accountType;
    final List list;

    DialUssdClick(SimDetailFragment fragment, AccountType accountType, List list) {

        this.fragment = fragment;
        this.accountType = accountType;
        this.list = list;
    }

    @Override
    public void onMuClick(View view) {

        // The stored list only feeds this key for the log; the dial itself receives a new empty
        // list.
        String accountKey = AccountUtils.getKey(this.accountType, this.list);

        Bundle data = new Bundle(1);
        data.putString("acc_key", SimCallUtils.getAoiName(accountKey));
        this.fragment.logAction("dial_ussd", data);

        this.fragment.dialUssd(this.accountType, new ArrayList<>());
    }
}
