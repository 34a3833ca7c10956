/*
 * Maps each entry category to a numeric row layout type and a short action code that is used when
 * logging taps.
 */
package unnamed;

public enum UsageViewType {

    USAGE(0, "usg"),
    RECHARGE(1, "rch"),
    MISC(1, "unk");

    public final int viewType;
    public final String aoi;
    public final static int DISTINCT_NO = 2;

    UsageViewType(int viewType, String aoi) {
        this.viewType = viewType;
        this.aoi = aoi;
    }

    /**
     * Returns the first constant with a matching number, so 1 always gives RECHARGE and never
     * MISC; any unknown number throws.
     */
    public static UsageViewType getUsageViewType(int viewType) {
        for (UsageViewType vType : values())
            if (vType.viewType == viewType)
                return vType;

        throw new IllegalArgumentException("Unknown viewType:" + viewType);
    }
}
