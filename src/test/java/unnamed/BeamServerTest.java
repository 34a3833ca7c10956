package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.zalridor.bi.app.GApp;
import in.zalridor.bi.stub.server.BeamServer;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The beam against the replacement server (stubs/) started on a free local port: requests are
 * built, encrypted, sent, answered, decrypted and stored by the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
// Its own instrumentation configuration gives it a sandbox of its own: the app keeps its process
// half in statics, which other tests set up as the UI half.
@Config(application = BeamServerTest.BackgroundApp.class,
    instrumentedPackages = "in.zalridor.bi.stub.server")
public class BeamServerTest {

  /** The app as it runs in its background (Adrishya) process, where the beam runs. */
  public static class BackgroundApp extends GApp {
    @Override
    public boolean isAdrishya() {
      return true;
    }
  }

  private static BeamServer server;
  private MuEnvironment hub;

  /** A job's side of an online request: the ack, then the server's reply under the ack's id. */
  static final class Caller {
    final List<Object[]> replies = new CopyOnWriteArrayList<>();

    private void onResponse(int asyncId, ResponseCode code, Json json) {
      replies.add(new Object[]{asyncId, code, json});
    }

    Object[] reply() {
      if (replies.isEmpty()) return null;
      int requestId = ((Json) replies.get(0)[2]).optInt("requestId", Integer.MIN_VALUE);
      for (Object[] reply : replies) {
        if ((Integer) reply[0] == requestId) return reply;
      }
      return null;
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    server = new BeamServer(0, new File(BeamServer.DATA_DIR));
    server.start();
    System.setProperty("bi.server", server.getAddress());
    System.setProperty("bi.server.publicKey", server.getPublicKey());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
    System.clearProperty("bi.server");
    System.clearProperty("bi.server.publicKey");
  }

  @Before
  public void startBackground() {
    // The two modules that take the piggy-backed session and master data, initialised as
    // AdManager's before-user phase does once the device is registered.
    hub = MuEnvironment.get("BeamServerTest");
    hub.ad.master.init(new Json(), false, true, true);
    hub.ad.beamSync.init(new Json(), false, true, true);
  }

  private Object[] send(String api, Json request) {
    Caller caller = new Caller();
    hub.beam.sendOnlineRequest(caller, api, request);
    waitFor(() -> caller.reply() != null);
    return caller.reply();
  }

  private static void waitFor(BooleanSupplier done) {
    long until = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  @Test
  public void registersTheDeviceAndUsesTheSessionItWasGiven() {
    hub.app.setInitState("deviceInfo", "notDone");
    hub.app.setInitState("loginHandle", null);
    Json device = new Json();
    device.put("id", hub.android.getAndroidId());
    Json request = new Json();
    request.put("device", device);

    Object[] reply = send("REGISTER_DEVICE_USER", request);
    assertEquals(ResponseCode._SUCCESS_, reply[1]);
    assertTrue(((Json) reply[2]).getString("zalridorDeviceId").matches("D\\d+"));

    // The piggy-backed session and master data are stored.
    waitFor(() -> hub.string.isNotBlank((String) hub.app.getInitState("loginHandle"))
        && hub.ad.master.hasGcCode("BEAM_CONFIG"));
    assertEquals("Airtel", hub.ad.master.getOperatorName("AT"));

    // A login API now goes out under the stored handle, encrypted with the stored session key.
    hub.app.setInitState("deviceInfo", "postInitReq");
    Json sim = new Json();
    sim.put("id", "8991000000000000001");
    sim.put("operator", "AT");
    sim.put("circle", "KA");
    JsonArray sims = new JsonArray();
    sims.add(sim);
    Json simRequest = new Json();
    simRequest.put("primaryCircle", "KA");
    simRequest.put("sims", sims);

    Object[] simReply = send("REGISTER_SIMS", simRequest);
    assertEquals(ResponseCode._SUCCESS_, simReply[1]);
    Json registered = (Json) ((Json) simReply[2]).getJsonArray("sims").get(0);
    assertEquals("8991000000000000001", registered.getString("simSerial"));
  }

  @Test
  public void aLoginForADeviceTheServerDoesNotKnowComesBackAsIncorrectUidPwd() {
    hub.app.setInitState("deviceInfo", "postInitReq");
    hub.app.setInitState("loginHandle", null);
    Json request = new Json();
    request.put("zalridorDeviceId", "D-unknown");

    Object[] reply = send("DEVICE_LOGIN_USER", request);
    assertEquals(ResponseCode._INCORRECT_UID_PWD_, reply[1]);
    assertEquals("notDone", hub.app.getInitState("deviceInfo", null));
  }
}
