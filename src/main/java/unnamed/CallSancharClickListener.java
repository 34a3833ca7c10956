/*
 * Posts a synthetic outgoing-call event on the event bus when clicked, with a fixed duration, log
 * id and number, stamped with the selected serial and the current time.
 */
package unnamed;

import android.provider.CallLog;
import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class CallSancharClickListener implements View.OnClickListener {

  final TestActivity activity;

  public CallSancharClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json sancharPayload = new Json();
    sancharPayload.put("sancharType", "CALL");
    sancharPayload.put("callDur", 1100);
    // incoming is false to match the outgoing call-log type set on the next line, since both
    // describe the same direction.
    sancharPayload.put("incoming", false);
    sancharPayload.put("type", CallLog.Calls.OUTGOING_TYPE);
    sancharPayload.put("logId", 6);
    sancharPayload.put("phno", "+910000000001");
    sancharPayload.put("sancharSerial", TestActivity.getSelectedSerial(activity));
    sancharPayload.put("eventTs", TestActivity.checkLaunchState().date.getTime());
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Doorsanchar.SancharEvent.EventId", sancharPayload);
  }
}
