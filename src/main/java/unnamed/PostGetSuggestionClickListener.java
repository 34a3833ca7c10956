/*
 * Test button that requests a suggestion, then posts a synthetic outgoing call on the selected SIM
 * and the balance message for it.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PostGetSuggestionClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PostGetSuggestionClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Suggestion.GetSuggestion.EventId", new Json());
		Json json = new Json();
		json.put("sancharType", "CALL");
		// 340 seconds is 5 minutes 40 seconds, matching DurationSec in the message below. logId
		// and the number are fixed, and eventTs is now.
		json.put("callDur", 340);
		json.put("incoming", false);
		json.put("logId", 6);
		json.put("phno", "+915550100002");
		json.put("sancharSerial", TestActivity.getSelectedSerial(this.activity));
		json.put("eventTs", TestActivity.getEnv().date.getTime());
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEvent.EventId", json);
		// A fresh object is used, so the balance event carries only the ussd text.
		json = new Json();
		json.put("ussd",
				"CallCost:Rs.6.80 DurationSec:00:05:40 Bal:Rs.180.54|Ab Suniye Hindi Movie apne mobile pe Dial 510108 Rs.8/Min");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Accessibility.BalanceMessage.EventId", json);
	}
}
