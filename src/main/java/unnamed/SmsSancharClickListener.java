/*
 * Posts a synthetic outgoing SMS event on click, with a fixed log id and number, the selected
 * serial and the current time. Unlike the call event it has no duration or call type, and it adds
 * totalCount 4 and noOfPerson 2.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class SmsSancharClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SmsSancharClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json sancharPayload = new Json();
    sancharPayload.put("sancharType", "SMS");
    sancharPayload.put("incoming", false);
    sancharPayload.put("logId", 7);
    sancharPayload.put("phno", "+910000000002");
    sancharPayload.put("sancharSerial", TestActivity.getSelectedSerial(activity));
    sancharPayload.put("eventTs", TestActivity.checkLaunchState().date.getTime());
    sancharPayload.put("totalCount", 4);
    sancharPayload.put("noOfPerson", 2);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Doorsanchar.SancharEvent.EventId", sancharPayload);
  }
}
