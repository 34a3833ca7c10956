/*
 * Describes the server APIs the client calls, each with login, deferral and retry flags, a maximum
 * age and a priority, and rejects disallowed flag combinations when the enum initialises. fromPath
 * maps a path to an endpoint by regex, buildUrl turns a path into a full URL, and getSyncTime
 * picks the send time, spreading daily analytics over a random window.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.net.MalformedURLException;
import java.net.URL;

enum ApiEndpoint {

  REGISTER_DEVICE_USER("REGISTER_DEVICE_USER", false, false, true, -1, null),
  DEVICE_LOGIN_USER("DEVICE_LOGIN_USER", false, false, true, -1, null),
  CODE_BUG("APP_EXCEPTION", false, false, false, 0L, Priority.MEDIUM),
  DATA_BUG("DATA_EXCEPTION", false, false, false, 0L, Priority.MEDIUM),
  DAY_ANALYTICS("DAY_ANALYTICS", true, false, false, 0L, Priority.MEDIUM),
  REGISTER_SIMS("REGISTER_SIMS", true, false, false, 0L, Priority.HIGH),
  MARK_SIM("MARK_SIM", true, false, false, 0L, Priority.HIGH),

  // Ad Hoc Endpoint
  AD_HOC("[a-zA-Z_]*", true, false, false, 0L, Priority.MEDIUM);

  private static final MuEnvironment helper = MuEnvironment.get("ServerApi");

  public final boolean isLoginApi;
  public final boolean isDeferred;
  public final boolean isRetryable;

  /**
   * -1 on the two retryable device endpoints, as validate requires, and 0 elsewhere.
   */
  public final long maxAgeMs;
  public final Priority priority;

  private final String urlPattern;

  ApiEndpoint(String api, boolean isLoginApi, boolean isDeferred, boolean isRetryable, long
      maxAgeMs, Priority priority) {
    this.urlPattern = api;
    this.isLoginApi = isLoginApi;
    this.isDeferred = isDeferred;
    this.isRetryable = isRetryable;
    this.maxAgeMs = maxAgeMs;
    this.priority = priority;

    validate();
  }

  public long getSyncTime() {

    if (this != DAY_ANALYTICS) {
      return helper.date.getTime();
    }

    String deviceInfoStatus = (String) helper.app.getInitState("deviceInfo", "notDone");
    // Until the device-info step is recorded as done, analytics go out immediately like any other
    // endpoint.
    if (helper.string.notEquals(deviceInfoStatus, "done")) {
      return helper.date.getTime();
    }

    Json json = helper.ad.master.getGenericClientValue("BEAM_CONFIG", "DAY_ANALYTICS_TIMING");
    // Example: startHour 2 and distributeForHours 4 give now plus 7,200,000 ms plus
    // getRandom(14,400,000); the long constant keeps the products from overflowing int.
    long start = json.getInt("startHour") * 3600000L;
    long distFor = json.getInt("distributeForHours") * 3600000L;

    long sendTime = helper.date.getTime() + start + helper.number.getRandom(distFor);
    helper.log.info("setting the random time as:{}", sendTime);
    return sendTime;
  }

  public static URL buildUrl(String api) {
    try {
      // The address is a setting (system property "bi.server"), defaulting to the named host.
      return new URL(System.getProperty("bi.server", "https://bi.backend.example/api/") + api);
    } catch (MalformedURLException e) {
      throw new ResponseBugException(e);
    }
  }

  public static ApiEndpoint fromPath(String path) {
    for (ApiEndpoint apiEndpoint : ApiEndpoint.values()) {
      if (path.matches(apiEndpoint.urlPattern)) return apiEndpoint;
    }

    throw new ResponseBugException("Wrong ServerApi format");
  }

  public static boolean isDeviceAuthApi(ApiEndpoint api) {
    return helper.object.equalsAny(api, DEVICE_LOGIN_USER, REGISTER_DEVICE_USER);
  }

  private void validate() {
    if ((isLoginApi && isDeferred) || (isRetryable && (maxAgeMs >= 0 || priority != null))) {
      throw new IllegalArgumentException();
    }
  }
}
