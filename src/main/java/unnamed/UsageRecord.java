/*
 * Holds one usage event: timestamp, duration, byte count, deduction and remote number. RateRecord
 * orders these records by usageRecordTs through UsageRecordComparator. toSerialString and
 * fromSerialString convert all five fields to and from JSON.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public class UsageRecord implements SerialStringable {

	/**
	 * Package-private so RateRecord and UsageRecordComparator read it directly; it alone decides
	 * ordering and equality within the set.
	 */
	long usageRecordTs;
	private int usageDuration;
	private long usageBytes;
	private double usageDeduction;
	String usageNumber;

	private UsageRecord() {
	}

	UsageRecord(long usageRecordTs,
			int usageDuration,
			long usageBytes,
			double usageDeduction,
			String usageNumber) {
		this.usageRecordTs = usageRecordTs;
		this.usageDuration = usageDuration;
		this.usageBytes = usageBytes;
		this.usageDeduction = usageDeduction;
		this.usageNumber = usageNumber;
	}

	public long getUsageRecordTS() {
		return this.usageRecordTs;
	}

	public double getUsageDeduction() {
		return this.usageDeduction;
	}

	public int getUsageDuration() {
		return this.usageDuration;
	}

	public String getUsageNumber() {
		return this.usageNumber;
	}

	@Override
	public String toString() {
		return "Usage{"
				+ "usageRecordTS: " + usageRecordTs
				+ ", usageDuration: " + usageDuration
				+ ", usageBytes: " + usageBytes
				+ ", usageDeduction: " + usageDeduction
				+ ", usageNumber: " + usageNumber + "}";
	}

	@Override
	public String toSerialString() {
		Json json = new Json();
		json.put("usageRecordTs", usageRecordTs);
		json.put("usageDuration", usageDuration);
		json.put("usageBytes", usageBytes);
		json.put("usageDeduction", usageDeduction);
		json.put("usageNumber", usageNumber);
		return json.toString();
	}

	@Override
	public void fromSerialString(String jsonStr) {
		Json json = RateRecord.TAG.string.toJson(jsonStr);
		// Missing keys give 0 for numbers and null for usageNumber, so a record without a
		// timestamp sorts before any record with a positive one.
		this.usageRecordTs = json.optLong("usageRecordTs", 0);
		this.usageDuration = json.optInt("usageDuration", 0);
		this.usageBytes = json.optLong("usageBytes", 0);
		this.usageDeduction = json.optDouble("usageDeduction", 0);
		this.usageNumber = json.optString("usageNumber", null);
	}
}
