/*
 * Posts a SIM-inserted event on click, nesting a sancharSim object with fixed serial, raw serial,
 * operator, IMSI and slot values. The network operator is set to the same value as the SIM
 * operator.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class SimInsertedClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SimInsertedClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json sancharSim = new Json();
    Json eventPayload = new Json();
    eventPayload.put("sancharSim", sancharSim);
    String simSerialNumber = "pldWN+FdgFPQnQkzeDAjnA==";
    String simSerial = "89914509009202488782";
    String simOperator = "40445";
    String networkOperator = simOperator;
      String imsi = "404450920248878";

    sancharSim.put("SerialNumber", simSerialNumber);
    sancharSim.put("SerialNumberRaw", simSerial);
    sancharSim.put("SimOperator", simOperator);
    sancharSim.put("NetworkOperator", networkOperator);
    sancharSim.put("Imsi", imsi);
    // Slot 1 here differs from the slot 0 that the removal and update listeners look for.
    sancharSim.put("SlotInt", 1);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Doorsanchar.SimInserted.EventId", eventPayload);
  }
}
