// Host stand-in (stubs/host), part of the start: what reaches the phone from outside, as Android
// hands it to the app. An SMS (`sms [SLOT] FROM TEXT`) is stored in the inbox (SmsStore) and
// broadcast as SMS_RECEIVED with its PDUs and the receiving SIM's subscription, slot and phone
// extras; a push (`push JSON`: the message's data, an object of strings) goes to the app's
// messaging service as Google Play services starts it.
package in.zalridor.bi.stub.host;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Telephony;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

final class Delivery {

  /** UCS-2 characters in one PDU. */
  private static final int CHARS_PER_PDU = 67;

  private Delivery() {}

  /** "[SLOT] FROM TEXT": the SIM in SLOT (0, the default, or 1) receives TEXT from FROM. */
  static void sms(Application app, String arg) throws EncodeException {
    int slot = 0;
    String rest = arg;
    if (arg.matches("[01]\\s.*")) {
      slot = arg.charAt(0) - '0';
      rest = arg.substring(2).trim();
    }
    String[] words = rest.split("\\s+", 2);
    if (words.length < 2) throw new IllegalArgumentException("say sms [SLOT] FROM TEXT");
    String from = words[0], text = words[1];
    long now = System.currentTimeMillis();

    ContentValues row = new ContentValues();
    row.put("address", from);
    row.put("body", text);
    row.put("date", now);
    row.put("date_sent", now);
    row.put("sub_id", slot);
    app.getContentResolver().insert(SmsStore.INBOX, row);

    List<byte[]> pdus = new ArrayList<>();
    for (int start = 0; start < text.length(); start += CHARS_PER_PDU)
      pdus.add(deliverPdu(from, text.substring(start, Math.min(text.length(), start + CHARS_PER_PDU)), now));
    Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    intent.putExtra("pdus", pdus.toArray(new Object[0]));
    intent.putExtra("format", "3gpp");
    // As Android's SubscriptionManager.putPhoneIdAndSubIdExtra (subscription ids are slot numbers here).
    intent.putExtra("subscription", slot);
    intent.putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", slot);
    intent.putExtra("phone", slot);
    intent.putExtra("android.telephony.extra.SLOT_INDEX", slot);
    intent.putExtra("slot", slot);
    app.sendBroadcast(intent);
  }

  /** A GSM SMS-DELIVER PDU (no service centre, UCS-2 text) from an alphanumeric or numeric sender. */
  static byte[] deliverPdu(String from, String text, long time) throws EncodeException {
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    pdu.write(0x00);
    pdu.write(0x04);
    if (from.matches("\\+?[0-9]+")) {
      String digits = from.replace("+", "");
      pdu.write(digits.length());
      pdu.write(from.startsWith("+") ? 0x91 : 0x81);
      writeSemiOctets(pdu, digits.length() % 2 == 0 ? digits : digits + "F");
    } else {
      byte[] packed = GsmAlphabet.stringToGsm7BitPacked(from);
      pdu.write((packed[0] * 7 + 3) / 4);
      pdu.write(0xD0);
      pdu.write(packed, 1, packed.length - 1);
    }
    pdu.write(0x00);
    pdu.write(0x08);
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    utc.setTimeInMillis(time);
    writeSemiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00", utc.get(Calendar.YEAR) % 100,
        utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY),
        utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND)));
    byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
    pdu.write(body.length);
    pdu.write(body, 0, body.length);
    return pdu.toByteArray();
  }

  /** Digits two to a byte, the first in the low half. */
  private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
    for (int i = 0; i < digits.length(); i += 2)
      out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
  }

  /** A push: the data's values (objects as their JSON text) as the extras of the messaging event. */
  static void push(Application app, String json) throws JSONException {
    JSONObject data = new JSONObject(json);
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
      String key = keys.next();
      intent.putExtra(key, String.valueOf(data.get(key)));
    }
    app.startService(intent);
  }
}
