/*
 * Test button that posts a dismissal for the data-expiry alert the companion test button raises,
 * with identical fields, under AlertDismissed.EventId.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class DataExpiryAlertDismissClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public DataExpiryAlertDismissClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json json = new Json();
		Json alertJson = new Json();
		// Key and SIM serial come from the currently selected serial, so this matches a raised
		// alert only if the same SIM is still selected.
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
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "AlertDismissed.EventId", alertJson);
	}
}
