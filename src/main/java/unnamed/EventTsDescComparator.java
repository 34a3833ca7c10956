/*
 * Sorts event JSON objects newest first by passing the eventTs values to Long.compare in swapped
 * order. A missing eventTs reads as -1 and sorts last.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class EventTsDescComparator implements Comparator {

  final RechargeMonitor owner;

  EventTsDescComparator(RechargeMonitor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareEventTs((Json) lhs, (Json) rhs);
  }

  public int compareEventTs(Json lhs, Json rhs) {
    return Long.compare(rhs.optLong("eventTs", -1L), lhs.optLong("eventTs", -1L));
  }
}
