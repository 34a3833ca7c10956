/*
 * Comparator that orders ContactUsageEntry objects by paisaSpent, largest first; compare casts
 * both arguments and passes them to compareByPaisa.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

import java.util.Comparator;

public final class PaisaComparator implements Comparator {

    final BillActivity activity;

    public PaisaComparator(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByPaisa((ContactUsageEntry) obj1, (ContactUsageEntry) obj2);
    }

    public int compareByPaisa(ContactUsageEntry usageEntry1, ContactUsageEntry usageEntry2) {
        // An entry1 of 500 and an entry2 of 200 give 200 minus 500, which is -300, so the 500
        // entry sorts first.
        return (Long.valueOf(usageEntry2.paisaSpent - usageEntry1.paisaSpent)).intValue();
    }
}
