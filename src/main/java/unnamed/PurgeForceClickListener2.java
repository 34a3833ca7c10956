/*
 * Test button that requests a forced purge by posting Purge.Force.EventId with an empty payload,
 * so the event name alone carries the request.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PurgeForceClickListener2 implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PurgeForceClickListener2(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Purge.Force.EventId", json);
	}
}
