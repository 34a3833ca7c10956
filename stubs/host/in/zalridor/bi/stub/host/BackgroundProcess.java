// Host stand-in (stubs/host), part of the start: the app's background process (":adrishya", where
// GApp.isAdrishya() is true), run by the start in a JVM of its own under Robolectric. It binds
// BridgeServer's service when the UI's first message for it arrives, hands each Message to the
// service's Messenger with a stand-in for the UI's replyTo, and runs the services and broadcasts
// meant for this process until the phone shuts it down.
package in.zalridor.bi.stub.host;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import in.zalridor.bi.app.BridgeServer;

import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.SCREEN)
public class BackgroundProcess extends AppProcess {

  private Messenger service;
  private final Map<Integer, Messenger> uiMessengers = new HashMap<>();

  public BackgroundProcess() {
    super(ADRISHYA);
  }

  @Test
  public void run() throws Exception {
    begin();
    relay = new Relay(new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("bi.host.relay")));
    while (!quit) {
      pump();
      Thread.sleep(10);
    }
    end();
  }

  @Override
  void onMessage(Relay.Frame frame) {
    if (service == null) {
      Intent bind = new Intent(app, BridgeServer.BridgeService.class);
      service = new Messenger(service(BridgeServer.BridgeService.class.getName(), bind).get().onBind(bind));
    }
    Message msg = Relay.message(frame);
    if (frame.replyTo != 0) msg.replyTo = uiMessenger(frame.replyTo);
    try {
      service.send(msg);
    } catch (RemoteException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Stands in for a Messenger of the UI process: what it is sent crosses back to that one. */
  private Messenger uiMessenger(int id) {
    Messenger messenger = uiMessengers.get(id);
    if (messenger == null) {
      messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          relay.sendMessage(id, msg, 0);
        }
      });
      uiMessengers.put(id, messenger);
    }
    return messenger;
  }
}
