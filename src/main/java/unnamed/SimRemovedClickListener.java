/*
 * On click, posts a SIM-removed event for each active SIM whose SlotInt is 0, wrapping that SIM's
 * own Json as sancharSim. With no such SIM nothing is posted, and SIMs missing SlotInt read as -1
 * and are skipped.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class SimRemovedClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SimRemovedClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    List<Json> sancharSims = TestActivity.checkLaunchState().ui.uiState.getActiveSancharSims();
    for (Json sancharSim : sancharSims) {
      if(sancharSim.optInt("SlotInt", -1) == 0) {
        Json eventPayload = new Json();
        eventPayload.put("sancharSim", sancharSim);
        TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Doorsanchar.SimRemoved.EventId", eventPayload);
      }
    }
  }
}
