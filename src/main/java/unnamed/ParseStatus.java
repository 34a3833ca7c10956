/*
 * Maps parser error codes to statuses: null or blank gives SUCCESS, an exact code match gives that
 * constant, and any other text gives FAILURE.
 */
package unnamed;

enum ParseStatus {

  INVALID_USSD("INVALID_USSD"),
  INVALID_MSG("INVALID_MSG"),
  LOW_CONFIDENCE("LOW_CONFIDENCE"),
  NO_ACCOUNT_BAL("NO_ACCOUNT_BAL"),
  ACCOUNT_MISSING("ACCOUNT_MISSING"),
  IGNORE_USSD("IGNORE_USSD"),
  SUCCESS(""),
  FAILURE(".*");

  private static final MuEnvironment context = MuEnvironment.get("ParseStatus");

  public final String code;

  private ParseStatus( String code ) {
    this.code = code;
  }

  /**
   * The ".*" code is compared with equals, not as a pattern, so only that literal text matches it.
   */
  public static ParseStatus fromCode(String statusCode) {

    if( context.string.isBlank(statusCode )) return ParseStatus.SUCCESS;

    for( ParseStatus parseStatus: ParseStatus.values()) {
      if( parseStatus.code.equals(statusCode)) return parseStatus;
    }

    return ParseStatus.FAILURE;
  }
}
