/*
 * Keeps four byte counters, split by foreground or background and upload or download, and derives
 * sums from them. It is serialized as a Json object with the short keys FU, FD, BU and BD.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class DataInfo implements SerialStringable {

    private final static MuEnvironment TAG = MuEnvironment.get("DataInfo");

    private long fgUpBytes;
    private long fgDownBytes;
    private long bgUpBytes;
    private long bgDownBytes;

    DataInfo() {
    }

    DataInfo(long fgUpBytes, long fgDownBytes, long bgUpBytes, long bgDownBytes) {
        this.fgUpBytes = fgUpBytes;
        this.fgDownBytes = fgDownBytes;
        this.bgUpBytes = bgUpBytes;
        this.bgDownBytes = bgDownBytes;
    }

    long getFgUpBytes() {
        return fgUpBytes;
    }

    long getFgDownBytes() {
        return fgDownBytes;
    }

    long getBgUpBytes() {
        return bgUpBytes;
    }

    long getBgDownBytes() {
        return bgDownBytes;
    }

    /**
     * Example: fgUp 10, fgDown 90, bgUp 5 and bgDown 20 give foreground 100, background 25, upload
     * 15 and total 125.
     */
    long getForeground() {
        return fgUpBytes + fgDownBytes;
    }

    long getBackground() {
        return bgUpBytes + bgDownBytes;
    }

    long getUpload() {
        return fgUpBytes + bgUpBytes;
    }

    long getTotal() {
        return fgUpBytes + fgDownBytes + bgUpBytes + bgDownBytes;
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "fgUpBytes: " + fgUpBytes +
                ", fgDownBytes: " + fgDownBytes +
                ", bgUpBytes: " + bgUpBytes +
                ", bgDownBytes: " + bgDownBytes +
                '}';
    }

    /**
     * The short keys here must match the ones fromSerialString reads.
     */
    @Override
    public String toSerialString() {

        Json json = new Json();
        json.put("FU", fgUpBytes);
        json.put("FD", fgDownBytes);
        json.put("BU", bgUpBytes);
        json.put("BD", bgDownBytes);

        return json.toString();
    }

    /**
     * Overwrites all four counters from the Json that toSerialString produced.
     */
    @Override
    public void fromSerialString(String serialStr) {

        Json json = TAG.string.toJson(serialStr);
        fgUpBytes = json.getLong("FU");
        fgDownBytes = json.getLong("FD");
        bgUpBytes = json.getLong("BU");
        bgDownBytes = json.getLong("BD");
    }
}
