/*
 * Resolves a phone number to a device contact through the Android contacts provider, and
 * normalizes number strings. Instances come from get, which reads a shared cache built with a size
 * of 50; refreshCache empties that cache. The constructor looks the number up only when contacts
 * permission is granted. The lookup fills the name, lookup key and contact id that the name and
 * photo methods use later. The validation helpers run sanitizeNumber first, so formatting
 * characters and Indian prefixes are settled before any pattern is matched.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Wrapper around Android Contact ContentProvider
 * 
 * Contacts are cached using ContactCache (which extends LruCache)
 */
public final class PhoneContact {

  /**
   * Matches everything except digits, * and #. Sanitizing therefore keeps USSD symbols but drops
   * spaces, dashes and a leading +.
   */
  private static final Pattern NON_DIGIT_CHARS = Pattern.compile("[^\\d\\*#]");
  private static final Pattern VALID_PHONE_PATTERN = Pattern.compile("^\\+?\\d{3,17}$");
  /**
   * Accepts only +91 followed by ten digits that begin with 6 to 9, for example "+919876543210".
   */
  private static final Pattern INDIAN_MOBILE_PATTERN = Pattern.compile("^\\+91[9876]\\d{9}$");

  private static final Pattern SHORT_CODE_PATTERN = Pattern.compile("^\\d{3,9}$");
  public static final Pattern USSD_NUMBER = Pattern.compile("^(\\*\\d+)+#$");

  public static final Pattern TOLL_FREE = Pattern.compile("^1800\\d{6,9}$"),
      TOLL_FREE_INT = Pattern.compile("^000800\\d{6,7}$");

  public static final Pattern SPECIAL = Pattern.compile("^18\\d{8,12}$"),
      PROMOTION = Pattern.compile("^\\+91140\\d{7}$");

  static final MuEnvironment lib = MuEnvironment.get("UContact");
  private static ContactCache cache = new ContactCache(50);

  private ContentResolver resolver;
  private String number;
  private String name;
  private String lookupKey;
  private long contactId;

  /**
   * Without contacts permission no lookup runs, so name and lookupKey stay null and contactId
   * stays 0.
   */
  PhoneContact(String number) {
    this.resolver = lib.app.getContext().getContentResolver();
    this.number = number;

    if (PermissionGroup.CONTACTS.hasPermission())
      loadContact();
  }

  public static void refreshCache() {
    int cacheSize = cache.size();
    if (cacheSize > 0) {
      lib.log.trace("Purging UContacts size:{}", cacheSize);
      cache.evictAll();
    }
  }

  /**
   * @param number a full pstn number sans ussd
   * @return a instance for the <code>number</code>
   */
  public static PhoneContact get(String number) {
    return cache.get(number);
  }

  /**
   * @return true if number matches generic pstn pattern
   */
  public static boolean isValidPhone(String number) {
    String sanitized = sanitizeNumber(number);

    // A USSD string such as "*123#" passes sanitizing unchanged. It is valid through USSD_NUMBER
    // even though VALID_PHONE_PATTERN rejects it.
    boolean b = lib.string.isNotBlank(sanitized) && (VALID_PHONE_PATTERN.matcher(sanitized).matches()
        || USSD_NUMBER.matcher(sanitized).matches());

    lib.log.trace("checking if number({}) is valid:{}", number, b);

    return b;
  }

  /**
   * @return true if number matches Indian mobile number (10 digit or +91)
   */
  public static boolean isValidIndianMobile(String number) {
    String sanitized = sanitizeNumber(number);
    boolean b =
        lib.string.isNotBlank(sanitized) && INDIAN_MOBILE_PATTERN.matcher(sanitized).matches();
    lib.log.trace("checking if number({}) is indian Mob:{}", number, b);
    return b;
  }

  /**
   * @return true if number can be called .i.e matches {@link #VALID_PHONE_PATTERN}
   */
  public static boolean isCallableNumber(String number) {
    number = sanitizeNumber(number);
    // Unlike isValidPhone, this rejects USSD strings.
    return (lib.string.isNotBlank(number) && VALID_PHONE_PATTERN.matcher(number).matches());
  }

  /**
   * 
   * @return a sanitized <code>number</code>. Removes non digit chars (spaces, -(etc) except +.
   */
  public static String sanitizeNumber(String number) {
    // Blank input yields null, and any other input yields a non-null string.
    if (lib.string.isBlank(number))
      return null;

    // The + is remembered before stripping. A number that had it is returned as + plus its
    // remaining characters, skipping every rule below.
    boolean leadingPlus = number.startsWith("+");
    number = NON_DIGIT_CHARS.matcher(number).replaceAll("");

    if (leadingPlus)
      return "+" + number;

    // These numbers are returned untouched before the zero and ten-digit rules run: 18 followed by
    // 8 to 12 digits, 000800 numbers, and short codes of 3 to 9 digits. So "012345" keeps its
    // zero.
    if (SPECIAL.matcher(number).matches() || TOLL_FREE_INT.matcher(number).matches()
        || SHORT_CODE_PATTERN.matcher(number).matches())
      return number;

    if (number.startsWith("0")) {
      /**
       * Number starts with 0. Remove the 0 and add either + (if it was 0 again) or +91 (a 10 digit
       * number) Else leave the number as is with the 0
       */
      String n = number.substring(1);

      if (n.startsWith("0"))
        return "+" + n.substring(1);

      if (n.length() == 10)
        return "+91" + n;

      return "0" + n;
    }

    // A bare ten-digit number gets +91, so "9876543210" becomes "+919876543210".
    if (number.length() == 10)
      return "+91" + number;

    return number;
  }

  public static String stripCountryCodeFromIndianMobile(String number) {
    if (lib.string.isBlank(number))
      return null;

    // After sanitizing, a thirteen-character result is +91 plus ten digits. For example,
    // "98765-43210" becomes "+919876543210" and is then cut to "9876543210".
    number = sanitizeNumber(number);

    if (number.length() == 13)
      return number.substring(3);

    return number;
  }

  /**
   * @return name of contact. Returns number if no contact exists for <code>number</code>
   */
  public String getContactName() {
    // Falls back to the number when no contact was loaded, including when permission was missing.
    String contactName = getName() != null ? getName() : getNumber();
    lib.log.trace("Contact ConnName:{}", contactName);
    return contactName;
  }

  @Override
  public String toString() {
    return "Number: " + getNumber() + "\nConnName: " + getName();
  }

  /**
   * @return a thumbnail of Contact's photo
   */
  public Bitmap getPhotoThumbnail() {
    Bitmap photo = null;

    lib.log.trace("fetching photo for:{}", number);

    // Only a successful loadContact sets lookupKey, so an unresolved number has no thumbnail.
    if (lookupKey == null)
      return null;

    Uri thumbUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // If Honeycomb or better use photo URI associated with actual contact
      String photoUriString;
      String[] projection = new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
      String[] selectionArgs = new String[] { lookupKey };
      Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection,
          ContactsContract.Contacts.LOOKUP_KEY + " = ?", selectionArgs, null);
      if (c == null)
        return null;

      photoUriString = null;
      // Only the first matching row is read. A missing row or a null column yields no photo.
      if (c.moveToFirst())
        photoUriString = c.getString(
            c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
      c.close();

      photo = photoUriString != null ? decodePhoto(Uri.parse(photoUriString)) : null;

    } else {
      // Older platforms address the photo as the contacts URI followed by the contact id and
      // "photo".
      thumbUri = Uri.withAppendedPath(
          Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)),
          "photo");
      photo = decodePhoto(thumbUri);
    }

    return photo;
  }

  public String getNumber() {
    return this.number;
  }

  public String getName() {
    return this.name;
  }

  public long getContactId() {
    return this.contactId;
  }

  /**
   * Queries the provider directly, without the cache and without sanitizing. Any matching row
   * counts, and a null cursor counts as absent.
   */
  public static boolean contactExists(String number) {
    boolean exists = true;

    Uri thumbUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    Uri contactUri = Uri.withAppendedPath(thumbUri, Uri.encode(number));

    String[] projection = new String[] { ContactsContract.PhoneLookup._ID,
        ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
    Cursor c = lib.app.getContext().getContentResolver().query(contactUri, projection, null, null,
        null);

    if (c == null || !c.moveToFirst())
      exists = false;

    lib.io.closeQuietly(c);
    return exists;
  }

  /**
   * Copies the name, contact id and lookup key from the first match only. With no match, or a null
   * cursor, the fields keep their defaults.
   */
  private void loadContact() {

    Uri thumbUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    Uri contactUri = Uri.withAppendedPath(thumbUri, Uri.encode(getNumber()));

    String[] projection = new String[] { ContactsContract.PhoneLookup._ID,
        ContactsContract.PhoneLookup.LOOKUP_KEY,
        ContactsContract.PhoneLookup.DISPLAY_NAME };

    Cursor c = resolver.query(contactUri, projection, null, null, null);
    if (c == null)
      return;

    if (c.moveToFirst()) {
      int nameColIdx = c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
      int lookupKeyIdx = c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY);
      int contactIdIdx = c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);

      name = c.getString(nameColIdx);
      contactId = c.getLong(contactIdIdx);
      lookupKey = c.getString(lookupKeyIdx);
    }
    c.close();
  }

  /**
   * A missing photo file is logged and yields null. The stream is closed in finally, and a failure
   * to close is only logged.
   */
  private Bitmap decodePhoto(Uri photoUri) {
    Bitmap photo = null;

    if (photoUri != null) {

      InputStream is = null;
      try {
        is = resolver.openInputStream(photoUri);

        if (is != null)
          photo = BitmapFactory.decodeStream(is);

      } catch (FileNotFoundException e) {
        lib.log.trace("GetPhotoThumbnail : {}", lib.exception.toString(e));
      } finally {
        try {
          if (is != null)
            is.close();
        } catch (IOException e) {
          lib.log.trace("IOException while closing photo stream(Not critical)");
        }

      }

    }
    return photo;
  }
}
