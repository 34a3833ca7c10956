/*
 * Holds one pending event for a subscription and hands it to the subscriber by reflection when
 * deliver runs. A dead subscription only logs a warning, and any Throwable from the call is
 * reported through codeBug instead of propagating.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class EventDelivery {

    private Subscription2 owner;
    private String eventId;
    private Json payload;

    static EventDelivery create(Subscription2 owner, String eventId, Json payload) {
        return new EventDelivery(owner, eventId, payload);
    }

    private EventDelivery(Subscription2 owner, String eventId, Json payload) {
        this.owner = owner;
        this.eventId = eventId;
        this.payload = payload;
    }

    void deliver(MuEnvironment env) {
        try {
            if (owner.isAlive())
                ReflectUtils.executeOrThrow(owner.getOnEventMethod(), owner.getSubscriber(), eventId, payload);
            else
                env.log.warn("Subscription expired deferring event:{}", eventId);
        } catch (Throwable e) {
            env.codeBug(e, "Exception while delivering eventId:{} to subscriber:{}", eventId, owner.getSubscriber());
        }
    }
}
