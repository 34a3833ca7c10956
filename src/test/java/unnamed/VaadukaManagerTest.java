package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.zalridor.mu.ds.Json;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * What the accounts module (VaadukaManager) does with the events it gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class)
public class VaadukaManagerTest {

  @Test
  public void jioBalanceSmsForASimWithNoModelIsDroppedWithoutACodeBug() {
    MuEnvironment env = MuEnvironment.get("VaadukaManagerTest");
    // Set up when this process's environment was first made; otherwise (a UI one first) made now.
    if (env.ad.vaaduka == null) env.ad.muInit();
    env.ad.vaaduka.init(new Json(), false, false, false);

    // As the SMS observer posts it, for a SIM that the accounts module has no model of.
    Json event = new Json();
    event.put("sancharSerial", "VaadukaManagerTestSim==");
    event.put("text", "Your data balance is 1.5 GB, valid till 31-Dec.");
    env.eventBus.post(env, "Doorsanchar.IncomingJioBalSms.EventId", event);
    shadowOf(Looper.getMainLooper()).idle();

    // A handler that throws is reported by the bus as a code bug, logged under this tag.
    assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("!!! >>> ExceptionModel"));
  }
}
