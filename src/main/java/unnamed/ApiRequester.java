/*
 * Base class for components that call a named API over a message bridge and get the reply through
 * the async bus. Every request overload ends in the four-argument request that takes an asyncId.
 * The overloads that take a subscriber first register it with env.asyncBus to get an id, then
 * send, and return that id so the caller can match the later reply. The component name given to
 * the constructor goes into every request payload, so the receiver can tell which component asked.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public abstract class ApiRequester {

    /**
     * Set once in the constructor and sent as "compName" in every ApiRequest payload.
     */
    private String componentName;

    protected ApiRequester(String compName) {
        this.componentName = compName;
    }

    // default timeoutMs of 5 * 1000
    protected final int request(MuEnvironment env, Object subscriber, String api) {
        return request(env, subscriber, api, new Json());
    }

    protected final int request(MuEnvironment env, Object subscriber, String api,
                                Json args) {
        return request(env, subscriber, api, args, 5 * 1000);
    }

    protected final int request(MuEnvironment env, Object subscriber, String api,
                                long timeoutMs) {
        return request(env, subscriber, api, new Json(), timeoutMs);
    }

    protected final int request(MuEnvironment env, Object subscriber, String api,
                                Json args, long timeoutMs) {
        // Subscribing comes first because the id it returns is embedded in the outgoing message,
        // and the reply is routed back to the subscriber by that id.
        int asyncId = env.asyncBus.subscribe(subscriber, timeoutMs);
        request(env, api, asyncId, args);
        return asyncId;
    }

    protected final void request(MuEnvironment env, String apiName, int asyncId) {
        request(env, apiName, asyncId, new Json());
    }

    protected final void request(MuEnvironment env, String apiName, int asyncId, Json args) {
        env.log.trace("requesting api:{} asyncId:{}, args:{}", apiName, asyncId, args);

        // The bridge comes from env.ad when the app reports isAdrishya(), and from env.ui
        // otherwise.
        MessageBridge bridge = env.app.isAdrishya() ? env.ad.bridge : env.ui.bridge;
        if (bridge.isBound()) {
            Json data = new Json();
            data.put("compName", componentName);
            data.put("api", apiName);
            data.put("asyncId", asyncId);
            data.put("args", args);
            bridge.sendMessage(MessageType.ApiRequest.what, data);
        } else {
            // With no bound bridge nothing is sent. The subscriber is still completed right away
            // with _CLIENT_ERROR_ and an empty Json, so callers never wait out the timeout in this
            // case.
            env.asyncBus.done(env, asyncId, ResponseCode._CLIENT_ERROR_, new Json());
        }
    }
}
