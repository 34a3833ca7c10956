package in.zalridor.bi.notification;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.zalridor.mu.ds.Json;

import java.lang.ref.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import unnamed.MuEnvironment;
import unnamed.RechargeSmsRecordTest;

/**
 * The persistent notification's service on the event bus (it lives in the background process).
 */
@RunWith(RobolectricTestRunner.class)
// A package with no class in it, named only to give the class a sandbox of its own: the app state
// keeps in statics which half (UI or background) the first application was.
@Config(application = RechargeSmsRecordTest.BackgroundApp.class,
    instrumentedPackages = "sandbox.PersistentNotificationTest")
public class PersistentNotificationTest {

  @Test
  public void destroyedServiceNoLongerGetsEvents() {
    PersistentNotification service = Robolectric.buildService(PersistentNotification.class).create().destroy().get();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    app.clearStartedServices();

    MuEnvironment hub = PersistentNotification.getHub();
    // Only the persistent notification listens for the data speed.
    hub.eventBus.post(hub, "DataMeter.Speed.EventId", new Json());
    shadowOf(Looper.getMainLooper()).idle();

    // An instance still subscribed would repaint (the setup prompt, as setup is not done here) and,
    // seeing no running service, start the service again.
    assertNull(app.getNextStartedService());
    // The bus holds subscribers weakly: the service stays reachable until here.
    Reference.reachabilityFence(service);
  }
}
