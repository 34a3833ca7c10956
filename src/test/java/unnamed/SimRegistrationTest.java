package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.zalridor.mu.ds.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SIM registration at onboarding (SimRegistration), when it reaches 100% while the UI state is
 * being refreshed. Run in an environment that has the SIM modules (a UI one binds the bridge as it
 * starts); the UI's SIM state is made as its handshake makes it, before its first fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class, instrumentedPackages = "sandbox.SimRegistrationTest")
public class SimRegistrationTest {

  @Test
  public void aRegistrationThatWaitsForTheUiStateEndsOnceAndNotAgainOnALaterRefresh() {
    MuEnvironment env = MuEnvironment.get("SimRegistrationTest");
    env.ui = UiManager.getDefault(env);
    env.ui.uiState = new UiState();
    int[] successes = {0};
    SimRegistration registration = new SimRegistration(new RegistrationListener() {
      @Override public void onProgress(int percent, int max) {}
      @Override public void onError(AppErrorType errType) {}
      @Override public void onError(ResponseCode code) {}
      @Override public void onSuccess() { successes[0]++; }
      @Override public void onFailure() {}
    });

    // As the registration's last response queues it; the state is not filled yet, so it waits.
    new UiReadyTask(registration).performTask(env);
    env.eventBus.post(env, "UiEvent.UiStateReady.EventId", new Json());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, successes[0]);

    // A later refresh (a SIM's number set in the settings) must not open the landing screen again.
    env.eventBus.post(env, "UiEvent.UiStateReady.EventId", new Json());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, successes[0]);
  }
}
