/*
 * Sorts recharge JSON objects by rc in ascending order, using subtraction. An object without rc
 * counts as 0.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class RechargeRcAscComparator implements Comparator {

  final RechargeMonitor owner;

  RechargeRcAscComparator(RechargeMonitor owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareRc((Json) lhs, (Json) rhs);
  }

  public int compareRc(Json lhs, Json rhs) {
    return (int) (lhs.optInt("rc", 0) - rhs.optInt("rc", 0));
  }
}
