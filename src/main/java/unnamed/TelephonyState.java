/*
 * Persisted record of a discovered telephony interface: its root builder, named per-method
 * builders, interface name and a version. toSerialString and fromSerialString round-trip a JSON
 * form that stores the version under "lastSentVersion"; toJson writes the same fields but without
 * the version.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TelephonyState implements SerialStringable {
    private static final MuEnvironment logger = MuEnvironment.get("TelephonyState");
    /**
     * Maps method names to the builders that invoke them.
     */
    private Map methodBuilders;
    private ReflectChainBuilder telephonyBuilder;
    private String interfaceName;
    private int version;

    /**
     * Creates the map so that both the named constructor and fromSerialString can fill it.
     */
    private TelephonyState() {
        this.methodBuilders = new HashMap();
    }

    TelephonyState(String interfaceName) {
        this();
        this.interfaceName = interfaceName;
    }

    ReflectChainBuilder getTelephonyBuilder() {
        return this.telephonyBuilder;
    }

    String getInterfaceName() {
        return this.interfaceName;
    }

    void setTelephonyBuilder(ReflectChainBuilder telephonyBuilder) {
        this.telephonyBuilder = telephonyBuilder;
    }

    /**
     * Returns null for a name that has no builder.
     */
    public ReflectChainBuilder getMethodBuilder(String name) {
        return (ReflectChainBuilder) this.methodBuilders.get(name);
    }

    void putMethodBuilder(String name, ReflectChainBuilder builder) {
        this.methodBuilders.put(name, builder);
    }

    int getVersion() {
        return this.version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    public Json toJson() {
        Json json = new Json();
        Json builders = new Json();
        Map.Entry entry;
        Iterator iterator = methodBuilders.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            // Each value is cast to SerialStringable so the builder is written through its own
            // serial form.
            builders.put((String) entry.getKey(), (SerialStringable) entry.getValue());
        }

        json.put("telephonyBuilder", this.telephonyBuilder);
        json.put("interfaceName", this.interfaceName);
        json.put("methodBuilders", builders);

        return json;
    }

    @Override
    public String toSerialString() {
        Json json = new Json();
        Json builders = new Json();
        Iterator iterator = this.methodBuilders.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            builders.put((String) entry.getKey(), (SerialStringable) entry.getValue());
        }

        json.put("telephonyBuilder", this.telephonyBuilder);
        json.put("interfaceName", this.interfaceName);
        json.put("methodBuilders", builders);
        json.put("lastSentVersion", this.version);
        return json.toString();
    }

    @Override
    public void fromSerialString(String serial) {
        // Entries are added to the existing map rather than replacing it; a missing version gives
        // 0 and a missing interface name gives null.
        Json json = logger.string.toJson(serial);
        Json builders = json.optJson("methodBuilders");
        this.interfaceName = json.optString("interfaceName", (String) null);
        this.telephonyBuilder = (ReflectChainBuilder) json.opt("telephonyBuilder", ReflectChainBuilder.class);
        this.version = json.optInt("lastSentVersion", 0);
        Iterator iterator = builders.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.methodBuilders.put(key, builders.opt(key, ReflectChainBuilder.class));
        }

    }
}
