/*
 * Reacts to a tap on a payment-app tile in the fragment's grid. The tap position indexes the same
 * list the adapter draws, so the tapped entry becomes the fragment's selectedPartner. Selection
 * happens only while the internet is active. It then highlights the tile through onPartnerSelected
 * and enables and tints the pay button. Without connectivity the handler only shows a toast, and
 * the current selection stays as it was.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class PartnerItemClickListener implements AdapterView.OnItemClickListener {

    final List items;
    final Button payButton;
    final RechargePayOptionsFragment fragment;

    PartnerItemClickListener(RechargePayOptionsFragment fragment, List items, Button button) {
        this.fragment = fragment;
        this.items = items;
        this.payButton = button;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("app_pckg", (String) view.getTag());
        Json partner = (Json) items.get(position);
        RechargePayOptionsFragment.logger.log.info("Selected payApp: {}", partner);

        // This check comes after the logging, so the tapped entry is logged even when the
        // selection is refused.
        if (RechargePayOptionsFragment.logger.android.isInternetActive()) {
            fragment.selectedPartner = partner;
            RechargePayOptionsFragment.logger.log.info("selectedPartner: {}", fragment.selectedPartner.toString());
            // selectedPartner is set before onPartnerSelected runs. That method only swaps tile
            // colors and selectedAppTag.
            fragment.onPartnerSelected(view);

            payButton.setEnabled(true);
            // change the color when enabled.
            Drawable buttonDrawable = payButton.getBackground();
            // MULTIPLY tints the existing button background with the darker accent.
            // PayPartnerAdapter applies the same tint when it preselects a preferred app.
            buttonDrawable.setColorFilter(RechargePayOptionsFragment.logger.screen.getColor(R.color.colorAccentDark), PorterDuff.Mode.MULTIPLY);

        } else {
            RechargePayOptionsFragment.logger.screen.showToast(R.string.no_internet_message);
        }
    }
}
