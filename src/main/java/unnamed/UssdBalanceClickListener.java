/*
 * Posts a fixed balance text under ussd as a balance-message event on click. The text holds a
 * cost, duration and balance before a pipe, and a promotional line after it.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class UssdBalanceClickListener implements View.OnClickListener {

  final TestActivity activity;

  public UssdBalanceClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json messagePayload = new Json();
    String message= "CallCost:Rs.7.70 DurationSec:00:18:20 Bal:Rs.180.54|Ab Suniye Hindi Movie apne mobile pe Dial 510108 Rs.8/Min";
    messagePayload.put("ussd", message);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Accessibility.BalanceMessage.EventId", messagePayload);
     }
}
