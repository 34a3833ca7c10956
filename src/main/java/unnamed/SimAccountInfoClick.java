package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Logs the account type's AOI name under acc_key, then opens that account's info.
 */
final class SimAccountInfoClick extends MuClickListener {

    final SimDetailFragment fragment;
    final AccountType accountType;

    SimAccountInfoClick(SimDetailFragment fragment, AccountType accountType) {

        this.fragment = fragment;
        this.accountType = accountType;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle(1);
        data.putString("acc_key", SimCallUtils.getAoiName(this.accountType.value));
        this.fragment.logAction("acc_info", data);

        this.fragment.accountInfo(this.accountType);
    }
}
