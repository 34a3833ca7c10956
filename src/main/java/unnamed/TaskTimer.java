/*
 * Times the named sections of one task and logs a report. Each `tick` call with a new name closes
 * the previous TimerSection, which writes its summary into `report`, and opens another section.
 * Because of this, ticks A, A, B, A make three sections. `finish` summarises the open section,
 * adds the totals, and picks the log level from the total time.
 */
package unnamed;

public final class TaskTimer {

  static final MuEnvironment toolkit = MuEnvironment.get("PerfLog");
  int sectionCount;
  private String sectionName;
  private TimerSection section;
  /**
   * The clock starts when the object is constructed, not at the first tick.
   */
  private long startTime = toolkit.date.getTime();
  StringBuilder report;

  public TaskTimer(String taskName) {
    report = new StringBuilder("Task: ").append(taskName);
  }

  public void tick(String section) {

    if (this.section == null || toolkit.string.notEquals(section, this.sectionName)) {

      if (this.section != null) this.section.appendSummary();
      this.section = new TimerSection(this, section);
      this.sectionName = section;
    }

    this.section.tick();
  }

  public void finish() {

    if (section != null) section.appendSummary();
    long totalTime = toolkit.date.getTime() - startTime;
    report.append("\n\n Total Task Time:").append(totalTime);
    report.append(", No of Sections:").append(sectionCount);
    if (sectionCount > 0) {
      // For example, a total of 300 over 3 sections gives an average of 100.
      float avg = ((float) (totalTime)) / sectionCount;
      report.append(", Avg per section time:").append(Math.round(avg));
    }

    // A total above 500 is logged as an error, below 50 as trace, and anything else as debug.
    if (totalTime > 500) {
      toolkit.log.error(report.toString());
    } else if (totalTime < 50) {
      toolkit.log.trace(report.toString());
    } else {
      toolkit.log.debug(report.toString());
    }
  }
}
