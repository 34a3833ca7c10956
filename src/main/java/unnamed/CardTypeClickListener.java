/*
 * On click, logs a "card" action on the plan-details activity, with the card type fixed at
 * construction placed in a one-entry Bundle under the key "type".
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.rechargepay.RechargePlanDetailsActivity;

public final class CardTypeClickListener extends MuClickListener {

    final RechargePlanDetailsActivity activity;
    final String cardType;

    public CardTypeClickListener(RechargePlanDetailsActivity activity, String cardType) {
        this.activity = activity;
        this.cardType = cardType;
    }

    @Override
    public void onMuClick(View view) {
        Bundle bundle = new Bundle(1);
        bundle.putString("type", cardType);
        activity.logAction("card", bundle);
    }
}
