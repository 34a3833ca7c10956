/*
 * Test button that posts a SancharEventFlushed notice for SMS events. The call variant differs
 * only in the typeOfEvent value.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class FlushSmsEventClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public FlushSmsEventClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		json.put("typeOfEvent", "SMS");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEventFlushed.EventId", json);
	}
}
