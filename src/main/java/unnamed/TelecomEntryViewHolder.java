/*
 * Fills one item_usage_data row for a recharge or miscellaneous telecom entry with an icon, an
 * amount and a time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.zalridor.bi.ui.reusable.customview.MuCircleView;

public final class TelecomEntryViewHolder extends InflatedView {

    private MuCircleView iconCircle;
    private TextView amountText, timeText;
    private View divider;

    private static final MuEnvironment LOG = MuEnvironment.get("TelecomViewHolder");

    public TelecomEntryViewHolder(LayoutInflater inflater) {
        super(inflater, R.layout.item_usage_data);
        iconCircle = (MuCircleView)inflatedView.findViewById(R.id.icon_text);
        amountText = (TextView)inflatedView.findViewById(R.id.name_text);
        timeText = (TextView)inflatedView.findViewById(R.id.scope_text);
        divider = inflatedView.findViewById(R.id.divider);
    }

    public void bindData(TelecomEntry entry, boolean lastEntry) {

        String amount;
        // Negative values and recharges show their absolute value through rs_string with the
        // recharge icon; for example, a value of -20 is shown as 20. All other entries use
        // amount_text with the unknown icon.
        if (entry.value < 0 || entry.vaadukaType == VaadukaType.RECHARGE) {
            double val = Math.abs(entry.value);

            amount = LOG.screen.getString(R.string.rs_string, AccountUtils.getSimpleAmount(entry.accountType, val));
            iconCircle.setText(LOG.screen.getString(ServiceType.RECHARGE.icon));
            amountText.setText(amount);
        } else {
            amount = LOG.screen.getString(R.string.amount_text, AccountUtils.getSimpleAmount(entry.accountType, entry.value));
            iconCircle.setText(LOG.screen.getString(ServiceType.UNKNOWN.icon));
            amountText.setText(amount);
        }

        timeText.setText(FancyTimeFormatter.getFancyTime(entry.eventTs));
        // The divider is only ever made visible here, so every row except the last shows it.
        if (!lastEntry)
            divider.setVisibility(View.VISIBLE);
    }
}
