/*
 * Posts a one-line data usage text, with used, remaining and validity values, under ussd as a
 * balance-message event on each click.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class DataUsageUssdClickListener implements View.OnClickListener {

  final TestActivity activity;

  public DataUsageUssdClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json messagePayload = new Json();
    String message = "data usage 30mb bal 92mb val 23feb2016";
    messagePayload.put("ussd", message);
    // Uses the same event id as the other balance-text listeners, so the text is what sets this
    // payload apart from theirs.
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Accessibility.BalanceMessage.EventId", messagePayload);
  }
}
