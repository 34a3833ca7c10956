/*
 * Delivers one queued response to a subscriber. Because it runs after being queued, it checks
 * again that the subscription is still active, then invokes the subscriber's callback by
 * reflection with the id, code and response.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class SubscriptionResponseTask implements Task2 {

    private int asyncId;
    private Json response;
    private ResponseCode code;
    private Subscription subscription;

    SubscriptionResponseTask(Subscription subscription, int asyncId, ResponseCode code, Json response) {
        this.asyncId = asyncId;
        this.response = response;
        this.code = code;
        this.subscription = subscription;
    }

    @Override
    public void performTask(MuEnvironment LOG) {
        if (subscription != null && subscription.isActive())
            ReflectUtils.executeOrThrow(subscription.getCallback(), subscription.getSubscriber(),
                    this.asyncId, this.code, this.response);
        else
            LOG.log.warn("Sub has become inactive asyncId:{}", asyncId);
    }
}
