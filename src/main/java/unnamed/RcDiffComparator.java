/*
 * Orders recharge JSON objects by rc, smallest first, by subtracting one value from the other. A
 * missing rc counts as 0.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

final class RcDiffComparator implements Comparator {

  final RechargeMonitor owner;

  RcDiffComparator(RechargeMonitor owner) {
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
