/*
 * Forwards notification-centre calls through ApiRequester under the name "NotificationCenter".
 * Each public method packs its arguments into a Json under fixed keys and passes it to request()
 * with an action name, returning request()'s int result. One instance is created when the class
 * loads and is shared by all callers.
 */
package unnamed;

import android.content.Intent;

import in.zalridor.mu.ds.Json;

public final class NotificationCenter2 extends ApiRequester {

  private static NotificationCenter2 instance = new NotificationCenter2();

  private NotificationCenter2() {
    super("NotificationCenter");
  }

  /**
   * Returns the shared instance no matter which environment is passed.
   */
  public static NotificationCenter2 getDefault(MuEnvironment moduleEnvironment) {
    return instance;
  }

  public int setNotificationClicked(MuEnvironment moduleEnvironment, Object request, Json bundleJson) {

    Json args = new Json();
    args.put("bundleJson", bundleJson);
    return request(moduleEnvironment, request, "notificationClicked", args);
  }

  public int requestNotification(
      MuEnvironment moduleEnvironment,
      Object request,
      NotiType notiEnum,
      Intent targetIntent,
      Json arguments,
      int primary,
      Integer secondary,
      int trayIconId) {

    // Icon ids travel as plain ints, except the secondary icon, which is an Integer and so may be
    // null.
    Json args = new Json();
    args.put("notiEnum", notiEnum);
    args.put("targetIntent", targetIntent);
    args.put("arguments", arguments);
    args.put("primaryIcon", primary);
    args.put("secondaryIcon", secondary);
    args.put("trayIconId", trayIconId);
    return request(moduleEnvironment, request, "requestNotification", args);
  }

}
