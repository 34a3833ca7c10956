package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

/**
 * The "view more / view less" line under the bill's usage section: shows or hides the section.
 * unit ("rup" or "min") is logged with the tap.
 */
public final class UsageToggleClickListener extends MuClickListener {

    final BillActivity activity;
    final String unit;

    public UsageToggleClickListener(BillActivity activity, String unit) {
        this.activity = activity;
        this.unit = unit;
    }

    @Override
    public void onMuClick(View v) {
        View layout = (View) v.getParent();
        View section = layout.findViewById(R.id.bill_usage_section_container);
        TextView limitText = (TextView) layout.findViewById(R.id.bill_usage_limit_text);
        boolean show = section.getVisibility() != View.VISIBLE;

        Bundle params = new Bundle(1);
        params.putString("type", unit);
        activity.logAction(show ? "usg_more" : "usg_less", params);

        section.setVisibility(show ? View.VISIBLE : View.GONE);
        if (limitText != null)
            limitText.setText(show ? R.string.bill_view_less : R.string.bill_view_more);
    }
}
