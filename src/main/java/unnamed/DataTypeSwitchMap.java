/*
 * Maps each IfaceType constant, indexed by its ordinal, to a fixed case number from 1 to 4 for
 * switching on interface type.
 */
package unnamed;

final class DataTypeSwitchMap {

    // maps each IfaceType constant to its case index in a switch
    static final int[] $SwitchMap$unnamed$IfaceType = new int[IfaceType.values().length];

    static {
        // Each entry sits in its own try block. A constant that cannot be resolved at run time
        // raises NoSuchFieldError, which leaves its slot at 0 without stopping the other entries.
        try {
            $SwitchMap$unnamed$IfaceType[IfaceType.IGNORED_TYPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$IfaceType[IfaceType.NOT_PRESENT_IN_GC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$IfaceType[IfaceType.MOBILE_TYPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$IfaceType[IfaceType.WIFI_TYPE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
