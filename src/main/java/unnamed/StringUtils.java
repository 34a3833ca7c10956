package unnamed;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.regex.Pattern;

import in.zalridor.mu.ds.Json;

/**
 * String helper of the environment ({@code env.string}). Every method is null-safe.
 */
public final class StringUtils extends HelperBase {

  private static StringUtils instance;

  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * An optional sign, then digits with at most one decimal point.
   */
  private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

  public static StringUtils getDefault(MuEnvironment env) {
    if (instance == null) instance = new StringUtils(env);
    return instance;
  }

  private StringUtils(MuEnvironment env) {
    super(env);
  }

  public boolean isEmpty(CharSequence cs) {
    return cs == null || cs.length() == 0;
  }

  public boolean isNotEmpty(CharSequence cs) {
    return !isEmpty(cs);
  }

  /**
   * True for null, empty or whitespace-only text.
   */
  public boolean isBlank(CharSequence cs) {
    if (cs == null) return true;
    for (int i = 0; i < cs.length(); i++) {
      if (!Character.isWhitespace(cs.charAt(i))) return false;
    }
    return true;
  }

  public boolean isNotBlank(CharSequence cs) {
    return !isBlank(cs);
  }

  /**
   * True when there are no values, or any of them is blank.
   */
  public boolean isAnyBlank(CharSequence... values) {
    if (values == null || values.length == 0) return true;
    for (CharSequence value : values) {
      if (isBlank(value)) return true;
    }
    return false;
  }

  /**
   * Two nulls are equal; null never equals a non-null value.
   */
  public boolean equals(CharSequence a, CharSequence b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.toString().equals(b.toString());
  }

  public boolean notEquals(CharSequence a, CharSequence b) {
    return !equals(a, b);
  }

  public boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.toString().equalsIgnoreCase(b.toString());
  }

  public boolean equalsAny(CharSequence value, CharSequence... candidates) {
    if (candidates == null) return false;
    for (CharSequence candidate : candidates) {
      if (equals(value, candidate)) return true;
    }
    return false;
  }

  /**
   * The candidates' elements are compared by their text.
   */
  public boolean equalsAny(CharSequence value, Collection candidates) {
    if (candidates == null) return false;
    for (Object candidate : candidates) {
      if (equals(value, candidate == null ? null : candidate.toString())) return true;
    }
    return false;
  }

  public boolean equalsAnyIgnoreCase(CharSequence value, CharSequence... candidates) {
    if (candidates == null) return false;
    for (CharSequence candidate : candidates) {
      if (equalsIgnoreCase(value, candidate)) return true;
    }
    return false;
  }

  /**
   * The candidates' elements are compared by their text.
   */
  public boolean equalsAnyIgnoreCase(CharSequence value, Collection candidates) {
    if (candidates == null) return false;
    for (Object candidate : candidates) {
      if (equalsIgnoreCase(value, candidate == null ? null : candidate.toString())) return true;
    }
    return false;
  }

  public boolean contains(CharSequence text, CharSequence part) {
    if (text == null || part == null) return false;
    return text.toString().contains(part);
  }

  /**
   * Replaces every occurrence of target; a null or empty target or a null replacement leaves the
   * text unchanged.
   */
  public String replace(String text, String target, String replacement) {
    if (isEmpty(text) || isEmpty(target) || replacement == null) return text;
    return text.replace(target, replacement);
  }

  /**
   * The text repeated count times; a count below 1 gives "".
   */
  public String repeat(String text, int count) {
    if (text == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) sb.append(text);
    return sb.toString();
  }

  /**
   * The value if it is not null, else the fallback.
   */
  public String notNull(String value, String fallback) {
    return value != null ? value : fallback;
  }

  public boolean isNumber(String str) {
    return str != null && NUMBER.matcher(str.trim()).matches();
  }

  /**
   * Text that is not a whole number, or is out of range, gives 0.
   */
  public int toInt(String str) {
    if (str == null) return 0;
    try {
      return Integer.parseInt(str.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Text that is not a whole number, or is out of range, gives 0.
   */
  public long toLong(String str) {
    if (str == null) return 0L;
    try {
      return Long.parseLong(str.trim());
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public double toDouble(String str, double defaultValue) {
    if (!isNumber(str)) return defaultValue;
    return Double.parseDouble(str.trim());
  }

  public byte[] getUTF8Bytes(String str) {
    return str == null ? null : str.getBytes(UTF8);
  }

  /**
   * Parses a JSON object from its text; a value that already is a Json is returned as it is,
   * and null gives null.
   */
  public Json toJson(Object value) {
    if (value == null) return null;
    if (value instanceof Json) return (Json) value;
    return new Json(value.toString());
  }

  /**
   * The MD5 digest of the UTF-8 text, Base64 encoded without line breaks.
   */
  public String toMD5Base64(String str) {
    if (str == null) return null;
    return new String(__.crypto.encodeBase64(__.crypto.toMD5(getUTF8Bytes(str))), UTF8);
  }

  /**
   * Compares dotted version names part by part, numerically ("1.10" is newer than "1.9"); a
   * missing part counts as 0. Returns a positive number when newVersion is newer than
   * baseVersion, a negative one when it is older, and 0 when they are the same.
   */
  public int compareVersionNumber(String baseVersion, String newVersion) {
    String[] base = baseVersion == null ? new String[0] : baseVersion.trim().split("\\.");
    String[] other = newVersion == null ? new String[0] : newVersion.trim().split("\\.");
    int parts = Math.max(base.length, other.length);
    for (int i = 0; i < parts; i++) {
      long b = i < base.length ? toLong(base[i].replaceAll("\\D", "")) : 0;
      long o = i < other.length ? toLong(other[i].replaceAll("\\D", "")) : 0;
      if (b != o) return o > b ? 1 : -1;
    }
    return 0;
  }
}
