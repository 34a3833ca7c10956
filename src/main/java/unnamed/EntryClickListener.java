/*
 * Ties one telecom entry to its adapter, so a tap on that entry's row opens the adapter's
 * deduction detail screen for it.
 */
package unnamed;

import android.view.View;

final class EntryClickListener implements View.OnClickListener {

    final DayDataAdapter adapter;
    final TelecomEntry entry;

    EntryClickListener(DayDataAdapter daa, TelecomEntry tde) {
        super();
        this.adapter = daa;
        this.entry = tde;
    }

    @Override
    public void onClick(View view) {
        adapter.openDeductionDetail(entry);
    }
}
