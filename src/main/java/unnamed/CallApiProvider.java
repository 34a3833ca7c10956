package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Places calls (USSD codes included) from a chosen SIM, and tells whether a call can be placed
 * from it now.
 */
final class CallApiProvider {

  private static final MuEnvironment env = MuEnvironment.get("CallApiProvider");
  private static CallApiProvider instance;

  static CallApiProvider getInstance() {
    if (instance == null) instance = new CallApiProvider();
    return instance;
  }

  CallApiProvider() {
  }

  /**
   * Null when a call can be placed from the SIM: "NO_CALL_PERMISSION" without the call permission,
   * "SIM_NOT_FOUND" when the SIM is not in the phone, "CALL_NOT_ALLOWED" while a call is going on.
   */
  String checkCallRestriction(String serial) {
    Context context = env.app.getContext();
    if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
      return "NO_CALL_PERMISSION";
    if (env.string.isBlank(serial) || SimManager2.getInstance().findSimBySerial(serial) == null)
      return "SIM_NOT_FOUND";
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE)
      return "CALL_NOT_ALLOWED";
    return null;
  }

  /**
   * Calls the number from the SIM through the telecom service; false when that is refused.
   */
  boolean placeCall(String number, String serial) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      Intent intent = buildOutgoingIntent(number, serial);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      env.app.getContext().startActivity(intent);
      return true;
    }
    TelecomManager telecom = (TelecomManager) env.app.getContext().getSystemService(Context.TELECOM_SERVICE);
    if (telecom == null) return false;
    Bundle extras = new Bundle();
    PhoneAccountHandle account = findPhoneAccount(serial);
    if (account != null) extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
    try {
      telecom.placeCall(Uri.parse("tel:" + number), extras);
      return true;
    } catch (SecurityException e) {
      env.log.warn("placeCall refused {}", e);
      return false;
    }
  }

  /**
   * An ACTION_CALL intent for the number, routed to the SIM's phone account when it is known.
   */
  Intent buildOutgoingIntent(String phone, String serial) {
    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    PhoneAccountHandle account = findPhoneAccount(serial);
    if (account != null) intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
    return intent;
  }

  /**
   * The phone account whose id is the SIM's ICCID or subscription id, or else the one at the SIM's
   * slot; null on a single-SIM phone or when none matches.
   */
  private PhoneAccountHandle findPhoneAccount(String serial) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || env.string.isBlank(serial)) return null;
    SimManager2 doorsanchar = SimManager2.getInstance();
    if (!doorsanchar.hasTwoSlots()) return null;
    SimInfo sim = doorsanchar.findSimBySerial(serial);
    if (sim == null) return null;
    TelecomManager telecom = (TelecomManager) env.app.getContext().getSystemService(Context.TELECOM_SERVICE);
    try {
      List<PhoneAccountHandle> accounts = telecom.getCallCapablePhoneAccounts();
      for (PhoneAccountHandle account : accounts) {
        String id = account.getId();
        if (env.string.equals(id, sim.rawSerial) || env.string.equals(id, String.valueOf(sim.subId)))
          return account;
      }
      return sim.slot >= 0 && sim.slot < accounts.size() ? accounts.get(sim.slot) : null;
    } catch (SecurityException e) {
      return null;
    }
  }
}
