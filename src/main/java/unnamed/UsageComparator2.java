/*
 * Orders usage Json records largest first, by one field chosen with setSortOrder; the adapter's
 * sortBy uses it with Collections.sort.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class UsageComparator2 implements Comparator {

    private int sortOrder;

    @Override
    public int compare(Object o1, Object o2) {
        return compareBySort((Json) o1, (Json) o2);
    }

    void setSortOrder(int orderBy) {
        sortOrder = orderBy;
    }

    // Descending order; 1: recency, 2: data, 3: time
    public int compareBySort(Json j1, Json j2) {

        switch (sortOrder) {
            case 2:
                // Data order compares fg plus bg, with missing keys read as 0; for example, totals
                // of 150 and 200 put the 200 record first.
                return Long.compare(j2.optLong("fg", 0) + j2.optLong("bg", 0),
                        j1.optLong("fg", 0) + j1.optLong("bg", 0));
            case 3:
                return Long.compare(j2.optLong("totalTime", 0), j1.optLong("totalTime", 0));
            case 1:
                return Long.compare(j2.optLong("lastUsedTs", 0), j1.optLong("lastUsedTs", 0));
            default:
                // Order 0, the initial value, treats every pair as equal; Collections.sort is
                // stable, so the list keeps its order.
                return 0;
        }
    }
}
