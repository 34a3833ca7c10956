/*
 * Table of telecom operators pairing a short code with a master name and a string resource for
 * display, looked up by linear scans that return null when nothing matches.
 */
package unnamed;

/**
 * An enum listing all Indian telecommunication operators.
 */
public enum Operator {

  AIRTEL("AT", "Airtel", R.string.airtel),
  AIRCEL("AC", "Aircel", R.string.aircel),
  BSNL("CG", "BSNL", R.string.bsnl),
  MTNL("DP", "MTNL", R.string.mtnl),
  IDEA("ID", "Idea", R.string.idea),
  LOOP_MOBILE("LM", "Loop Mobile", R.string.loop_mobile),
  RELIANCE_JIO("RJ", "Reliance Jio", R.string.reliance_jio),
  RELIANCE("RG", "Reliance", R.string.reliance_gsm),
  SPICE("SP", "Spice", R.string.spice),
  S_TEL("ST", "S Tel", R.string.s_tel),
  T24_BIG_BAZAAR("BB", "T24 Big bazaar", R.string.t24_big_bazaar),
  DOCOMO("TG", "Docomo", R.string.docomo),
  UNINOR("UN", "Uninor", R.string.uninor),
  VODAFONE("VF", "Vodafone", R.string.vodafone),
  VIDEOCON_DATACOM("VG", "Videocon Datacom", R.string.videocon_datacom);

  private static final MuEnvironment mu = MuEnvironment.get("Operator");

  public final String opCode;
  public final String masterOpName;
  public final int uiOpNameResId;

  Operator(String opCode, String masterOpName, int uiName) {
    this.opCode = opCode;
    this.masterOpName = masterOpName;
    this.uiOpNameResId = uiName;
  }

  /**
   * Returns the localized display text rather than masterOpName, resolved from uiOpNameResId of
   * the first constant whose opCode matches; an unknown code such as "XX" gives null.
   */
  public static String getUiOperatorName(String operatorCode) {
    for (Operator operator : Operator.values()) {
      if (mu.string.equals(operator.opCode, operatorCode))
        return mu.screen.getString(operator.uiOpNameResId);
    }

    return null;
  }

  /**
   * Maps the master name back to its code, so for any constant c, getOperatorCode(c.masterOpName)
   * equals c.opCode.
   */
  public static String getOperatorCode(String operatorName) {
    for (Operator operator : Operator.values()) {
      if (mu.string.equals(operator.masterOpName, operatorName))
        return operator.opCode;
    }

    return null;
  }
}
