/*
 * Event kinds; each value string equals its constant's name.
 */
package unnamed;

public enum VaadukaType {

  USAGE("USAGE"),
  RECHARGE("RECHARGE"),
  MISC("MISC");
  public final String value;

  VaadukaType(String str) {
    this.value = str;
  }
}
