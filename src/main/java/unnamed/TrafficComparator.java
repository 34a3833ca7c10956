/*
 * Orders app JSON entries by fg plus bg, largest first, treating a missing key as zero; arguments
 * must be Json or the cast fails.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class TrafficComparator implements Comparator {

    @Override
    public int compare(Object lhs0, Object rhs0) {
        return compareTotal((Json)lhs0, (Json)rhs0);
    }

    public int compareTotal(Json lhsInfo, Json rhsInfo) {
        long lhs = lhsInfo.optLong("fg", 0) + lhsInfo.optLong("bg", 0);
        long rhs = rhsInfo.optLong("fg", 0) + rhsInfo.optLong("bg", 0);
        return Long.compare(rhs, lhs);
    }
}
