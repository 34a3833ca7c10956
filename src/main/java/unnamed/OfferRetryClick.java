package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Retry button on the offer error view. It logs the connectivity state, then reloads only when
 * online.
 */
final class OfferRetryClick extends MuClickListener {

    final OfferFragment fragment;

    OfferRetryClick(OfferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        boolean internet = OfferFragment.muInstance.android.isInternetActive();
        Bundle data = new Bundle(1);
        data.putBoolean("int_sts", internet);

        this.fragment.logAction("retry", data);

        // An offline retry stops at a toast and leaves the error view showing.
        if (!OfferFragment.muInstance.android.isInternetActive()) {
            OfferFragment.muInstance.screen.showToast(R.string.pls_wait_connect_net);
            return;
        }

        this.fragment.reload();
    }
}
