/*
 * Decides whether a raw string could be a value of a given kind: a slot number in one of three
 * numberings, an IMSI or serial, or a subscription id. fromLabel maps a label back to its constant
 * and returns null when nothing matches.
 */
package unnamed;

enum TelephonyUse {
    SLOT_ID("SLOT_ID"),
    SLOT_PLUS1("SLOT_PLUS1"),
    SLOT_PLUS10("SLOT_PLUS10"),
    IMSI("IMSI"),
    SERIAL("SERIAL"),
    SUB_ID("SUB_ID");

    private static final MuEnvironment logger = MuEnvironment.get("Uses");
    public String label;

    TelephonyUse(String label) {
        this.label = label;
    }

    public boolean matches(String value) {
        // Blank input never matches any kind.
        if (logger.string.isBlank(value)) {
            return false;
        }

        switch (this) {
            case SLOT_ID:
                // Accepts "ID_ZERO", "ID_ONE", or the numbers 0 and 1; non-numeric input stays at
                // -1, so "1" matches and "2" does not.
                long defVal = -1;
                if (logger.string.isNumber(value)) {
                    defVal = logger.string.toLong(value);
                }
                return logger.string.equals(value, "ID_ZERO")
                        || logger.string.equals(value, "ID_ONE")
                        || defVal == 0 || defVal == 1;
            case SLOT_PLUS1:
                long val = logger.string.toLong(value);
                return val == 1 || val == 2;
            case SLOT_PLUS10:
                long val10 = logger.string.toLong(value);
                // Only 1, 5, 10 and 11 match.
                return val10 == 1 || val10 == 5 || val10 == 10 || val10 == 11;
            case IMSI:
            case SERIAL:
                // Non-digits are stripped first, and more than two digits must remain; for
                // example, "1-2" gives "12" and fails, while "123" passes.
                String digitStrs = SimIdHelper.stripNonDigits(value);
                return logger.string.isNumber(digitStrs) && digitStrs.length() > 2;
            case SUB_ID:
                long id = logger.string.toLong(value);
                // Matches 1 through 99 only.
                return id > 0 && id < 100;
            default:
                return false;
        }
    }

    public static TelephonyUse fromLabel(final String label) {
        for (final TelephonyUse use : TelephonyUse.values()) {
            if (use.label.equals(label)) {
                return use;
            }
        }
        return null;
    }
}
