/*
 * Holds one rate with its rate type and a set of at most ten usage records. Adding through
 * addUsageRecord or addUsageRecords trims the set, stamps modTs with the current time and clears
 * the cached contact type. getRateTypeForNumber derives that type from the distinct numbers in the
 * records and caches it. The record is written as a compact array by toSerialArray and as JSON by
 * toSerialString, and read back by fromSerialString.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class RateRecord implements SerialStringable {

	static final MuEnvironment TAG = MuEnvironment.get("RateRecord");
	private Rate rate;
	private RateType rateType;
	private long modTs;
	private CallSmsType cachedType;
	/**
	 * Ordered by UsageRecordComparator, which is handed this record; a record the comparator finds
	 * equal to one already held is not added.
	 */
	private TreeSet usageRecords;

	public RateRecord() {
		usageRecords = new TreeSet(
				new UsageRecordComparator(this));
	}

	public RateRecord(Rate rate, RateType rateType,
			long usageRecordTs,
			int usageDuration,
			long usageBytes,
			double usageDeduction,
			String usageNumber) {
		this();
		this.rate = rate;
		this.rateType = rateType;
		// addUsage below replaces this with the current time, so a new record's modTs is its
		// creation time, not usageRecordTs.
		this.modTs = usageRecordTs;
		addUsage(usageRecordTs, usageDuration, usageBytes,
				usageDeduction, usageNumber);
	}

	public Rate getRate() {
		return rate;
	}

	public TreeSet getUsageRecords() {
		return usageRecords;
	}

	public void setRate(Rate rate) {
		this.rate = rate;
	}

	public long getModTs() {
		return modTs;
	}

	public RateRecord addUsage(long usageRecordTs,
			int usageDuration,
			long usageBytes,
			double usageDeduction,
			String usageNumber) {
		return addUsageRecord(
				new UsageRecord(usageRecordTs, usageDuration,
						usageBytes, usageDeduction, usageNumber));
	}

	public RateRecord addUsageRecord(UsageRecord usageRecord) {
		usageRecords.add(usageRecord);
		// Keeps at most ten records by removing from the low end of the comparator order.
		while (usageRecords.size() > 10) {
			usageRecords.pollFirst();
		}
		modTs = TAG.date.getTime();
		// Cleared so the next getRateTypeForNumber recomputes from the changed records.
		cachedType = null;
		return this;
	}

	public RateRecord addUsageRecords(Collection newUsageRecords) {
		usageRecords.addAll(newUsageRecords);
		while (usageRecords.size() > 10) {
			usageRecords.pollFirst();
		}
		modTs = TAG.date.getTime();
		cachedType = null;
		return this;
	}

	public long getTimestampForNumber(String number) {
		// Returns the timestamp of the first matching record in comparator order, or 0 when no
		// record matches.
		for (UsageRecord usageRecord : (TreeSet<UsageRecord>) usageRecords) {
			if (TAG.string.equals(usageRecord.usageNumber, number)) {
				return usageRecord.usageRecordTs;
			}
		}
		return 0;
	}

	public CallSmsType getRateTypeForNumber(String localNumber) {
		// The cache ignores localNumber, so a call with another local number gets the earlier
		// result until a record is added.
		if (cachedType != null) {
			return cachedType;
		}
		// Distinct non-blank numbers, so repeated usage of one number counts once.
		Set<String> set = new HashSet();
		for (UsageRecord usageRecord : (TreeSet<UsageRecord>) usageRecords) {
			if (TAG.string.isNotBlank(usageRecord.usageNumber)) {
				set.add(usageRecord.usageNumber);
			}
		}
		EnumMap<CallSmsType, Integer> map = new EnumMap(CallSmsType.class);
		for (String remoteNumber : set) {
			CallSmsType type = CallSmsType.getType(
					localNumber, remoteNumber);

			// A type's first number stores 0 and each further one adds 1, so comparisons are
			// unaffected. Numbers A and B of one type and C of another give 1 and 0, so the first
			// type is picked.
			int count = 0;
			if (map.get(type) != null) {
				count = map.get(type) + 1;
			}
			map.put(type, count);
		}

		// Pick the contact type seen for the most numbers
		CallSmsType type = null;
		int count = 0;
		for (Map.Entry<CallSmsType, Integer> entry : map.entrySet()) {
			// EnumMap iterates in CallSmsType declaration order and the test is strict, so on a
			// tie the earlier type wins. An empty map leaves null.
			if (type == null || count < entry.getValue()) {
				type = entry.getKey();
				count = entry.getValue();
			}
		}
		cachedType = type;
		return type;
	}

	JsonArray toSerialArray(String localNumber) {
		JsonArray array = new JsonArray();
		Rate rate = this.getRate();
		// Order is rate value, pulse value or null, type name or null, then modTs.
		array.add(rate.getValue());
		array.add(rate.getPulse() != null ? rate.getPulse().value : null);
		array.add(this.getRateTypeForNumber(localNumber)
				!= null ? this.getRateTypeForNumber(localNumber).name() : null);
		array.add(this.getModTs());
		return array;
	}

	@Override
	public String toString() {
		return "RateRecord{"
				+ "rate: " + rate
				+ ", rateType: " + rateType
				+ ", modTS: " + modTs
				+ ", usageRecords: [" + TAG.collection.join(usageRecords, ",") + "]}";
	}

	@Override
	public String toSerialString() {
		Json json = new Json();
		json.put("rate", rate);
		json.put("rateType", rateType.name());
		json.put("modTs", modTs);
		json.put("usageRecords", usageRecords);
		return json.toString();
	}

	@Override
	public void fromSerialString(String jsonStr) {
		Json json = TAG.string.toJson(jsonStr);
		this.rate = (Rate) json.opt("rate", Rate.class);
		this.rateType = RateType.valueOf(json.optString("rateType",
				null));
		this.modTs = json.optLong("modTs", 0);
		// Added to the records already held, without the ten-record trim.
		usageRecords.addAll(json.optList("usageRecords", UsageRecord.class));
	}
}
