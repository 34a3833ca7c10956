package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Orders entries by expiry, earliest first.
 */
final class SimSettingsExpiryComparator implements Comparator {

	final SimSettingsFragment owner;

	SimSettingsExpiryComparator(SimSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object one, Object two) {
		return this.compareExpiry((Json) one, (Json) two);
	}

	public int compareExpiry(Json one, Json two) {
		// A missing expiry counts as -1, so it sorts before any real value.
		long first = one.optLong("expiry", -1L);
		long second = two.optLong("expiry", -1L);
		// Long.compare avoids overflow that subtracting two longs could cause.
		return Long.compare(first, second);
	}

}
