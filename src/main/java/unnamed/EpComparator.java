/*
 * Orders ShapeParams ascending by style.
 */
package unnamed;

import java.util.Comparator;

final class EpComparator implements Comparator {

  final FloatProperty owner;

  EpComparator(FloatProperty owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object value1, Object value2) {
    return compareById((ShapeParams) value1, (ShapeParams) value2);
  }

  public int compareById(ShapeParams ea, ShapeParams eb) {
    // Integer.compare avoids the overflow a subtraction could give; a style of 3 against 7 returns
    // a negative value.
    return Integer.compare(ea.style, eb.style);
  }
}
