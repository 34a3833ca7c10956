package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Orders Json records by "value", largest first; a missing value counts as 0.
 */
final class ValueComparator implements Comparator {

  /**
   * Compare value.
   *
   * @param o1 the o 1
   * @param o2 the o 2
   * @return the int
   */
  public int compareValue(Json o1, Json o2) {
    return Double.compare(o2.optDouble("value",0), o1.optDouble("value",0));
  }

  @Override
  public int compare(Object arg0, Object arg1) {
    return compareValue((Json)arg0,(Json)arg1);
  }

}
