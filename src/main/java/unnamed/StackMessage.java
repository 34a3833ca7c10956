/*
 * Wraps a usage event on the stack with a timer that counts only screen-on time, driven by the
 * screen events it subscribes to. isExpired adds the closed intervals to any interval still open
 * and reports expiry once the total passes 65000.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class StackMessage {

  final UsageStack stack;
  long lastScreenOnTime;
  long collectedTime;
  final VaadukaEvent message;

  StackMessage( UsageStack stack, VaadukaEvent message) {
    this.stack = stack;
    this.lastScreenOnTime = stack.screenOn? UsageStack.context.date.getTime(): 0;
    this.collectedTime = 0;
    this.message = message;
    UsageStack.context.eventBus.subscribe(this, "Android.UserPresent", "Android.ScreenOff");
  }

  /**
   * For example, 40000 collected plus a screen on for 30000 gives 70000, which is expired; with
   * the screen off, only collectedTime counts.
   */
  boolean isExpired() {
    long timeAive = 0;
    if( this.lastScreenOnTime > 0 ) {
      timeAive = UsageStack.context.date.getTime() - this.lastScreenOnTime;
    }

    return this.collectedTime + timeAive > 65000;
  }

  private void onEvent(String eventId, Json data) {

    switch( eventId ) {

      case "Android.UserPresent":

        this.lastScreenOnTime = UsageStack.context.date.getTime();
        break;

      case "Android.ScreenOff":

        // Skips a screen-off that has no open interval, so no time is counted twice.
        if( this.lastScreenOnTime != 0 ) {
          long screenOnTime = UsageStack.context.date.getTime() - this.lastScreenOnTime;
          this.collectedTime += screenOnTime;
          this.lastScreenOnTime = 0;
        }
        break;
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("StackMess{");
    sb.append("message=").append(this.message);
    sb.append(", lastScreenOnTime=").append(this.lastScreenOnTime);
    sb.append(", collectedTime=").append(this.collectedTime);
    sb.append('}');
    return sb.toString();
  }
}
