/*
 * Click handler for a single filter chip. It flips the chip between selected and unselected, and
 * logs the filter's lowercased name with the sel_filter or unsel_filter action.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

final class FilterChipClickListener extends MuClickListener {

    final RechargePlanFragment fragment;
    final RechargeFilter filter;
    final TextView chip;

    FilterChipClickListener(RechargePlanFragment fragment, RechargeFilter filter, TextView chip) {
        this.fragment = fragment;
        this.filter = filter;
        this.chip = chip;
    }

    @Override
    public void onMuClick(View v) {
        Bundle b = new Bundle(1);
        b.putString("filter", filter.name().toLowerCase());

        // The chip's plain tag holds "selected" or "unselected", as written by selectFilterChip
        // and deselectFilterChip. Any value other than "unselected" takes the deselect branch.
        if (RechargePlanFragment.mu.string.equals((String) chip.getTag(), "unselected")) {
            fragment.logAction("sel_filter", b);
            fragment.selectFilterChip(chip);
        } else {
            fragment.logAction("unsel_filter", b);
            fragment.deselectFilterChip(chip);
        }
    }
}
