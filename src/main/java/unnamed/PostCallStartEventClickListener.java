/*
 * Test button that posts a SancharEventStarted event for calls. The SMS variant sends the same
 * event with typeOfEvent set to SMS.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PostCallStartEventClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PostCallStartEventClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		json.put("typeOfEvent", "CALL");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEventStarted.EventId", json);
	}
}
