package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * acc_key is logged as given, without SimCallUtils. The USSD dial always uses AccountType.DATA with
 * the stored list.
 */
final class DialDataClick extends MuClickListener {

    final SimDetailFragment fragment;
    final String accountKey;
    final List list;

    DialDataClick(SimDetailFragment fragment, String accountKey, List list) {

        this.fragment = fragment;
        this.accountKey = accountKey;
        this.list = list;
    }

    @Override
    public void onMuClick(View view) {

        Bundle extraData = new Bundle(1);
        extraData.putString("acc_key", this.accountKey);
        this.fragment.logAction("dial_ussd", extraData);

        this.fragment.dialUssd(AccountType.DATA, this.list);
    }
}
