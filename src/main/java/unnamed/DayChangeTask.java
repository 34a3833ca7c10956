/*
 * Runs on day change: each data-store module deletes stale data, then a summary task runs for the
 * previous day's date stamp.
 */
package unnamed;

final class DayChangeTask implements Task2 {

  final AdManager ad;

  DayChangeTask(final AdManager ad) {
    this.ad = ad;
  }

  @Override
  public void performTask(final MuEnvironment core) {
    ad.deleteStaleData2();

    // Summarise the previous day
    String dateStamp = core.date.getDateStamp(core.date.addDay(core.date.getTime(), -1));
    new DaySummaryTask(dateStamp).execute();

  }
}
