/*
 * Adapts a persistent notification to the Task2 interface, so running the task refreshes that
 * notification.
 */
package unnamed;

import in.zalridor.bi.notification.PersistentNotification;

public final class PersistentNotificationTask implements Task2 {

  final PersistentNotification notification;

  public PersistentNotificationTask(PersistentNotification notification) {
    this.notification = notification;
  }

  @Override
  public void performTask(MuEnvironment tag) {

    PersistentNotification.refresh(notification);
  }
}
