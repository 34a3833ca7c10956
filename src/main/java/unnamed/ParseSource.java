/*
 * Names where a parsed message came from; get maps a stored string back to its constant by exact
 * match and returns null when none match.
 */
package unnamed;

public enum ParseSource {

  USSD_PULL("USSD_PULL"), USSD_MSG("USSD_MSG"), SMS("SMS"), USER_INPUT("USER_INPUT"), CUSTOM("CUSTOM");

  public final String value;

  private ParseSource(String value) {
    this.value = value;
  }

  public static ParseSource get(String value) {

    for( ParseSource parseSource: ParseSource.values()) {
      if( parseSource.value.equals(value) ) {
        return parseSource;
      }
    }

    return null;
  }
}
