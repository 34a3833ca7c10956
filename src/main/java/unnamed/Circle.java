/*
 * Table of telecom circles pairing each two-letter code with a display name, with linear lookups
 * in both directions that return null when nothing matches.
 */
package unnamed;

/**
 * An enum listing all Indian telecommunication circles.
 */
public enum Circle {

  ANDHRA("AP", "Andhra Pradesh & Telangana"),
  ASSAM("AS", "Assam"),
  BIHAR("BR", "Bihar & Jharkhand"),
  CHENNAI("CH", "Chennai"),
  DELHI("DL", "Delhi & NCR"),
  GUJRAT("GJ", "Gujarat"),
  HIMACHAL("HP", "Himachal Pradesh"),
  HARYANA("HR", "Haryana"),
  JAMMU("JK", "Jammu and Kashmir"),
  KERELA("KL", "Kerala"),
  KARNATAKA("KA", "Karnataka"),
  KOLKATA("KO", "Kolkata"),
  MAHARASHTRA("MH", "Maharashtra & Goa"),
  CHHATTISGARH("MP", "Madhya Pradesh & Chhattisgarh"),
  MUMBAI("MU", "Mumbai"),
  NORTH_EAST("NE", "North East"),
  ODISHA("OR", "Odisha"),
  PUNJAB("PB", "Punjab"),
  RAJASTHAN("RJ", "Rajasthan"),
  TAMIL_NADU("TN", "Tamilnadu"),
  UP_EAST("UE", "UP East (Lucknow)"),
  UP_WEST("UW", "UP West (Meerut) & Uttarakhand"),
  WEST_BENGAL("WB", "West Bengal");

  private static final MuEnvironment mu = MuEnvironment.get("Circle");

  public final String crCode;
  public final String circleName;

  Circle(String crCode, String circleName) {
    this.crCode = crCode;
    this.circleName = circleName;
  }

  /**
   * Compares the code against crCode of each constant in declaration order, so "DL" yields "Delhi
   * & NCR".
   */
  public static String getCircleName(String circleCode) {
    for (Circle circle : Circle.values()) {
      if (mu.string.equals(circleCode, circle.crCode))
        return circle.circleName;
    }

    return null;
  }

  /**
   * Reverse of getCircleName: "Kolkata" yields "KO", and a name matching no constant yields null.
   */
  public static String getCircleCode(String circleName) {
    for (Circle circle : Circle.values()) {
      if (mu.string.equals(circleName, circle.circleName))
        return circle.crCode;
    }

    return null;
  }
}
