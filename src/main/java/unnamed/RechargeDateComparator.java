/*
 * Orders RechargeInfo objects newest first by event timestamp, passing the right-hand value to
 * Long.compare first.
 */
package unnamed;

import java.util.Comparator;

final class RechargeDateComparator implements Comparator {

  final RechargeMonitor owner;

  RechargeDateComparator(RechargeMonitor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareRechargeTs((RechargeInfo) lhs, (RechargeInfo) rhs);
  }

  public int compareRechargeTs(RechargeInfo lhs, RechargeInfo rhs) {
    return Long.compare(rhs.getEventTs(), lhs.getEventTs());
  }
}
