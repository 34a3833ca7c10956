/*
 * Test button that simulates a new data-expiry alert for the selected SIM by posting it on the
 * event bus under AlertNew.EventId.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class DataExpiryAlertClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public DataExpiryAlertClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
        Json json = new Json();
        Json alertJson = new Json();
        // The selected serial is both the alert key and its SIM serial, so repeated posts for one
        // SIM share a key. The alert sits under alertJson and asks for a persistent notification
        // that is not shown in place.
        alertJson.put("key", TestActivity.getSelectedSerial(this.activity));
        alertJson.put("id", "DATA_EXPIRY");
        alertJson.put("group", "packExpiries");
        alertJson.put("simSerial", TestActivity.getSelectedSerial(this.activity));
        alertJson.put("accKey", AccountType.DATA.value);
        alertJson.put("animation", "EXP");
        alertJson.put("inPlace", false);
        alertJson.put("notification", true);
        alertJson.put("persistentNotification", true);
        json.put("alertJson", alertJson);
        TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "AlertNew.EventId", json);
	}
}
