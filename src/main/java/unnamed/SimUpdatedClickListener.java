/*
 * For every active SIM in slot 0, posts a SIM-updated event wrapping that SIM's Json as
 * sancharSim. A SIM without SlotInt reads as -1 and is skipped, and with none in slot 0 no event
 * is posted.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class SimUpdatedClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SimUpdatedClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    List<Json> sancharSims = TestActivity.checkLaunchState().ui.uiState.getActiveSancharSims();
    for (Json sancharSim : sancharSims) {
      if(sancharSim.optInt("SlotInt", -1) == 0) {
        Json eventPayload = new Json();
        eventPayload.put("sancharSim", sancharSim);
        TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Doorsanchar.SimUpdated.EventId", eventPayload);
      }
    }
  }
}
