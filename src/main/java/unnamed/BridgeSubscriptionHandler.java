/*
 * Forwards async-bus subscription changes and responses to the other side of a ServiceBridge. Each
 * method first checks whether the async id is in asyncIds. If it is, the method packs the
 * arguments into a Json payload, sends it under a MessageType code and returns true; otherwise
 * nothing is sent and the method returns false.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.HashSet;
import java.util.Set;

public final class BridgeSubscriptionHandler implements ResponseBridge {

    final ServiceBridge bridge;

    /**
     * Ids this handler answers for; it starts empty and is visible to the package.
     */
    Set asyncIds;

    BridgeSubscriptionHandler(ServiceBridge bridge) {
        this.bridge = bridge;
        this.asyncIds = new HashSet();
    }

    @Override
    public void syncSubscriptions(Set asyncIds) {
        Json json = new Json();
        json.put("asyncIds", asyncIds);
        bridge.sendMessage(MessageType.AsyncBusSubSync.what, json);
    }

    @Override
    public boolean bridgeAddSubscription(int asyncId, int extraId, long consumerId) {

        bridge.core.log.debug("bridgeAddSubscription asyncId:{}, extraAsyncId:{}", asyncId, extraId);

        // An extra id is accepted only when chained off a known id: with {5}, adding (5, 9) gives
        // {5, 9}, and then (9, 12) is also accepted.
        if (asyncIds.contains(asyncId)) {
            asyncIds.add(extraId);
            bridge.core.log.debug("bridgeAddSubscription all asyncIds:{}", bridge.core.collection.toString(asyncIds));
            Json json = new Json();
            json.put("asyncId", asyncId);
            json.put("extraAsyncId", extraId);
            // consumerId travels under the key "timeout".
            json.put("timeout", consumerId);
            bridge.sendMessage(MessageType.AsyncBusRespAddSub.what, json);
            return true;
        }

        return false;
    }

    @Override
    public boolean bridgeResponsePing(int asyncId, ResponseCode responseCode, Json result) {

        if (asyncIds.contains(asyncId)) {
            Json json = new Json();
            json.put("asyncId", asyncId);
            json.put("responseCode", responseCode);
            json.put("response", result);
            bridge.sendMessage(MessageType.AsyncBusRespPing.what, json);
            return true;
        }

        return false;
    }

    @Override
    public boolean bridgeResponseDone(int asyncId, ResponseCode responseCode, Json result) {

        // Same payload as bridgeResponsePing; only the message type differs.
        if (asyncIds.contains(asyncId)) {
            Json json = new Json();
            json.put("asyncId", asyncId);
            json.put("responseCode", responseCode);
            json.put("response", result);
            bridge.sendMessage(MessageType.AsyncBusRespDone.what, json);
            return true;
        }

        return false;
    }
}
