/*
 * One DataInfo reading of the four byte counters, which DataSlice.subtractSnaps compares with an
 * earlier reading to get a slice.
 */
package unnamed;

class DataSnap extends DataInfo {

    DataSnap() {
        super();
    }

    DataSnap(long fgUpBytes, long fgDownBytes, long bgUpBytes, long bgDownBytes) {
        super(fgUpBytes, fgDownBytes, bgUpBytes, bgDownBytes);
    }

    @Override
    public String toString() {
        return "DataSnap{" +
                "parent: " + super.toString() +
                '}';
    }
}
