/*
 * Test button that walks the suggestion flow. It initialises suggestions, feeds a finished
 * outgoing call on the selected SIM, then posts a balance message.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PostCallSuggestionClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PostCallSuggestionClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Suggestion.Init.EventId", new Json());
		Json json = new Json();
		json.put("sancharType", "CALL");
		// 440 seconds is 7 minutes 20 seconds, matching DurationSec in the message below; eventTs
		// is the current time.
		json.put("callDur", 440);
		json.put("incoming", false);
		json.put("logId", 6);
		json.put("phno", "+915550100001");
		json.put("sancharSerial", TestActivity.getSelectedSerial(this.activity));
		json.put("eventTs", TestActivity.getEnv().date.getTime());
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Doorsanchar.SancharEvent.EventId", json);
		// A fresh object is used, so the balance event carries only the ussd text.
		json = new Json();
		json.put("ussd",
				"CallCost:Rs.6.60 DurationSec:00:07:20 Bal:Rs.180.54|Ab Suniye Hindi Movie apne mobile pe Dial 510108 Rs.8/Min");
		TestActivity.getEnv().eventBus.post(TestActivity.getEnv(), "Accessibility.BalanceMessage.EventId", json);
	}
}
