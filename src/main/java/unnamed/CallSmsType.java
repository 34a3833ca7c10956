/*
 * Sorts a dialled number into a call/SMS billing category relative to the caller's SIM, and gives
 * each category the keys used to look up call and SMS rates. The serial-based getType loads the
 * SIM's operator ("op") and circle ("cir") and hands them to the string-based getType. That method
 * runs a fixed chain of checks: blanks, toll-free patterns, a leading "+", country, promotion
 * pattern, and finally the number's own operator and circle from the master data. Each check
 * returns early, so the order of the checks decides the result.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

public enum CallSmsType {

  IN_NET_LOCAL(false, "localInNet", "smsLocal"),
  OFF_NET_LOCAL(false, "localOffNet", "smsLocal"),
  FIXED_LINE_LOCAL(true, "fixedLineLocal", "smsLocal"),
  IN_NET_NATIONAL(false, "stdInNet", "smsNational"),
  OFF_NET_NATIONAL(false, "stdOffNet", "smsNational"),
  FIXED_LINE_NATIONAL(true, "fixedLineSTD", "smsNational"),
  INTERNATIONAL(false, "isd", "isdSms"),
  TOLL_FREE(false, "tollFree", "tollFreeSms"),
  SPECIAL(false, "special", "specialSms"),
  PROMOTION(false, "promotion", "promotionSms"),
  /**
   * INVALID reuses the same bill keys as OFF_NET_NATIONAL, so rate lookups for an unclassified
   * number still find a key.
   */
  INVALID(false, "stdOffNet", "smsNational");

  private static final MuEnvironment TAG = MuEnvironment.get("ContactType");

  public final boolean fixedLine;
  public final String billCallKey;
  public final String billSmsKey;

  private CallSmsType(boolean fixedLine, String billCallKey, String billSmsKey) {
    this.fixedLine = fixedLine;
    this.billCallKey = billCallKey;
    this.billSmsKey = billSmsKey;
  }

  public static CallSmsType getType(String simSerial, String number) {

    Json vaadukaSimJson = TAG.ad.vaaduka.getVaadukaSimJsonBySerial(simSerial);

    // An unknown SIM serial cannot give an operator or circle, so it is classed as INVALID.
    if (vaadukaSimJson == null) {
      return INVALID;
    }

    String op = vaadukaSimJson.getString("op");
    String cir = vaadukaSimJson.getString("cir");
    return getType(op, cir, number);
  }

  public static CallSmsType getType(String op, String cir, String number) {

    if (TAG.string.isAnyBlank(op, cir, number)) {
      return INVALID;
    }

    // Toll-free patterns are tested before the "+" check, so a toll-free number without a country
    // prefix is not reported as SPECIAL.
    if (PhoneContact.TOLL_FREE.matcher(number)
        .matches() || PhoneContact.TOLL_FREE_INT.matcher(number)
            .matches()) {
      return TOLL_FREE;
    }

    // From here on, only numbers in international "+" form reach the country and operator lookups.
    if (!number.startsWith("+")) {
      return SPECIAL;
    }

    Pair<String, String> countryPair = TAG.ad.master.fetchCountry(number);
    if (countryPair == null) {
      return INVALID;
    }

    if (!countryPair.first.equals("IN")) {
      return INTERNATIONAL;
    }

    if (PhoneContact.PROMOTION.matcher(number)
        .matches()) {
      return PROMOTION;
    }

    Pair<String, String> opcrPair = TAG.ad.master.getOpcrForNumber(number);

    if (opcrPair == null) {
      return INVALID;
    }

    String otherOpCode = opcrPair.first;
    String otherCircle = opcrPair.second;

    boolean opCodeNotFound = false;
    boolean isInNet = false;
    boolean isLocal = false;

    // The "__" operator code marks a number with no mobile operator, so it is treated as fixed
    // line and only its circle matters.
    if (otherOpCode.equals("__")) {
      opCodeNotFound = true;
      isLocal = TAG.ad.master.isLocalFixedLine(cir, otherCircle);
    } else {
      isInNet = op.equals(opcrPair.first);
      isLocal = TAG.ad.master.isLocalMobile(op, cir, otherCircle);
    }

    // Mobile results, e.g. same operator and local circle gives IN_NET_LOCAL, same operator in
    // another circle gives IN_NET_NATIONAL, and a different operator gives the OFF_NET variant by
    // locality.
    if (!opCodeNotFound && isInNet && isLocal) {
      return IN_NET_LOCAL;
    }

    if (!opCodeNotFound && isInNet) {
      return IN_NET_NATIONAL;
    }

    if (!opCodeNotFound && isLocal) {
      return OFF_NET_LOCAL;
    }

    if (!opCodeNotFound) {
      return OFF_NET_NATIONAL;
    }

    if (isLocal) {
      return FIXED_LINE_LOCAL;
    }

    return FIXED_LINE_NATIONAL;
  }

}
