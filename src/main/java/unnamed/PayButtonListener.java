/*
 * Handles the pay button that RechargePayOptionsFragment.showPartners wires up. After an internet
 * check, it reads the fragment's selectedPartner and logs a "btn_pay" event with app, circle,
 * operator, amount and number. It saves the display name as the preferred app for the current page
 * title and then branches on that title. UPI submits a UPI payment. Wallets either shows a
 * confirmation popup or starts the wallet recharge directly.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class PayButtonListener extends MuClickListener {

    final RechargePayOptionsFragment fragment;

    PayButtonListener(RechargePayOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {
        if (!RechargePayOptionsFragment.logger.android.isInternetActive()) {
            RechargePayOptionsFragment.logger.screen.showToast(R.string.no_internet_message);
            return;
        }

        String pageTitle = fragment.getPageTitle();
        RechargePayOptionsFragment.logger.log.info("pageTitle: {}", pageTitle);
        // selectedPartner must be non-null here, set either by a tile tap or by the adapter's
        // preferred-tag match.
        RechargePayOptionsFragment.logger.log.info("selectedPartner: {}", fragment.selectedPartner.toString());

        // logging event
        fragment.selectedAppTag = fragment.selectedPartner.getString("displayName");
        Bundle bundle = new Bundle();
        bundle.putString("app_pckg", fragment.selectedAppTag);
        bundle.putString("cr", fragment.crCode);
        bundle.putString("op", fragment.opCode);
        bundle.putString("amount", Integer.toString(fragment.amountRupee));
        bundle.putString("number", fragment.number);
        fragment.logAction("btn_pay", bundle);

        // The app is stored under the page title, so the next time the same tab is shown,
        // PayPartnerAdapter preselects this app.
        fragment.savePrefPayAppTag(pageTitle, fragment.selectedAppTag);

        // Any other title, such as "Cards" or null, does nothing beyond the logging and the saved
        // preference.
        if ("UPI".equals(pageTitle)) {
            fragment.submitUpiPayment();
        } else if ("Wallets".equals(pageTitle)) {
            boolean shouldShowPopup = fragment.selectedPartner.optBoolean("showPopup", false);
            // The popup appears only when all three conditions hold: opCode is in popupOperators,
            // the plan is not top-up-only, and the partner has showPopup true. For example, op
            // "VD" with a plan tagged only ["TOPUP"] skips the popup.
            if (fragment.popupOperators.indexOf(fragment.opCode) != -1 && !fragment.isTopupOnlyPlan()
                            && shouldShowPopup) {
                fragment.showConfirmDialog();
            } else {
                fragment.startWalletRecharge();
            }
        }
    }
}
