/*
 * Posts a SIM-updated event for each active SIM in slot 0, with that SIM's Json under sancharSim,
 * exactly as SimUpdatedClickListener does, so the same handlers get the same payload. A missing
 * SlotInt defaults to -1 and is skipped.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class SimUpdatedReplayClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SimUpdatedReplayClickListener(TestActivity activity) {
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
