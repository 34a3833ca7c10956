/*
 * Scales a value to bytes and back, so 2 units of size 1024 become 2048 units of size 1.
 */
package unnamed;

@SuppressWarnings("unused")
public final class UnitConverter {

  public static double convertDataUnit(double value, DataUnit srcUnit,
                                       DataUnit destUnit) {
    return (value * srcUnit.sizeInBytes) / destUnit.sizeInBytes;
  }
}
