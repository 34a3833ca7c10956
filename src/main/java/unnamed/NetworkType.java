/*
 * Looks up a network label without regard to case, so "wifi" gives WIFI. Null or unknown labels
 * give NO_DATA.
 */
package unnamed;

@SuppressWarnings("unused")
public enum NetworkType {

  _2G("2g"),
  _3G("3g"),
  _4G("4g"),
  WIFI("WiFi"),
  WIMAX("WiMAX"),
  NO_DATA("NO_DATA");

  public final String type;

  NetworkType(String type) {
    this.type = type;
  }

  static public NetworkType get(String type) {

    for (NetworkType nwType : values())
      if (nwType.type.equalsIgnoreCase(type)) return nwType;

    return NO_DATA;
  }
}
