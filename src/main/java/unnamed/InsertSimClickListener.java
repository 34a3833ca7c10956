/*
 * Test button that simulates a SIM insertion by posting a SimInserted event with fixed identifiers
 * in slot 0.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class InsertSimClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public InsertSimClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		Json simJson = new Json();
		Json json = new Json();
		json.put("sancharSim", simJson);
		// All identifiers are constant test values, so every click reports the same SIM.
		simJson.put("SerialNumber", "8X3PbK9ovoHLKTNbNSJWkQ==");
		simJson.put("SerialNumberRaw", "8991104340000199338");
		simJson.put("SimOperator", "40510");
		simJson.put("NetworkOperator", "405803");
		simJson.put("Imsi", "405100043419933");
		simJson.put("SlotInt", 0);
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SimInserted.EventId", json);
	}
}
