/*
 * Keeps, for one SIM identified by serial and slot index, at most one main, one data and one extra
 * AccountInfo, chosen by update as records arrive, and renders them into notification RemoteViews.
 * buildRemoteViews applies the theme, then looks up the active SIM by serial. For one operator
 * code it uses fillCompactViews, which puts the data account in the main area. For all other SIMs
 * it shows the main balance and then either the data or the extra pack. A shared per-slot flag
 * array in PersistentNotification remembers that an extra pack was rendered unhealthy, so the next
 * healthy render clears the flag and restarts the notification.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import in.zalridor.bi.notification.PersistentNotification;
import in.zalridor.mu.ds.Json;

public final class NotificationSlot {

  AccountInfo mainAccount;
  AccountInfo dataAccount;
  AccountInfo extraAccount;
  /**
   * Supplies the package name, resources, styled attributes and theme for rendering.
   */
  final PersistentNotification notification;

  /**
   * serial selects the SIM Json from the hub, and slot indexes PersistentNotification.getFlags()
   * and picks the icon letter.
   */
  public final String serial;
  public final int slot;

  public NotificationSlot(PersistentNotification ctx, Json json) {
    this.notification = ctx;
    this.serial = json.optString("serial", null);
    this.slot = json.optInt("slot", null);
  }

  /**
   * A slot that has only received inactive data records, or inactive extras while no extra was
   * held, stays empty, because update stores neither.
   */
  public boolean isEmpty() {
    return mainAccount == null && extraAccount == null && dataAccount == null;
  }

  /**
   * dataAccount is only ever assigned an active record, so only the main or extra account can make
   * this true.
   */
  public boolean hasInactive() {
    return (mainAccount != null && !mainAccount.active) || (extraAccount != null && !extraAccount.active) ||
        (dataAccount != null && !dataAccount.active);
  }

  /**
   * Main records keep the one with the newest refreshTs; the first one is always stored, even when
   * inactive. Data records replace the held one whenever they are active. Every other type
   * competes for the single extra position using the checks below.
   */
  public void update(AccountInfo info) {
    //must show at most one main and one extra account
    if (info.accountType == AccountType.MAIN) {
      if (mainAccount == null || info.refreshTs > mainAccount.refreshTs)
        mainAccount = info;
    } else if (info.accountType == AccountType.DATA) {
      if (info.active) {
        dataAccount = info;
      } else {
        return;
      }
    } else {
      // With no extra held yet, only an active record is taken.
      if (extraAccount == null) {
        if (info.active)
          extraAccount = info;
      } else {

        // Higher notiPriority wins in the replacement test below.
        int newPriority = info.accountType.notiPriority;
        int oldPriority = extraAccount.accountType.notiPriority;
        boolean newAndOldKeyMatches = PersistentNotification.getHub().string.equals(info.key, extraAccount.key);
        // Near means a positive expiry within 2 days, as judged by the hub's date helper.
        boolean expiryNear =
            info.expiry > 0 && PersistentNotification.getHub().date.isWithinDays(info.expiry, 2) ? true : false;
        boolean extraAccountExpiryNear = extraAccount.expiry > 0 && PersistentNotification.getHub().date
            .isWithinDays(extraAccount.expiry, 2) ? true : false;
        boolean freshGreater = info.refreshTs > extraAccount.refreshTs;

        // A held pack that is about to expire is kept against a different pack that is not, before
        // priority is compared. Example: the held pack expires tomorrow and the new pack, with
        // another key, expires next month, so the new pack is dropped even if its priority is
        // higher.
        if (!newAndOldKeyMatches && !expiryNear && extraAccountExpiryNear) {
          return;
        }
        // When the same pack arrives inactive, it is not stored. The SIM is re-added from its
        // active Json and the notification is refreshed, leaving extraAccount unchanged.
        if (newAndOldKeyMatches && !info.active) {
          Json vaadukaSim =
              PersistentNotification.getHub().ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial);

          PersistentNotification.addSim(notification, vaadukaSim);
          PersistentNotification.refresh(notification);
          return;
        }

        // Replacement happens when the new priority is higher; when the priorities are equal or
        // the keys match and the new record is fresher; or when only the new record is near
        // expiry. Example: held priority 2 with refreshTs 100, new priority 2 with refreshTs 150,
        // so it is replaced. New priority 1 with refreshTs 150, a different key and neither near
        // expiry, so the held pack is kept.
        if (newPriority > oldPriority || ((newPriority == oldPriority || newAndOldKeyMatches) && freshGreater)
            || (expiryNear && !extraAccountExpiryNear)) {
          extraAccount = info;
        }
      }
    }
  }

  /**
   * large picks between the large and small layouts; the two also differ in whether the expiry
   * line is hidden when no pack is held.
   */
  public RemoteViews buildRemoteViews(boolean large) {
    RemoteViews remoteViews = new RemoteViews(notification.getPackageName(), large ? R.layout.layout_notification_large
        : R.layout.layout_notification_small);

    int[] attrs = new int[] { android.R.attr.textColor };
    // The background takes the textColor attribute of the style, falling back to the
    // notification_background color. The TypedArray is recycled after this single read.
    TypedArray ta = notification.obtainStyledAttributes(R.style.text18sp700Primary, attrs);

    remoteViews.setInt(R.id.layout_notif_cntrl, "setBackgroundColor", ta.getColor(0, PersistentNotification.getHub().screen.getColor(R
        .color.notification_background)));
    ta.recycle();
    String theme = PersistentNotification.getTheme(notification);
    // Only "dark" and "light" apply text colors; any other theme keeps the layout's own colors.
    // Because this is a string switch, the theme must not be null.
    switch (theme) {
      case "dark":
        PersistentNotification.applyColors(notification, remoteViews, PersistentNotification.getHub().screen.getColor(R
            .color.notification_textColorPrimary));
        break;
      case "light":
        PersistentNotification.applyColors(notification, remoteViews, PersistentNotification.getHub().screen.getColor(R
            .color.notification_textColorPrimary_light));
    }

    Json vaadukaSim = PersistentNotification.getHub().ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial);
    String operator = vaadukaSim.getString("op");

    // On this path the compact filler sets every field and the slot icon itself, and the same
    // RemoteViews is returned from the end of this method.
    if (PersistentNotification.getHub().string.equals(operator, Operator.RELIANCE_JIO.opCode)) {
      fillCompactViews(remoteViews, large);
    } else {

      if (mainAccount != null) {
        // The second value of the getBalance pair prefixes the first value of getBalancePair in
        // the balance text, and the second value of getBalancePair fills the remaining-currency
        // view.
        Pair<String, String> balanceTextPair = AccountUtils.getBalance(AccountType.MAIN, mainAccount.bestBalance);
        Pair<String, String> balancePair = AccountUtils.getBalancePair(balanceTextPair.first);
        remoteViews.setTextViewText(R.id.layout_notification_main_balance, balanceTextPair.second + " " + balancePair.first);
        remoteViews.setTextViewText(R.id.notification_main_currency_remaining, balancePair.second);

        // The recharge line shows the main account's refresh time.
        remoteViews.setTextViewText(R.id.layout_notification_main_recharge, mainAccount.getRefreshText());

      } else {
        // Without a main account, both the balance and recharge lines show refresh_failed.
        remoteViews.setTextViewText(R.id.layout_notification_main_balance, notification.getResources().getString(R
            .string.refresh_failed));
        remoteViews.setTextViewText(R.id.notification_main_currency_remaining, "");
        remoteViews.setTextViewText(R.id.layout_notification_main_recharge, notification.getResources().getString(R
            .string.refresh_failed));
      }

      // A data account takes precedence over any extra pack here. This branch returns early, so
      // the slot icon and the unhealthy-flag handling below are not reached.
      if (dataAccount != null) {
        Pair<String, String> balanceTextPair = AccountUtils.getBalance(AccountType.DATA, dataAccount.bestBalance);
        Pair<String, String> balancePair = AccountUtils.getBalancePair(balanceTextPair.first);

        String unit = balancePair.first;
        String digit = balancePair.second;
        // Because the flag comes from the DATA constant, the choice between the rupee and the
        // other currency view is fixed for this branch.
        boolean isRupeeAccount = AccountType.DATA.isRupeeAccount;

        remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, isRupeeAccount ? balanceTextPair.second : "");
        remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, isRupeeAccount ? "" : balanceTextPair.second);
        remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, unit);
        remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, digit);
        return remoteViews;

      } else if (extraAccount != null) {
        String unit = null;
        String digit = "";
        // Unlimited packs show a title built from type and subtypes in place of a number, with an
        // empty digit.
        if (extraAccount.unlimited) {
          unit = AccountUtils.getTitleForNotification(extraAccount.accountType, extraAccount.subtypes);
          remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
          remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
          remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, unit);
          remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, digit);
        } else {
          Pair<String, String> balanceTextPair = null;
          // RATE packs show a subtype label when the user entered them, or a "only at" text built
          // from the recharge cost when expiry is positive. Otherwise unit stays null and neither
          // currency view is set in this call.
          if (extraAccount.accountType == AccountType.RATE) {
            if (extraAccount.source == ParseSource.USER_INPUT) {
              unit = AccountUtils.getUiSubtype(extraAccount.subtypes);
              remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
              remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
            } else if (extraAccount.expiry > 0) {
              balanceTextPair = AccountUtils.getRechargeCost(extraAccount.rechargeValue, false);
              unit = notification.getString(R.string.only_at_rateunit, balanceTextPair.first);
            }
          } else {
            // Other types split their balance the same way as the data account. The account type's
            // own isRupeeAccount decides which currency view receives the prefix.
            balanceTextPair = AccountUtils.getBalance(extraAccount.accountType, extraAccount.bestBalance);
            Pair<String, String> balancePair = AccountUtils.getBalancePair(balanceTextPair.first);

            unit = balancePair.first;
            digit = balancePair.second;
            boolean isRupeeAccount = extraAccount.accountType.isRupeeAccount;
            remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, isRupeeAccount ? balanceTextPair.second :
                "");
            remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, isRupeeAccount ? "" : balanceTextPair.second);
          }

          remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, unit);
          remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, digit);
        }
        // The expiry line is made visible in both layouts, and shows the valid-till date or the
        // not-available text when expiry is zero or less.
        remoteViews.setViewVisibility(R.id.layout_notification_pack_expires_2, View.VISIBLE);
        remoteViews.setTextViewText(R.id.layout_notification_pack_expires_2, extraAccount.getExpiryText());

        // An unhealthy pack sets this slot's flag and paints the expiry text and the background
        // with notif_unhealthy, overriding the background set earlier. The first healthy render
        // afterwards clears the flag and calls restart once.
        if (extraAccount.isUnHealthy()) {
          PersistentNotification.getFlags()[slot] = true;
          remoteViews.setTextColor(R.id.layout_notification_pack_expires_2, PersistentNotification.getHub().screen.getColor(R.color
              .notif_unhealthy));
          remoteViews.setInt(R.id.layout_notif_cntrl, "setBackgroundColor", PersistentNotification.getHub().screen.getColor(R
              .color.notif_unhealthy));
        } else if (PersistentNotification.getFlags()[slot]) {
          PersistentNotification.getFlags()[slot] = false;
          PersistentNotification.restart(notification);
        }

      } else {
        // With no data or extra pack, the pack area shows empty_pack. The expiry line is hidden
        // only in the large layout.
        remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
        remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
        remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, notification.getResources().getString(R.string
            .empty_pack));
        remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, "");

        if (large) {
          remoteViews.setViewVisibility(R.id.layout_notification_pack_expires_2, View.GONE);
        }
      }
      // The slot letter is drawn from the drawing cache of the view built by createSlotIcon.
      remoteViews.setImageViewBitmap(R.id.layout_notification_sim_slot, createSlotIcon().getDrawingCache());
    }

    return remoteViews;
  }

  /**
   * Puts the data account in the main area, with the currency view made visible, or empty_pack in
   * both main lines when there is none. The extra pack then fills the pack area as in
   * buildRemoteViews, so here it is shown alongside a data account rather than being hidden by it.
   * Returns the same RemoteViews it was given.
   */
  private RemoteViews fillCompactViews(RemoteViews remoteViews, boolean large) {

    if (dataAccount != null) {
      Pair<String, String> balanceTextPair = AccountUtils.getBalance(AccountType.DATA, dataAccount.bestBalance);
      Pair<String, String> balancePair = AccountUtils.getBalancePair(balanceTextPair.first);

      remoteViews.setTextViewText(R.id.layout_notification_main_balance, balancePair.first);
      remoteViews.setTextViewText(R.id.notification_main_currency_remaining, balancePair.second);
      remoteViews.setViewVisibility(R.id.notification_main_currency, View.VISIBLE);
      // The leading space separates the currency text from the digits before it.
      remoteViews.setTextViewText(R.id.notification_main_currency, " " + balanceTextPair.second);
      remoteViews.setTextViewText(R.id.layout_notification_main_recharge, dataAccount.getRefreshText());

    } else {
      remoteViews.setTextViewText(R.id.layout_notification_main_balance, "");
      remoteViews.setTextViewText(R.id.notification_main_currency_remaining, notification.getResources().getString(R
          .string.empty_pack));
      remoteViews.setTextViewText(R.id.layout_notification_main_recharge, notification.getResources().getString(R
          .string.empty_pack));
    }

    if (extraAccount != null) {

      String unit = null;
      String digit = "";
      if (extraAccount.unlimited) {
        unit = AccountUtils.getTitleForNotification(extraAccount.accountType, extraAccount.subtypes);
        remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
        remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
        remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, unit);
        remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, digit);
      } else {
        Pair<String, String> balanceTextPair = null;
        // RATE packs follow the same three cases as in buildRemoteViews; when neither case
        // applies, unit stays null.
        if (extraAccount.accountType == AccountType.RATE) {
          if (extraAccount.source == ParseSource.USER_INPUT) {
            unit = AccountUtils.getUiSubtype(extraAccount.subtypes);
            remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
            remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
          } else if (extraAccount.expiry > 0) {
            balanceTextPair = AccountUtils.getRechargeCost(extraAccount.rechargeValue, false);
            unit = notification.getString(R.string.only_at_rateunit, balanceTextPair.first);
          }
        } else {
          balanceTextPair = AccountUtils.getBalance(extraAccount.accountType, extraAccount.bestBalance);
          Pair<String, String> balancePair = AccountUtils.getBalancePair(balanceTextPair.first);

          unit = balancePair.first;
          digit = balancePair.second;
          boolean isRupeeAccount = extraAccount.accountType.isRupeeAccount;
          remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, isRupeeAccount ? balanceTextPair.second : "");
          remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, isRupeeAccount ? "" : balanceTextPair.second);
        }

        remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, unit);
        remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, digit);
      }

      remoteViews.setViewVisibility(R.id.layout_notification_pack_expires_2, View.VISIBLE);
      remoteViews.setTextViewText(R.id.layout_notification_pack_expires_2, extraAccount.getExpiryText());

      // This uses the same flag handling as buildRemoteViews, so a slot that recovers triggers
      // exactly one restart whichever path renders it.
      if (extraAccount.isUnHealthy()) {
        PersistentNotification.getFlags()[slot] = true;
        remoteViews.setTextColor(R.id.layout_notification_pack_expires_2, PersistentNotification.getHub().screen.getColor(R.color
            .notif_unhealthy));
        remoteViews.setInt(R.id.layout_notif_cntrl, "setBackgroundColor", PersistentNotification.getHub().screen.getColor(R.color
            .notif_unhealthy));
      } else if (PersistentNotification.getFlags()[slot]) {
        PersistentNotification.getFlags()[slot] = false;
        PersistentNotification.restart(notification);
      }

    } else {

      remoteViews.setTextViewText(R.id.layout_notification_pack_rupee_cur, "");
      remoteViews.setTextViewText(R.id.layout_notification_pack_cur_2, "");
      // With no extra pack, this path shows the literal "No pack" rather than the empty_pack
      // resource.
      remoteViews.setTextViewText(R.id.layout_notification_pack_unit_2, "No pack");
      remoteViews.setTextViewText(R.id.layout_notification_pack_digit_2, "");

      if (large) {
        remoteViews.setViewVisibility(R.id.layout_notification_pack_expires_2, View.GONE);
      }
    }

    // The slot icon is set on every call of this method, whether or not a data or extra pack
    // exists.
    remoteViews.setImageViewBitmap(R.id.layout_notification_sim_slot, this.createSlotIcon().getDrawingCache());
    return remoteViews;
  }

  /**
   * Builds a themed TextView showing the slot letter, with 38dp layout params. It lays the view
   * out at 18dp and draws it onto a 48dp ARGB_8888 canvas, then enables the drawing cache. Callers
   * read the icon through getDrawingCache.
   */
  private TextView createSlotIcon() {

    Context context = PersistentNotification.getHub().app.getContext();

    // Text view drawn as the SIM slot icon
    TextView fakeIcon = new TextView(context);
    fakeIcon.setLayoutParams(new ViewGroup.LayoutParams(PersistentNotification.getHub().screen.dpToPx(38), PersistentNotification
        .getHub().screen.dpToPx(38)));
    PersistentNotification.getHub().screen.setTextAppearance(fakeIcon, R.style.text10sp700);

    // Like the view background, only "dark" and "light" set a text color, and the theme must not
    // be null.
    switch (PersistentNotification.getTheme(notification)) {
      case "dark":
        fakeIcon.setTextColor(PersistentNotification.getHub().screen.getColor(R.color.notification_textColorPrimary));
        break;
      case "light":
        fakeIcon.setTextColor(PersistentNotification.getHub().screen.getColor(R.color.notification_textColorPrimary_light));
    }
    fakeIcon.setTypeface(FontType.MU.getTypeface(context));
    // Slot 0 gets the first letter resource; any other slot value gets the second.
    fakeIcon.setText(slot == 0 ? R.string.capitalized_single_alphabet_1 : R.string.capitalized_single_alphabet_2);
    fakeIcon.setGravity(Gravity.CENTER);

    Bitmap bitmap = Bitmap.createBitmap(PersistentNotification.getHub().screen.dpToPx(48), PersistentNotification.getHub().screen
        .dpToPx(48), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    fakeIcon.layout(0, 0, PersistentNotification.getHub().screen.dpToPx(18), PersistentNotification.getHub().screen.dpToPx(18));
    fakeIcon.draw(canvas);

    fakeIcon.setDrawingCacheEnabled(true);

    return fakeIcon;
  }

}
