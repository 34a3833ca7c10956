/*
 * Comparator that orders ContactUsageEntry objects by duration, largest first; compare casts both
 * arguments and passes them to compareByDuration.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

import java.util.Comparator;

public final class DurationComparator implements Comparator {

    final BillActivity activity;

    public DurationComparator(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByDuration((ContactUsageEntry) obj1, (ContactUsageEntry) obj2);
    }

    public int compareByDuration(ContactUsageEntry usageEntry1, ContactUsageEntry usageEntry2) {
        // An entry1 of 100 and an entry2 of 40 give 40 minus 100, which is -60, so the 100 entry
        // sorts first.
        return (Long.valueOf(usageEntry2.duration - usageEntry1.duration)).intValue();
    }
}
