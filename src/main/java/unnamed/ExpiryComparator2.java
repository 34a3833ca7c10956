/*
 * Orders pack Json objects by their "expiry" value, earliest first.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;
import in.zalridor.mu.ds.Json;

import java.util.Comparator;

public final class ExpiryComparator2 implements Comparator {

  final TalktimeActivity activity;


  public ExpiryComparator2(final TalktimeActivity activity) {
    this.activity = activity;
  }

  @Override
  public int compare(final Object o1, final Object o2) {
    // Both arguments are cast to Json, so any other type throws ClassCastException.
    return compareExpiry((Json) o1, (Json) o2);
  }

  public int compareExpiry(final Json pack1, final Json pack2) {
    // A pack with no "expiry" gets -1, so it sorts before every pack with a non-negative expiry.
    final long time1 = pack1.optLong("expiry", -1L);
    final long time2 = pack2.optLong("expiry", -1L);
    return Long.compare(time1, time2);
  }
}
