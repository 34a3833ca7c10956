/*
 * Sorts DayDataItem objects by dateStamp, newest first; the raw Comparator casts both arguments,
 * so any other element type throws ClassCastException.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

import java.util.Comparator;

public final class DateDescComparator implements Comparator {
   
  final TalktimeActivity activity;
  public DateDescComparator(TalktimeActivity activity) {
    this.activity = activity;
  }

  @Override
  public int compare(final Object object1, final Object object2) {
    return compareByDate((DayDataItem) object1, (DayDataItem) object2);
  }

  // Newest date first
  public int compareByDate(final DayDataItem object1, final DayDataItem object2) {
    // The arguments are swapped so a later stamp sorts before an earlier one.
    return object2.dateStamp.compareTo(object1.dateStamp);
  }
}
