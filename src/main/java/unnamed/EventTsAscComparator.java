/*
 * Orders event JSON objects by eventTs with the newest first. An object without eventTs counts as
 * -1, so it sorts last.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class EventTsAscComparator implements Comparator {

  final RechargeMonitor owner;

  EventTsAscComparator(RechargeMonitor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareEventTs((Json) lhs, (Json) rhs);
  }

  public int compareEventTs(Json lhs, Json rhs) {
    long lhsEventTs = lhs.optLong("eventTs", -1L);
    long rhsEventTs = rhs.optLong("eventTs", -1L);
    // A larger rhs timestamp returns 1, which places lhs after rhs and gives descending order.
    if (rhsEventTs > lhsEventTs) {
      return 1;
    } else if (rhsEventTs < lhsEventTs) {
      return -1;
    } else {
      return 0;
    }
  }
}
