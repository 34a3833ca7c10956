/*
 * Gives the same newest-first eventTs order: the operands are swapped into Long.compare, and a
 * missing eventTs reads as -1.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class EventTsDiffComparator implements Comparator {

  final RechargeMonitor owner;

  EventTsDiffComparator(RechargeMonitor owner) {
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
