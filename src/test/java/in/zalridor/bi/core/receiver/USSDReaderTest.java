package in.zalridor.bi.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MuEnvironment;

@RunWith(RobolectricTestRunner.class)
public class USSDReaderTest {

  /** Receives bus events the way the app's modules do, through a private onEvent. */
  static final class Recorder {
    final List<String> ids = new ArrayList<>();
    final List<Json> events = new ArrayList<>();

    private void onEvent(String eventId, Json event) {
      ids.add(eventId);
      events.add(event);
    }
  }

  private static AccessibilityEvent windowEvent(String pkg, String className, String text) {
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName(pkg);
    event.setClassName(className);
    event.getText().add(text);
    return event;
  }

  @Test
  public void ussdDialogTextIsPostedAsThePhoneWindowEvent() {
    MuEnvironment env = MuEnvironment.get("USSDReaderTest");
    Recorder recorder = new Recorder();
    env.eventBus.subscribe(recorder, "Accessibility.PhoneWindow.EventId", "Accessibility.TopApp.EventId");
    USSDReader reader = Robolectric.setupService(USSDReader.class);

    reader.onAccessibilityEvent(windowEvent("com.android.phone", "android.app.AlertDialog",
        "Main Bal Rs 12.50, Valid till 31-12-2026"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, recorder.ids.size());
    assertEquals("Accessibility.PhoneWindow.EventId", recorder.ids.get(0));
    Json phoneWindow = recorder.events.get(0);
    assertEquals("Main Bal Rs 12.50, Valid till 31-12-2026", phoneWindow.optString("ussdText", null));
    assertFalse(phoneWindow.optBoolean("inputFieldBoolean", true));
  }

  @Test
  public void anotherAppsWindowIsReportedAsTheTopAppOnly() {
    MuEnvironment env = MuEnvironment.get("USSDReaderTest");
    Recorder recorder = new Recorder();
    env.eventBus.subscribe(recorder, "Accessibility.PhoneWindow.EventId", "Accessibility.TopApp.EventId");
    USSDReader reader = Robolectric.setupService(USSDReader.class);

    reader.onAccessibilityEvent(windowEvent("com.example.chat", "android.app.AlertDialog", "Balance Rs 5"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, recorder.ids.size());
    assertEquals("Accessibility.TopApp.EventId", recorder.ids.get(0));
    assertEquals("com.example.chat", recorder.events.get(0).optString("pkg", null));
    assertTrue(recorder.ids.indexOf("Accessibility.PhoneWindow.EventId") < 0);
  }
}
