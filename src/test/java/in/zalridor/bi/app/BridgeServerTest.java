package in.zalridor.bi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdManager;
import unnamed.MessageType;
import unnamed.MuEnvironment;
import unnamed.ReceiverModule;
import unnamed.ResponseCode;

@RunWith(RobolectricTestRunner.class)
public class BridgeServerTest {

  private static Message message(MessageType type, Json data) {
    Bundle bundle = new Bundle();
    bundle.putByteArray("byteArray", new ParcelableJson(data).marshall());
    Message msg = Message.obtain();
    msg.what = type.what;
    msg.setData(bundle);
    return msg;
  }

  private static Json payload(Message msg) {
    return ParcelableJson.unmarshall(msg.getData().getByteArray("byteArray")).toJson();
  }

  @Test
  public void thirdPartyRequestIsAnsweredOverTheBridgeOnceTheAccessibilityServiceConnects()
      throws RemoteException {
    // The Adrishya side with its RECEIVER module, as AdManager.muInit sets it up.
    MuEnvironment ctx = BridgeServer.getRunContext();
    ctx.ad = AdManager.getDefault(ctx);
    ctx.ad.receiver = ReceiverModule.getDefault(ctx);
    ctx.ad.receiver.init(new Json(), true, false, false);

    // The UI side: a Messenger collecting what the server sends back.
    final List<Message> received = new ArrayList<>();
    Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        received.add(Message.obtain(msg));
      }
    });

    BridgeServer.BridgeService service = Robolectric.setupService(BridgeServer.BridgeService.class);
    Messenger server = new Messenger(service.onBind(new Intent()));
    BridgeServer.getServer().setClientMessenger(client);

    Json subscriptions = new Json();
    subscriptions.put("asyncIds", new ArrayList<>(Arrays.asList(42)));
    server.send(message(MessageType.AsyncBusSubSync, subscriptions));

    Json request = new Json();
    request.put("compName", "Receiver");
    request.put("api", "setForThirdParty");
    request.put("asyncId", 42);
    request.put("args", new Json());
    server.send(message(MessageType.ApiRequest, request));
    shadowOf(Looper.getMainLooper()).idle();

    Json connected = new Json();
    connected.put("connected", true);
    ctx.eventBus.post(ctx, "Accessibility.People.EventId", connected);
    shadowOf(Looper.getMainLooper()).idle();

    Message done = null;
    for (Message msg : received)
      if (msg.what == MessageType.AsyncBusRespDone.what)
        done = msg;
    assertTrue("no AsyncBusRespDone came back", done != null);
    Json reply = payload(done);
    assertEquals(42, reply.optInt("asyncId", 0));
    assertEquals(ResponseCode._SUCCESS_, reply.opt("responseCode"));
  }
}
