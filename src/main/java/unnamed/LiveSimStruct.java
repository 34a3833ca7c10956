/*
 * Holds the live metering state of one SIM: its serial and marker, fixed at construction, and the
 * last bucket balance with the running live total, which change only together through update. The
 * passed objects are stored as given, so callers share them.
 */
package unnamed;

final class LiveSimStruct {

    private String simSerial;
    private MarkerEntry marker;

    private long lastBucketBal;

    private DataSlice liveBucketTotal;

    LiveSimStruct(String simSerial, MarkerEntry marker, long lastBucketBal, DataSlice liveBucketTotal) {
        this.simSerial = simSerial;
        this.marker = marker;
        this.lastBucketBal = lastBucketBal;
        this.liveBucketTotal = liveBucketTotal;
    }

    MarkerEntry getMarker() {
        return marker;
    }

    long getBalance() {
        return lastBucketBal;
    }

    String getSimSerial() {
        return simSerial;
    }

    void update(long lastBucketBal, DataSlice liveBucketTotal) {
        this.lastBucketBal = lastBucketBal;
        this.liveBucketTotal = liveBucketTotal;
    }

    @Override
    public String toString() {
        return "LiveSimStruct{" +
                "simSerial: " + simSerial +
                ", marker: " + marker +
                ", lastBucketBal: " + lastBucketBal +
                ", liveBucketTotal: " + liveBucketTotal +
                "}";
    }

}
