package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * This is a raw Comparator, and compare casts both arguments to Json.
 */
final class AccountTimestampComparator implements Comparator {
    final SimDetailFragment owner;

    AccountTimestampComparator(SimDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareAccounts((Json) first, (Json) second);
    }

    // Newest first: accounts compare by refresh time, alerts by alert time.
    public int compareAccounts(Json first, Json second) {
        AccountType accountType1 = (AccountType) first.opt("accountType");
        long refreshTs1 = first.optLong("refreshTs", -1L);
        long alertTs1 = first.optLong("alertTs", -1L);
        AccountType accountType2 = (AccountType) second.opt("accountType");
        long refreshTs2 = second.optLong("refreshTs", -1L);
        long alertTs2 = second.optLong("alertTs", -1L);
        // A missing timestamp reads as -1, so that item sorts after any item with a real time. For
        // example, second refreshTs 500 and first alertTs 300 give a positive result, so second sorts first.
        return Long.compare(accountType2 != null ? refreshTs2 : alertTs2, accountType1 == null ? alertTs1 : refreshTs1);
    }
}
