/*
 * Orders usage records ascending by usageRecordTs alone, so a TreeSet using it treats records with
 * equal timestamps as the same element.
 */
package unnamed;

import java.util.Comparator;

final class UsageRecordComparator implements Comparator {

	final RateRecord owner;

	UsageRecordComparator(RateRecord rateRecord) {
		owner = rateRecord;
	}

	public int compare(Object obj1, Object obj2) {
		return compareByTimestamp
		((UsageRecord) obj1, (UsageRecord) obj2);
	}

	public int compareByTimestamp(UsageRecord usageRecord1, 
			UsageRecord usageRecord2) {
		return Long.compare(usageRecord1.usageRecordTs,
								usageRecord2.usageRecordTs);
	}
}
