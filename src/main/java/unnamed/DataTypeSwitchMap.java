package unnamed;

final class DataTypeSwitchMap {

    // maps each SourceType constant to its case index in a switch
    static final int[] $SwitchMap$unnamed$SourceType = new int[SourceType.values().length];

    static {
        // Each catch lets initialization finish if a named constant is absent from the SourceType
        // loaded at run time. Its entry then stays 0 and matches no case.
        try {
            $SwitchMap$unnamed$SourceType[SourceType.IGNORED_TYPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$SourceType[SourceType.NOT_PRESENT_IN_GC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$SourceType[SourceType.MOBILE_TYPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$SourceType[SourceType.WIFI_TYPE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
