/*
 * Maps a numeric status code and an optional tag to a response category. Each category carries a
 * regex for its code and a short label that getAoiName returns. getCode tests the patterns in a
 * fixed order and falls back on _CLIENT_ERROR_.
 */
package unnamed;

public enum ResponseCode {

  _SUCCESS_("2\\d\\d", "success"),
  _REDIRECTION_("3\\d\\d", "redirection"),

  _CLIENT_ERROR_("4\\d\\d", "client_err"),

  _SERVER_ERROR_("5\\d\\d", "server_err"),

  _RE_AUTH_("555", "re_auth"),
  _INCORRECT_UID_PWD_("555", "inc_uid_pwd"),
  _VERSION_NOT_PERMITTED_("555", "ver_not_permit"),
  _REPEAT_("555", "repeat"),
  _FAILED_PERMANENTLY_("555", "fail_permanent"),
  _UNHANDLED_ERROR_("555", "unh_err"),
  _INVALID_PARAMS_("555", "invalid_params"),
  _API_TIME_OUT_("555", "api_time_out"),
  _RESET_VUSER_("555", "reset_vuser"),
  _UNKNOWN_API_ERROR_("555", "unh_api_err"),

  _NO_INTERNET_("456", "no_net"),
  _CONGESTION_("429", "congestion"),

  _SERVER_TIMEOUT_("522", "serv_time_out"),
  _DNS_DOWN_("523", "dns_down"),
  _BUS_TIMEOUT_("524", "bus_time_out"),

  _CRYPTO_EXCEPTION_("525", "crypt_exc");

  private final String pattern;
  private final String label;

  ResponseCode(String pattern, String label) {
    this.pattern = pattern;
    this.label = label;
  }

  public static ResponseCode getCode(int code, String tag) {

    String codeStr = String.valueOf(code);

    // String.matches needs the whole number to fit the pattern, so 200 to 299 give _SUCCESS_.
    // Codes outside 200 to 599, such as 100 or 600, fall through to _CLIENT_ERROR_.
    if (codeStr.matches(_SUCCESS_.pattern)) return _SUCCESS_;
    if (codeStr.matches(_REDIRECTION_.pattern)) return _REDIRECTION_;
    if (codeStr.matches(_CLIENT_ERROR_.pattern)) return _CLIENT_ERROR_;

    // The exact 555 code is tested before the 5xx range so the tag can refine it: getCode(555,
    // "REPEAT") gives _REPEAT_, and a blank or unrecognized tag gives _UNKNOWN_API_ERROR_. A code
    // such as 503 skips this branch and gives _SERVER_ERROR_.
    if (codeStr.matches(_UNKNOWN_API_ERROR_.pattern)) {

      if (NotiType.toolkit.string.isBlank(tag)) return _UNKNOWN_API_ERROR_;

      switch (tag) {
        case "NEED_LOGIN":
          return _RE_AUTH_;

        case "VERSION_NOT_PERMITTED":
          return _VERSION_NOT_PERMITTED_;

        case "REPEAT":
          return _REPEAT_;

        case "INCORRECT_UID_PWD":
          return _INCORRECT_UID_PWD_;

        case "FAILED_PERMANENTLY":
          return _FAILED_PERMANENTLY_;

        case "UNHANDLED_ERROR":
          return _UNHANDLED_ERROR_;

        case "INVALID_PARAMS":
          return _INVALID_PARAMS_;

        case "API_TIMEOUT":
          return _API_TIME_OUT_;

        case "RESET_VUSER":
          return _RESET_VUSER_;

        default:
          return _UNKNOWN_API_ERROR_;
      }
    }

    if (codeStr.matches(_SERVER_ERROR_.pattern)) return _SERVER_ERROR_;
    return _CLIENT_ERROR_;
  }

  public String getAoiName() {
    return label;
  }
}
