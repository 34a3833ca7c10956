/*
 * Test button that posts a SancharEventStarted event with typeOfEvent set to SMS, the same event
 * the call variant sends for CALL.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PostSmsStartEventClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PostSmsStartEventClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		json.put("typeOfEvent", "SMS");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEventStarted.EventId", json);
	}
}
