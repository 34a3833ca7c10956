/*
 * Builds a multi-line balance text and posts it under the key ussd as a balance-message event when
 * clicked.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class CallChargesUssdClickListener implements View.OnClickListener {

  final TestActivity activity;

  public CallChargesUssdClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json messagePayload = new Json();
    // Parts are separated by blank lines (\n\n), so a consumer sees duration, charges, balance and
    // offer as separate lines.
    String message = "Last call duration=00:00:03\n\nLast call charges=,Secs=60 \n\nCurrent balance=Rs0.01" +
        "and FreeSecs=2280\n\nRs9=30 Local Vodafone mins.for 1 day, dial *444*10# to activate.";
    messagePayload.put("ussd", message);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Accessibility.BalanceMessage.EventId", messagePayload);

      }
}
