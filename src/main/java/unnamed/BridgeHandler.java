/*
 * Receives inter-process messages on a Handler, logs how late each was delivered, turns its
 * payload into Json and routes it by message type to the local event bus, the async bus or the
 * subscription sets of the two bridges. Small messages carry one marshalled byte array; large ones
 * arrive as Multipart chunks keyed by transaction id and buffered until complete. Each new
 * transaction schedules a 25-second timeout, and onResponse drops the oldest buffer in scheduling
 * order. A failure while handling is logged instead of being thrown.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.mu.ds.Json;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class BridgeHandler extends Handler {

  private final MuEnvironment core;
  private EventSyncBridge eventBridge;
  private BridgeSubscriptionHandler responseBridge;
  /**
   * Partial multipart payloads by transaction id. In this class an entry is removed only by
   * onResponse, not after dispatch.
   */
  private Map<Integer, MultipartMessage> multipartBuffers;
  private ArrayDeque<Integer> multipartOrder;

  BridgeHandler(final MuEnvironment core, final EventSyncBridge eventBridge,
                final BridgeSubscriptionHandler responseBridge) {

    this.core = core;
    this.eventBridge = eventBridge;
    this.responseBridge = responseBridge;
    this.multipartBuffers = new HashMap<>(1);
    // Transaction ids in the order their cleanup timeouts were scheduled.
    this.multipartOrder = new ArrayDeque<>();
  }

  @Override
  public final void handleMessage(final Message msg) {

    try {
      // getWhen uses the uptime clock, so subtracting it from uptimeMillis gives the delivery
      // delay.
      long uptime = SystemClock.uptimeMillis();
      final long delay = uptime - msg.getWhen();
      // Finds out the delivery latency of the message
      final String message = MessageFormatter.arrayFormat("CommonHandler received delay:{} what:{} dataLength:{}",
          new Object[]{core.date.formatDurationWords(delay), MessageType.get(msg.what), msg.getData().size()}).getMessage();

      // Under 200 ms logs at trace, under 500 ms at warn, otherwise at error; a 350 ms delay, for
      // example, logs a warning.
      if (delay < 200)
        core.log.trace(message);
      else if (delay < 500)
        core.log.warn(message);
      else
        core.log.error(message);

      final MessageType task = MessageType.get(msg.what);
      Bundle bundle = msg.getData();
      if (task == MessageType.Multipart) {

        core.log.trace("Received multipart bundle:{}", bundle);
        int transactionId = bundle.getInt("transactionId");
        int innerWhat = bundle.getInt("innerWhat");

        // The first chunk of a transaction creates the buffer and schedules its cleanup; later
        // chunks reuse it.
        if (multipartBuffers.containsKey(transactionId)) {
          // do nothing
        } else {
          multipartBuffers.put(transactionId, new MultipartMessage(bundle));
          multipartOrder.add(transactionId);
          // All timeouts share the same 25000 ms delay, and onResponse removes the head of
          // multipartOrder rather than reading the id in the tag.
          core.asyncBus.setTimeout(core, this, "CleanMultipart" + transactionId, 25000L);
        }

        MultipartMessage multipartMessage = multipartBuffers.get(transactionId);
        // Only when addChunk returns true is the payload read and dispatched under innerWhat; the
        // buffer stays until its timeout.
        boolean chunkAdded = multipartMessage.addChunk(bundle);
        if (chunkAdded) {
          ParcelableJson payload = multipartMessage.getPayload();
          Json jsonPayload = payload.toJson();
          dispatch(MessageType.get(innerWhat), jsonPayload, msg);
        }
      } else {

        // The class loader is set before reading so the bundle can unparcel. A message without
        // byteArray is dispatched with null json.
        bundle.setClassLoader(ParcelableJson.class.getClassLoader());
        byte[] byteArray = bundle.getByteArray("byteArray");

        Json jsonData = null;
        if (null != byteArray) {
          ParcelableJson parcelableJson = ParcelableJson.unmarshall(byteArray);
          jsonData = parcelableJson.toJson();
        }
        dispatch(task, jsonData, msg);
      }

    } catch (Throwable t) {

      // Catches Throwable so a bad message is logged with its type and bundle contents instead of
      // escaping the handler.
      core.log.error("Exception in IPC what:{} data:{} exc:{}",
          MessageType.get(msg.what), core.android.bundleToJson(msg.getData()),
          core.exception.toString(t));
    }
  }

  /**
   * Bridged events and responses are tagged with bridgedEvent or bridgedResponse before posting.
   * The sync types replace a bridge's whole set instead of merging, and unlisted types are
   * ignored.
   */
  void dispatch(final MessageType task, final Json json, final Message msg) {

    switch (task) {

      case EventBusEvent: {
        String eventId = json.optString("eventId", null);
        Json event = json.optNewJson("event");
        event.put("bridgedEvent", true);
        core.eventBus.post(core, eventId, event);
        break;
      }

      case EventBusSubSync: {
        // A fresh set is assigned, and EventSyncBridge.bridgeEvent reads that new set from then
        // on.
        this.eventBridge.subscribedEvents = new HashSet<>();
        this.eventBridge.subscribedEvents.addAll(json.optStringList("eventIds"));
        break;
      }

      case AsyncBusRespPing: {
        // Integer.MIN_VALUE stands in for a missing asyncId.
        int asyncId = json.optInt("asyncId", Integer.MIN_VALUE);
        ResponseCode responseCode = (ResponseCode) json.opt("responseCode");
        Json response = json.optNewJson("response");
        response.put("bridgedResponse", true);
        core.asyncBus.ping(core, asyncId, responseCode, response);
        break;
      }
      case AsyncBusRespDone: {
        int asyncId = json.optInt("asyncId", Integer.MIN_VALUE);
        ResponseCode responseCode = (ResponseCode) json.opt("responseCode");
        Json response = json.optNewJson("response");
        response.put("bridgedResponse", true);
        core.asyncBus.done(core, asyncId, responseCode, response);
        break;
      }

      case AsyncBusRespAddSub: {
        int originalAsyncId = json.optInt("asyncId", Integer.MIN_VALUE);
        int extraAsyncId = json.optInt("extraAsyncId", Integer.MIN_VALUE);
        long timeout = json.optLong("timeout", Long.MIN_VALUE);
        // Links an extra async id to the original for the given timeout; missing values pass the
        // MIN_VALUE defaults.
        core.asyncBus.addSubscription(originalAsyncId, extraAsyncId, timeout);
        break;
      }
      case AsyncBusSubSync: {
        List<Integer> asyncIds = (List<Integer>) json.optList("asyncIds");
        this.responseBridge.asyncIds = new HashSet<>(asyncIds);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Clears only the partial multipart buffer whose timeout fired, the oldest one scheduled.
   */
  private void onResponse(final int cmd, final ResponseCode rc, final Json payload) {
    // poll returns null on an empty queue, so a timeout with nothing buffered changes nothing.
    Integer oldest = multipartOrder.poll();
    if (oldest != null) {
      multipartBuffers.remove(oldest);
    }
  }
}
