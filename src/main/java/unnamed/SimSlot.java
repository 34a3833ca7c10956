/*
 * Maps slot indexes to constants; get returns INVALID, id -100, for anything but 0 or 1.
 */
package unnamed;

public enum SimSlot {
  FIRST(0),
  SECOND(1),

  INVALID(-100);
  public final int id;
  SimSlot(int slot) {
    id = slot;
  }

  public static SimSlot get(int slot) {
    if (slot == 0) return FIRST;
    else if (slot == 1) return SECOND;
    else return INVALID;
  }
}
