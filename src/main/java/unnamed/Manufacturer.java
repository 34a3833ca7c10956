/*
 * Device makers that isManufacturer can test Build.MANUFACTURER against.
 */
package unnamed;

public enum Manufacturer {
    SAMSUNG,
    ASUS,
    LGE,
    MICROMAX,
    MOTOROLA,
    YUREKA,
    SONY,
    LENOVO,
    HTC,
    XIAOMI,
}
