/*
 * Orders plan Json objects by the OCCURANCE count stored on them, highest first.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class OccurrenceComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareOccurrence((Json) o1, (Json) o2);
	}

	public int compareOccurrence(Json first, Json second) {
		// Subtracting first from second puts higher counts earlier.
		return second.getInt("OCCURANCE") - first.getInt("OCCURANCE");
	}
}
