/*
 * Checks under Robolectric that a PeriodicHandler on the main looper, once sent message 0, keeps
 * it pending by rescheduling it one second after each run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PeriodicHandlerTest {

  @Test
  public void oneMessageComesBackEverySecondOnTheMainLooper() {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    PeriodicHandler handler = new PeriodicHandler(Looper.getMainLooper());
    assertFalse(handler.hasMessages(0));

    handler.sendEmptyMessage(0);
    // Idling runs the first message at once, which schedules the next; start is read afterwards so
    // the expected times count from that run.
    main.idle();
    long start = SystemClock.uptimeMillis();
    assertTrue(handler.hasMessages(0));
    // With start 100 the next task is due at 1100.
    assertEquals(Duration.ofMillis(start + 1000), main.getNextScheduledTaskTime());

    for (int second = 1; second <= 3; second++) {
      main.idleFor(Duration.ofSeconds(1));
      assertTrue(handler.hasMessages(0));
      // After second n the next run is due at start + 1000 × (n + 1), so after second 3 it is
      // start + 4000, showing the period does not drift.
      assertEquals(Duration.ofMillis(start + 1000 * (second + 1)), main.getNextScheduledTaskTime());
    }
  }
}
