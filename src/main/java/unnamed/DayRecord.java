/*
 * Stores one row per day and interface holding that day's half-hour buckets and their combined day
 * bucket. Rows are keyed by date stamp plus interface id; the half-hour list is stored as a JSON
 * array of serialized strings, loaded lazily, and decoded into bucket objects on first request.
 * Rows are written only through insert, since update and upsert throw, and old rows are removed by
 * date.
 */
package unnamed;

import in.zalridor.mu.ds.JsonArray;

import java.util.List;
import java.util.Map;
import unnamed.TableSchema.Operator;

class DayRecord extends AbstractRecord {

    private static final MuEnvironment log = MuEnvironment.get("DayRecord");
    private static final String HALF_HOUR_BUCKETS = "hhbsList";
    private static final String DAY_BUCKET = "dayBucket";

    /**
     * One slot per half hour of the day, matching the slot numbers produced by
     * DataMeterUtils.getSlotIndex.
     */
    static final int MAX_BUCKETS = 48;

    static final String DATE_STAMP = "dateStamp";
    static final String INTERFACE_ID = "ifaceId";

    private static final TableSchema schema;
    static {
        TableSchemaBuilder builder = new TableSchemaBuilder(DayRecord.class, "DayRecord");
        builder.addColumn(DATE_STAMP, Integer.TYPE);
        builder.addColumn(INTERFACE_ID, String.class);
        builder.addColumn(HALF_HOUR_BUCKETS, JsonArray.class);
        builder.addColumn(DAY_BUCKET, DataBucket.class);

        // Marked lazy, so hhbsList can be null on a loaded record; getHalfHourBuckets then selects
        // the row again by its key to fetch it.
        builder.makeLazyLoad(HALF_HOUR_BUCKETS);
        builder.setPk(DATE_STAMP, INTERFACE_ID);
        schema = builder.build();
    }

    static TableSchema getSchema() {
        return schema;
    }

    static void deleteStaleDayRecords(int dateStamp) {
        // Strict less-than, so rows for the given date itself are kept.
        SelectCriteria deleteCrit =
                schema.getSelCrit(DATE_STAMP, Operator.LT, dateStamp);
        schema.bulkDelete(deleteCrit);
    }

    private int dateStamp;
    private String ifaceId;

    private DataBucket[] halfHourBuckets;
    private DataBucket dayBucket;

    /**
     * Serialized form of halfHourBuckets, one string per bucket; rebuilt from the array before
     * writing and read back when decoding.
     */
    private JsonArray hhbsList;


    private DayRecord() {
    }

    private DayRecord(int dateStamp, String ifaceId, DataBucket[] halfHourBuckets, DataBucket dayBucket) {
        this.dateStamp =  dateStamp;
        this.ifaceId =  ifaceId;
        this.halfHourBuckets = halfHourBuckets;
        this.dayBucket = dayBucket;
    }

    @Override
    public void handleInsertException() {
        log.log.warn("Not handling handleInsertException");
    }

    @Override
    public void beforeUpsert() {

        // Rebuilds the stored list from the in-memory array on each call, so every element of
        // halfHourBuckets must be non-null here.
        hhbsList = new JsonArray();
        for (DataBucket dataBucket : halfHourBuckets)
            hhbsList.add(dataBucket.toSerialString());
    }

    int getDateStamp() {
        return dateStamp;
    }

    DataBucket[] getHalfHourBuckets() {
        // Decodes at most once per instance. Slots beyond the stored list's size stay null, and a
        // list longer than MAX_BUCKETS would overflow the array.
        if (halfHourBuckets == null) {
            if (hhbsList == null) {
                DayRecord lazy = (DayRecord) schema.select(dateStamp, ifaceId);
                hhbsList = lazy.hhbsList;
            }
            halfHourBuckets = new DataBucket[DayRecord.MAX_BUCKETS];
            for (int i = 0; i < hhbsList.size(); i++) {

                DataBucket hhb = new DataBucket();
                hhb.fromSerialString((String) hhbsList.get(i));
                halfHourBuckets[i] = hhb;
            }
        }

        return halfHourBuckets;
    }

    String getInterfaceId() {
        return ifaceId;
    }

    DataBucket getDayBucket() {
        return dayBucket;
    }


    static void saveDayRecord(CurrentDayData currDayData, String ifaceId0) {
        int dateStamp = currDayData.getDateStamp();

        Map<String, DataBucket[]> ifaceIdToBucketMap = currDayData.getIfaceIdBuckets();

        for (String ifaceId: ifaceIdToBucketMap.keySet()) {
            DataBucket[] hhbArr = ifaceIdToBucketMap.get(ifaceId);
            DataBucket dataBucket = DataBucket.combine(hhbArr);
            DataSlice dataSlice = dataBucket.getTotalSlice();

            // Interfaces with no traffic for the day get no row.
            if (dataSlice.getTotal() > 0) {
                TableSchema dayRecSchema = getSchema();
                SelectCriteria ifaceCheckCriteria =
                        dayRecSchema.getSelCrit(DayRecord.INTERFACE_ID, ifaceId);
                ifaceCheckCriteria.and(DayRecord.DATE_STAMP, Operator.EQ, dateStamp);

                List<DayRecord> recList = dayRecSchema.list(ifaceCheckCriteria, -1);
                // An existing row for the same date and interface is only reported, with the
                // caller-supplied id as context; the insert still goes ahead.
                if (recList.size() > 0) {
                    log.dataBugWithSupportingData("DAY_RECORD_ALREADY_PRESENT", ifaceId0,
                            "{}", recList.get(0));
                }

                DayRecord dayRecord = new DayRecord(dateStamp, ifaceId, hhbArr, dataBucket);
                dayRecord.insert();
            }
        }
    }

    static void saveDayRecordForIfaceId(int dateStamp, String ifaceId, DataBucket[] hhbArr,
                                    DataBucket dayBucket) {

        DayRecord dayRecord = new DayRecord(dateStamp, ifaceId, hhbArr, dayBucket);
        dayRecord.insert();
    }

    /**
     * Both update paths throw, so an existing row cannot be modified through this class.
     */
    @Override
    public boolean update(String... strings) {
        throw new UnsupportedOperationException("Lazy loaded class can not support update");
    }

    @Override
    public boolean upsert() {
        throw new UnsupportedOperationException("Lazy loaded class can not support update");
    }

    @Override
    public String toString() {
        return "DayRecord{" +
                "dateStamp: " + dateStamp +
                ", ifaceId: '" + ifaceId +
                ", halfHourBuckets: " + (hhbsList != null ? hhbsList : "Not Loaded") +
                ", dayBucket: " + dayBucket +
                '}';
    }
}
