/*
 * Value origins ranked by confidence, PARSED highest at 10 down to BLANK at 0; get falls back to
 * PARSED for unknown or null strings.
 */
package unnamed;

public enum ValueSource {
  PARSED("PARSED", 10),
  CHECKS_OUT("CHECKS_OUT", 7),
  USER_ENTERED("USER_ENTERED", 5),
  ESTIMATED("ESTIMATED", 3),
  BLANK("BLANK", 0);
  public final String value;
  public final int confidence;

  ValueSource(String str, int confidence) {
    this.value = str;
    this.confidence = confidence;
  }

  public static ValueSource get(String value) {
    for (ValueSource type : values()) {
      if (type.value.equals(value))
        return type;
    }
    return ValueSource.PARSED;
  }
}
