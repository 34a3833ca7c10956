/*
 * Test button that reports one synthetic usage record for the selected SIM on the event bus.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PostUsageClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PostUsageClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {

        // The record is a roaming, incoming, monetary call, and receivers find it nested under the
        // usage key of the posted object.
        Json json = new Json();
        json.put("serial", TestActivity.getSelectedSerial(this.activity));
        json.put("subType", ServiceType.CALL);
        json.put("roaming", true);
        json.put("incoming", true);
        json.put("monetary", true);
        Json params = new Json();
        params.put("usage", json);
        TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Vaaduka.UsageNew.eventId", params);
	}
}
