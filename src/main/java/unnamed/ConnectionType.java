/*
 * Maps a connection label to a constant without regard to case. Null or any unmatched text gives
 * NO_DATA.
 */
package unnamed;

@SuppressWarnings("unused")
public enum ConnectionType {

  WIFI("Wifi"),
  MOBILE("Mobile"),
  NO_DATA("NO_DATA");

  public final String value;

  ConnectionType(String value) {
    this.value = value;
  }

  static public ConnectionType getType(String type) {

    if (WIFI.value.equalsIgnoreCase(type)) return WIFI;
    if (MOBILE.value.equalsIgnoreCase(type)) return MOBILE;
    return NO_DATA;
  }
}
