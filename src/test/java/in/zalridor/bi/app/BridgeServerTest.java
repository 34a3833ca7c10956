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
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AdManager;
import unnamed.MessageType;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeServerTest.BackgroundApp.class)
public class BridgeServerTest {

  private static final long HOUR = 3600000L;

  /**
   * The application of the background process ("Adrishya"), whose modules answer the bridge.
   */
  public static class BackgroundApp extends GApp {
    @Override
    public boolean isAdrishya() {
      return true;
    }
  }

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

  /** A request as ApiRequester builds it for the UI's GlobalUtilClient. */
  private static Json request(String api, int asyncId, Json args) {
    Json request = new Json();
    request.put("compName", "GlobalUtil");
    request.put("api", api);
    request.put("asyncId", asyncId);
    request.put("args", args);
    return request;
  }

  private static Json json(String key, Object value) {
    Json json = new Json();
    json.put(key, value);
    return json;
  }

  /** A master record of the server's sync: its _id and one value. */
  private static Json record(String id, String field, Object value) {
    Json record = json(field, value);
    record.put("_id", id);
    return record;
  }

  private static Json genericClient(String category, String key, Json value) {
    Json id = new Json();
    id.put("category", category);
    id.put("key", key);
    return record(id.toString(), "value", value);
  }

  private static Json nayaMessage(int id, long publishTs) {
    Json content = new Json();
    content.put("headline", "Naya " + id);
    content.put("url", "https://zalridor.in/naya/" + id);
    content.put("shareUrl", "https://zalridor.in/naya/" + id);
    Json message = json("_id", id);
    message.put("item", json("en", content));
    message.put("publishTS", publishTs);
    message.put("notify", false);
    message.put("image", "");
    return message;
  }

  private static Json mod(Json... records) {
    JsonArray mod = new JsonArray();
    mod.addAll(Arrays.asList(records));
    return json("mod", mod);
  }

  @Test
  public void nayaUnreadCountRequestIsAnsweredFromTheStoredInboxMessages() throws RemoteException {
    // The Adrishya side, its APP (Global) and MASTER modules inited as AdManager.muInit does.
    MuEnvironment ctx = BridgeServer.getRunContext();
    ctx.ad = AdManager.getDefault(ctx);
    if (ctx.ad.global == null) ctx.ad.muInit();

    // The Naya inbox as the server's master sync delivers it: four intro messages, the last one
    // not yet published.
    long now = ctx.date.getTime();
    JsonArray intro = new JsonArray();
    intro.addAll(Arrays.asList(nayaMessage(1, now - 3 * HOUR), nayaMessage(2, now - 2 * HOUR),
        nayaMessage(3, now - HOUR), nayaMessage(4, now + HOUR)));
    Json nayaConfig = new Json();
    nayaConfig.put("afterIntroReadHours", 24);
    nayaConfig.put("maxMessageCount", 10);
    nayaConfig.put("introTimeoutDays", 7);
    Json syncData = new Json();
    syncData.put("gccode", mod(record("NAYA", "overrideByOp", false), record("PINNED_NAYA_ITEMS", "overrideByOp", false)));
    syncData.put("genericclient", mod(genericClient("NAYA", "CONFIG", nayaConfig),
        genericClient("NAYA", "LANG_MAP", json("en", "en")),
        genericClient("NAYA", "INRO_MESSAGES", json("messages", intro)),
        genericClient("PINNED_NAYA_ITEMS", "PIN_CONFIG", json("maxCount", 2))));
    Json syncHash = ctx.ad.master.getSyncHash();
    syncHash.put("genericclient", json("ts", now));
    Json sync = new Json();
    sync.put("sync_hash", syncHash);
    sync.put("sync_data", syncData);
    ctx.eventBus.post(ctx, "MasterSync.EventId", sync);
    shadowOf(Looper.getMainLooper()).idle();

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
    subscriptions.put("asyncIds", new ArrayList<>(Arrays.asList(41, 42)));
    server.send(message(MessageType.AsyncBusSubSync, subscriptions));

    // The user has seen the inbox up to the second message.
    server.send(message(MessageType.ApiRequest,
        request("setNayaLastSeenPubTS", 41, json("nayaLastSeenPubTS", now - 2 * HOUR))));
    server.send(message(MessageType.ApiRequest, request("getNayaUnreadMsgCount", 42, new Json())));
    shadowOf(Looper.getMainLooper()).idle();

    Message done = null;
    for (Message msg : received)
      if (msg.what == MessageType.AsyncBusRespDone.what && payload(msg).optInt("asyncId", 0) == 42)
        done = msg;
    assertTrue("no AsyncBusRespDone came back for the count", done != null);
    Json reply = payload(done);
    assertEquals(ResponseCode._SUCCESS_, reply.opt("responseCode"));
    // Only the third message is published and newer than the last seen one.
    Json count = reply.optJson("response");
    assertEquals(1, count.optInt("unreadMsgCount", -1));
    assertEquals(now - HOUR, count.optLong("latestMsgTs", 0));
  }
}
