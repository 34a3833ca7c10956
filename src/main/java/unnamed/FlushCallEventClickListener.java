/*
 * Test button that posts a SancharEventFlushed notice for call events. The SMS variant differs
 * only in the typeOfEvent value.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class FlushCallEventClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public FlushCallEventClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		json.put("typeOfEvent", "CALL");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEventFlushed.EventId", json);
	}
}
