/*
 * One section of a TaskTimer. It measures the gaps between consecutive ticks and appends a summary
 * line to the owner's report.
 */
package unnamed;

final class TimerSection {

  final TaskTimer task;
  private long maxTime, minTime, lastTickTime, tickCount;
  private String name;
  private long startTime;

  TimerSection(TaskTimer sectionTimer, String name) {

    this.task = sectionTimer;
    // These sentinels are replaced only once a second tick measures a gap. The summary prints them
    // only when there is more than one tick.
    this.maxTime = Long.MIN_VALUE;
    this.minTime = Long.MAX_VALUE;
    this.name = name;
    startTime = TaskTimer.toolkit.date.getTime();
    // Each new section, including a repeated name, raises the owner's section count.
    task.sectionCount++;
  }

  void tick() {

    long currentTime = TaskTimer.toolkit.date.getTime();
    // The first tick only records its time, because there is no earlier tick to measure a gap
    // from.
    if (tickCount > 0) {
      long diff = currentTime - lastTickTime;
      if (this.maxTime < diff) maxTime = diff;
      if (this.minTime > diff) minTime = diff;
    }

    tickCount++;
    lastTickTime = currentTime;
  }

  void appendSummary() {
    long totalTime = TaskTimer.toolkit.date.getTime() - startTime;
    task.report.append("\nSection:").append(name);
    task.report.append(", TotalTime: ").append(totalTime);
    if (tickCount > 1) {
      // The average divides the time since the section began by the tick count. For example, with
      // the start and ticks at 0, 10 and 30 and the summary at 30, the average is 10, the max is
      // 20 and the min is 10.
      float avg = ((float) (totalTime)) / tickCount;
      task.report.append(", NoOfTicks: ").append(tickCount);
      task.report.append(", AvgTickTime: ").append(Math.round(avg));
      task.report.append(", MaxTime: ").append(maxTime);
      task.report.append(", MinTime: ").append(minTime);
    }
  }

  @Override
  public String toString() {
    return "Section:" + name + ", StartTime:" + startTime + ", LastTickTime:" + lastTickTime
            + ", MaxTime:" + maxTime + ", MinTime:" + minTime + ", NoOfTick:" + tickCount;
  }
}
