/*
 * Enumerates service kinds, each carrying a grouping, a string key and an icon id; getType maps a
 * key string back to its constant.
 */
package unnamed;

public enum ServiceType {

    CALL(VaadukaType.USAGE, "voice", R.drawable.phone),
    SMS(VaadukaType.USAGE, "sms", R.drawable.sms),
    DATA(VaadukaType.USAGE, "data", R.drawable.data),

    RECHARGE(VaadukaType.RECHARGE, "recharge", R.drawable.recharge),

    VAS(VaadukaType.MISC, "vas", R.drawable.gear),
    THIRD_PARTY(VaadukaType.MISC, "thirdParty", R.drawable.gear),
    LOAN(VaadukaType.MISC, "loan", R.drawable.gear),
    UNKNOWN(VaadukaType.MISC, "unknown", R.drawable.machine),
    ;

    public final String value;
    public final VaadukaType type;
    public final int icon;

    ServiceType(VaadukaType type, String key, int icon) {
        this.type = type;
        this.value = key;
        this.icon = icon;
    }

    public static ServiceType getType(String category) {

        // This is a linear, case-sensitive scan over all constants, so "Voice" or a null category
        // matches nothing and yields null rather than UNKNOWN; callers must null-check.
        for (ServiceType sType : ServiceType.values())
            if (sType.value.equals(category)) return sType;

        return null;
    }
}
