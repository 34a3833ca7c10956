/*
 * Holds one account's values read from a Json record, with defaults standing in for missing keys,
 * and turns its refresh and expiry timestamps into display text. NotificationSlot reads the
 * package-private fields directly to pick and render accounts.
 */
package unnamed;

import in.zalridor.bi.notification.PersistentNotification;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

public final class AccountInfo {

  final String key;
  final AccountType accountType;
  final double bestBalance;
  final long expiry;
  final long refreshTs;
  final boolean active;
  final JsonArray subtypes;
  final boolean unlimited;
  final boolean unHealthy;
  final ParseSource source;
  final int rechargeValue;

  /**
   * The second argument is never read; all fields come from the Json through the single-argument
   * constructor.
   */
  public AccountInfo(Json json, PersistentNotificationTask refreshTask) {
    this(json);
  }
  public AccountInfo(Json json) {

    this.key = json.optString("key", null);
    this.accountType = (AccountType) json.opt("accountType");
    // Missing numbers default to the lowest value of their type. A missing refreshTs therefore
    // loses every newer-refresh comparison in NotificationSlot.update, and a missing expiry counts
    // as not available in getExpiryText.
    this.bestBalance = json.optDouble("bestBalance", -Double.MAX_VALUE);
    this.expiry = json.optLong("expiry", Long.MIN_VALUE);
    this.refreshTs = json.optLong("refreshTs", Long.MIN_VALUE);
    // Both active and unlimited default to true when their keys are absent.
    this.active = json.optBoolean("isActive", true);
    this.subtypes = json.optStringList("subtypes");
    this.unlimited = json.optBoolean("isUnlimited", true);
    this.unHealthy = json.optBoolean("unHealthy", false);

    this.source = (ParseSource) json.opt("source");
    this.rechargeValue = json.optInt("rechargeValue", Integer.MIN_VALUE);
  }

  String getRefreshText() {
    return formatTime(refreshTs);
  }

  String getExpiryText() {
    // Zero, negative or the Long.MIN_VALUE default all show the not-available text.
    if (expiry <= 0) {
      return PersistentNotification.getHub().screen.getString(R.string.expires_not_available);
    } else
      return PersistentNotification.getHub().screen.getString(R.string.valid_till) + " " + formatTime(expiry);
  }

  boolean isUnHealthy() {
    return unHealthy;
  }

  /**
   * If the timestamp falls today, the time is shown; otherwise the day is shown.
   */
  private String formatTime(long ts) {
    return PersistentNotification.getHub().date.isToday(ts) ? FancyTimeFormatter.getFancyTime(ts) : FancyTimeFormatter
        .getFancyDay(ts);
  }

}
