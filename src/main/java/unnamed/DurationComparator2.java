package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Orders Json records by "durationSec", largest first; a missing duration counts as 0.
 */
final class DurationComparator2 implements Comparator {

  /** {@inheritDoc} */
  @Override
  public int compare(Object arg0, Object arg1) {
    return compareDuration((Json)arg0,(Json)arg1);
  }

  /**
   * Compare duration.
   *
   * @param o1 the o 1
   * @param o2 the o 2
   * @return the int
   */
  public int compareDuration(Json o1, Json o2) {
    return (int)(o2.optLong("durationSec",0)-o1.optLong("durationSec",0));
  }

}
