/*
 * Posts a fixed SMS-cost and balance text under ussd as a balance-message event when clicked,
 * using the same event id as the other balance-text listeners.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class SmsBalanceClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SmsBalanceClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json response = new Json();
    response.put("ussd", "SMS Cost: Rs 0.5999 Bal: Rs 18.00");
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Accessibility.BalanceMessage.EventId", response);

      }
}
