/*
 * Message kinds exchanged over the bridge. Each kind pairs a numeric what code with a readable
 * task name.
 */
package unnamed;

public enum MessageType {

    /**
     * The codes do not follow declaration order and there is no code 2. All ten codes are
     * distinct, so get finds at most one match.
     */
    Multipart(1, "Multipart"),

    HandshakeConfig(10, "HandshakeConfig"),
    HandshakePayload(11, "HandshakePayload"),

    ApiRequest(3, "ApiRequest"),
    EventBusEvent(4, "EventBusEvent"),
    EventBusSubSync(5, "EventBusSubSync"),
    AsyncBusRespAddSub(6, "AsyncBusRespAddSub"),
    AsyncBusRespPing(7, "AsyncBusRespPing"),
    AsyncBusRespDone(8, "AsyncBusRespDone"),
    AsyncBusSubSync(9, "AsyncBusSubSync");

    public final int what;
    public final String task;

    MessageType(int what, String task) {
        this.what = what;
        this.task = task;
    }

    /**
     * Linear search over values(). It returns null for a code with no constant; for example,
     * get(2) returns null and get(3) returns ApiRequest.
     */
    static public MessageType get(int w) {
        for (MessageType mt : MessageType.values()) {
            if (w == mt.what)
                return mt;
        }
        return null;
    }

    /**
     * Returns the task name, so logs show for example "ApiRequest" in place of the constant name.
     */
    @Override
    public String toString() {
        return task;
    }
}
