/*
 * Maps a SIM operator code to that operator's innet and offnet tag strings. Both lookups scan the
 * three constants in declaration order. When no code matches, they fall back to the generic
 * "Innet" or "Offnet".
 */
package unnamed;

enum MobileOperator {
    AIRTEL("AT", "A2A", "A2O"),
    IDEA("ID", "I2I", "I2O"),
    VODAFONE("VF", "V2V", "V2O");

    /**
     * Used only for its string comparison in the two lookups.
     */
    private static final MuEnvironment helper = MuEnvironment.get("OperatorRechargeTag");
    private String code;
    private String innetTag;
    private String offnetTag;

    MobileOperator(String code, String innetTag, String offnetTag) {
        this.code = code;
        this.innetTag = innetTag;
        this.offnetTag = offnetTag;
    }

    static String getInnetTag(String simOperator) {
        for (MobileOperator operator : MobileOperator.values()) {
            if (helper.string.equals(simOperator, operator.code))
                return operator.innetTag;
        }
        // For example, "ID" returns "I2I", while an unknown code returns "Innet".
        return "Innet";
    }

    static String getOffnetTag(String simOperator) {
        for (MobileOperator operator : MobileOperator.values()) {
            if (helper.string.equals(simOperator, operator.code))
                return operator.offnetTag;
        }
        return "Offnet";
    }

}
