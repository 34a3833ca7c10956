package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Sorts by reminder.createTs, newest first. Entries lacking a reminder or createTs count as
 * Long.MIN_VALUE.
 */
final class ReminderComparator implements Comparator {

  public int compareByCreateTs(Json reminder1, Json reminder2) {

    Json reminder1Json = reminder1.optNewJson("reminder");
    Json reminder2Json = reminder2.optNewJson("reminder");

    long createTs1 = reminder1Json.optLong("createTs", Long.MIN_VALUE);
    long createTs2 = reminder2Json.optLong("createTs", Long.MIN_VALUE);

    long diff = Long.compare(createTs2, createTs1);

    // The comparison is reduced to its sign, so a value that does not fit an int is never
    // returned.
    return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareByCreateTs((Json) lhs, (Json) rhs);
  }
}
