package unnamed;

public final class SimCallUtils {

    private static final MuEnvironment facade = MuEnvironment.get("MiscUtils");
    
    /**
     * Displays an appropriate message for a CALL identifier
     *
     * @param reason - what to show to the user
     */
    public static void showToastForCallError(String reason) {
        // A blank reason shows nothing. Any non-blank reason other than CALL_NOT_ALLOWED shows the
        // generic failure message.
        if (facade.string.isNotBlank(reason)) {
            int resId = facade.string.equals(reason,"CALL_NOT_ALLOWED") ?
                    R.string.msg_call_not_allowed :
                    R.string.msg_failed;
            facade.screen.showToast(resId);
        }
    }
    
    // strips the country code prefix from a valid mobile number.
    public static String getUiContactNumber(String number) {
        if (!PhoneContact.isValidIndianMobile(number)) {
            return null;
        }
        // Assumes a "+" and two country digits, so "+91" followed by ten digits leaves the ten
        // digits. Invalid numbers return null.
        return number.startsWith("+") ? number.substring(3, number.length()) : number;
    }

    public static String getAoiName(String aoiName) {
        // For example, " My Area.1 " becomes "my_area_1".
        return aoiName.trim().toLowerCase().replaceAll("[\\s\\.\\t\\n\\|/\\\\]", "_");
    }

    public static String getAoiSimName(String simSerial) {
        facade.asserT(facade.string.isNotBlank(simSerial), "SimSerial can't be null");
        // With one active SIM the lookup is skipped. Otherwise a slot of 0, or no slot, gives
        // "sim_1", and any other slot gives "sim_2".
        if (facade.ui.uiState.getActiveVaadukaSimsCount() == 1) {
            return "sim_1";// Defaulting to sim1
        }
        int slotIndex = facade.ui.uiState.findVaadukaSimBySerial(simSerial).optInt("slot", 0);
        return (slotIndex == 0) ? "sim_1" : "sim_2";
    }
}
