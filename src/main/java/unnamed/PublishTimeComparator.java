/*
 * Comparator over news JSON that orders entries by publishTS.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Sort the news on latest publish time first
 */
final class PublishTimeComparator implements Comparator {

    final InboxFragment owner;

    PublishTimeComparator(InboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByPublishTs((Json)lhs, (Json)rhs);
    }

    public int compareByPublishTs(Json news1, Json news2) {

        long ts1 = news1.getLong("publishTS");
        long ts2 = news2.getLong("publishTS");

        // Explicit comparison returns only -1, 0 or 1, which avoids the overflow of narrowing a
        // long difference. For ts1=100 and ts2=200 it returns 1, so news2 sorts ahead.
        if (ts2 > ts1) {
            return 1;
        } else if (ts2 < ts1) {
            return -1;
        } else {
            return 0;
        }
    }
}
