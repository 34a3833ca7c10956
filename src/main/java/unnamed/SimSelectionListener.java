/*
 * Switches the test activity's selected SIM when a toggle changes, updating both the stored serial
 * and the displayed SIM title.
 */
package unnamed;

import android.widget.CompoundButton;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class SimSelectionListener implements CompoundButton.OnCheckedChangeListener {
	
	final TestActivity activity;
	final List items;
	
	public SimSelectionListener(final TestActivity activity, final List items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Checked picks the second entry and unchecked the first, so items needs at least two Json
		// entries. A missing serial or title becomes null.
		if (isChecked) {
			TestActivity.setSelectedSerial(this.activity, ((Json) this.items.get(1)).optString("serial", null));
			TestActivity.getSimTitleView(this.activity).setText(((Json) this.items.get(1)).optString("title", null));
			return;
		}
		TestActivity.setSelectedSerial(this.activity, ((Json) this.items.get(0)).optString("serial", null));
		TestActivity.getSimTitleView(this.activity).setText(((Json) this.items.get(0)).optString("title", null));
	}
}
