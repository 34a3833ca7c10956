/*
 * Orders offer json objects by their numeric "expiry", smallest first.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class ExpiryComparator implements Comparator {

    final SimDetailFragment fragment;

    ExpiryComparator(SimDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareExpiry((Json)o1, (Json)o2);
    }

    public int compareExpiry(Json json1, Json json2) {
        // A missing expiry counts as -1, so it sorts before any non-negative one. For example,
        // {expiry 100} vs {} gives a positive result, putting {} first.
        return Long.compare(json1.optLong("expiry", -1), json2.optLong("expiry", -1));
    }
}
