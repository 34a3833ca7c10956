/*
 * Four-counter byte amounts with null-aware summing and snapshot differencing, used as the per-app
 * and total values in DataBucket.
 */
package unnamed;

class DataSlice extends DataInfo {

    DataSlice() {
        super();
    }

    DataSlice(long fgUpBytes, long fgDownBytes, long bgUpBytes, long bgDownBytes) {
        super(fgUpBytes, fgDownBytes, bgUpBytes, bgDownBytes);
    }

    /**
     * Copies the four counters of a DataSnap into a slice.
     */
    private DataSlice(DataSnap snap) {
        super(snap.getFgUpBytes(), snap.getFgDownBytes(), snap.getBgUpBytes(), snap.getBgDownBytes());
    }

    /**
     * When one side is null the other is returned as the same instance, not a copy. Example:
     * (10,0,5,0) plus (1,2,3,4) gives a new (11,2,8,4).
     */
    static DataSlice sum(DataSlice s1, DataSlice s2) {

        if (s1 == null && s2 == null)
            return new DataSlice();

        if (s1 == null)
            return s2;

        if (s2 == null)
            return s1;

        long fgUpSum = s1.getFgUpBytes() + s2.getFgUpBytes();
        long fgDownSum = s1.getFgDownBytes() + s2.getFgDownBytes();
        long bgUpSum = s1.getBgUpBytes() + s2.getBgUpBytes();
        long bgDownSum = s1.getBgDownBytes() + s2.getBgDownBytes();

        return new DataSlice(fgUpSum, fgDownSum, bgUpSum, bgDownSum);
    }

    /**
     * With no earlier snapshot, the current counters become the difference. A field is negative
     * wherever the earlier counter is larger, and isNonNegative detects that.
     */
    static DataSlice subtractSnaps(DataSnap curSnap, DataSnap preSnap) {

        if (preSnap == null)
            return new DataSlice(curSnap);

        long fgUpDiff = curSnap.getFgUpBytes() - preSnap.getFgUpBytes();
        long fgDownDiff = curSnap.getFgDownBytes() - preSnap.getFgDownBytes();
        long bgUpDiff = curSnap.getBgUpBytes() - preSnap.getBgUpBytes();
        long bgDownDiff = curSnap.getBgDownBytes() - preSnap.getBgDownBytes();

        return new DataSlice(fgUpDiff, fgDownDiff, bgUpDiff, bgDownDiff);
    }

    boolean isNonNegative() {
        return getFgUpBytes() >= 0
                && getBgUpBytes() >= 0
                && getFgDownBytes() >= 0
                && getBgDownBytes() >= 0;
    }

    @Override
    public String toString() {
        return "DataSlice{" +
                "parent: " + super.toString() +
                '}';
    }
}
