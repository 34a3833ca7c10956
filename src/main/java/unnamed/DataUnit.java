/*
 * Enumerates byte-size units with a byte multiplier, a lookup tag and a string resource id. It
 * resolves a unit from either its tag or its displayed resource text, falling back to INVALID.
 */
package unnamed;

public enum DataUnit {

    BYTES("Bytes", 1, R.string.bytes),
    /**
     * Each size builds on the constant above it, which works because enum constants are
     * initialised in declaration order: KB is 1024, MB 1,048,576 and GB 1,073,741,824.
     */
    KB("KB", BYTES.sizeInBytes * 1024, R.string.kb),
    MB("MB", KB.sizeInBytes * 1024, R.string.mb),
    GB("GB", MB.sizeInBytes * 1024, R.string.gb),
    INVALID("invalid", -1, R.string.invalid_string);

    public final String tag;
    public final long sizeInBytes;
    public final int unitId;

    private DataUnit(String tag, long sizeInBytes, int unitId) {
        this.tag = tag;
        this.sizeInBytes = sizeInBytes;
        this.unitId = unitId;
    }

    /**
     * Case-sensitive exact match on tag; a null or unknown tag yields INVALID, as does "invalid"
     * itself.
     */
    public static DataUnit get(String tag) {

        DataUnit[] units = DataUnit.values();
        for (DataUnit unit : units) {

            if (unit.tag.equals(tag)) return unit;
        }

        return INVALID;
    }

    /**
     * Compares against each unit's resource string rather than its tag, so the match follows the
     * displayed text.
     */
    public static DataUnit getByUnit(MuEnvironment utilMu, String unit) {

        DataUnit[] units = DataUnit.values();
        for (DataUnit dataUnit : units) {
            String unitStr = utilMu.screen.getString(dataUnit.unitId);
            if (utilMu.string.equals(unitStr, unit)) {
                return dataUnit;
            }
        }

        return INVALID;
    }

}
