/*
 * Runs one encrypted request as an AsyncTask in three phases. On the main thread, onPreExecute
 * checks preconditions, may start a backoff for device-auth apis, and builds the connection and
 * the gzipped, encrypted body. On a worker thread, doInBackground resolves the host, writes the
 * body and turns the HTTP reply into a BeamResponse. Back on the main thread, handleResult
 * dispatches by response code to the overridable onSuccess, onError and onApiError hooks. The
 * fields connection, requestBody and symKey carry state between the phases, so prepareRequest must
 * run before fetchResponse. A failed precondition cancels the task, and the cancel path feeds a
 * synthesized response through the same handleResult.
 */
package unnamed;

import android.os.AsyncTask;

import in.zalridor.mu.ds.Json;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The three AsyncTask callbacks are final and only delegate, so subclasses customize through the
 * hooks and checkPreconditions, not by overriding the callbacks.
 */
abstract class AbstractBeamer extends AsyncTask<Void, Void, BeamResponse> {

  // The address is a setting (system property "bi.server"), defaulting to the named host.
  private static final String DNS_HOST = System.getProperty("bi.server", "http://api.beam.example/api/").replaceAll("(http://)|(/api/)|(:\\d+)", "");

  /**
   * Looked up in the constructor from subId plus this instance's hashCode.
   */
  final MuEnvironment hub;
  Beamable request;
  /**
   * Set by checkPreconditions in onPreExecute, where null means the request may proceed.
   * handleCancel and handleResult read it later.
   */
  private ResponseCode pendingError; // used to cancel the task
  boolean sessionRequired;
  /**
   * Encrypts the body and decrypts compressed replies. fetchResponse may replace it with the key
   * from the mu-sync-key header, and each BeamResponse carries whatever value is current at that
   * point.
   */
  private byte[] symKey;
  /**
   * Built by prepareRequest. Its length fixes the streaming length, and fetchResponse writes it
   * unchanged.
   */
  private byte[] requestBody;
  private HttpURLConnection connection;

  @Override
  protected final BeamResponse doInBackground(Void... params) {
    return sendRequest(params);
  }

  @Override
  protected final void onCancelled(BeamResponse beamResponse) {
    handleCancel(beamResponse);
  }

  @Override
  protected final void onPostExecute(BeamResponse beamResponse) {
    handleResult(beamResponse);
  }

  /**
   * The null check on request runs through hub.asserT before request.getApi() is read. Login apis
   * must reuse the existing sync key, which is asserted non-null. Every other api takes its key
   * from ensureSyncKey.
   */
  AbstractBeamer(String subId, Beamable request, boolean sessionRequired) {
    hub = MuEnvironment.get(subId + hashCode());
    hub.asserT(request != null, "Trying to send beamSync null.");

    this.request = request;
    this.sessionRequired = sessionRequired;

    if (request.getApi().isLoginApi) {
      symKey = hub.ad.beamSync.settings.getSyncKey();
      hub.asserT(symKey != null, "Before sending withSession api symKey is null");
    } else {
      symKey = hub.ad.beamSync.settings.ensureSyncKey();
    }
  }

  /**
   * Touch the main thread here, Do all ui related stuff here. Give back the control to thread pool as soon as
   * possible
   */
  @Override
  protected final void onPreExecute() {
    try {
      ApiEndpoint api = this.request.getApi();
      // A non-null result raises ResponseBugException only to reach cancel(true) in the catch
      // below. Any other exception is rethrown wrapped in ResponseBugException.
      pendingError = checkPreconditions();
      // The reload starts only once the preconditions pass; handleResult ends it for requests that
      // started it.
      if (null != pendingError) {
        throw new ResponseBugException();
      }

      // The backoff starts only after checkPreconditions has passed, so that check sees a backoff
      // started by an earlier request, not by this one.
      if (ApiEndpoint.isDeviceAuthApi(api))
        hub.ad.beamSync.startBackoff();

      prepareRequest();
    } catch (Exception e) {
      if (e instanceof ResponseBugException) {
        // Cancelling before doInBackground runs means onCancelled receives a null result, and
        // handleCancel then builds the response from pendingError.
        cancel(true);
      } else {
        throw new ResponseBugException(e);
      }
    }
  }

  /** Don't touch the main thread. Don't even update the ui. Call onPostExecute instead */
  protected final BeamResponse sendRequest(Void... voids) {
    // Each failure is mapped to a ResponseCode after disconnecting: unresolved host gives
    // _DNS_DOWN_, MuException gives _CRYPTO_EXCEPTION_, any other IOException gives
    // _SERVER_TIMEOUT_, and anything else gives _CLIENT_ERROR_. UnknownHostException is an
    // IOException, so its catch must come first.
    try {
      return fetchResponse();
    } catch (UnknownHostException uhe) { // No Dns
      hub.log.warn("Unable to resolve DNS {}", hub.exception.toString(uhe));
      if (connection != null) connection.disconnect();
      return new BeamResponse(ResponseCode._DNS_DOWN_, symKey);
    } catch (MuException me) {
      hub.log.warn("{}", hub.exception.toString(me));
      if (connection != null) connection.disconnect();
      return new BeamResponse(ResponseCode._CRYPTO_EXCEPTION_, symKey);
    } catch (IOException ie) {
      hub.log.warn("{}", hub.exception.toString(ie));
      if (connection != null) connection.disconnect();
      return new BeamResponse(ResponseCode._SERVER_TIMEOUT_, symKey);
    } catch (Throwable t) {
      hub.log.warn("{}", hub.exception.toString(t));
      if (connection != null) connection.disconnect();
      return new BeamResponse(ResponseCode._CLIENT_ERROR_, symKey);
    }
  }

  protected final void handleResult(BeamResponse beamResponse) {
    try {
      hub.log.trace("Came to onPostExecute for:{} with responseCode:{}", request.getApiTail(), beamResponse.code);

      String clientId = null;
      // Handlers receive the data as read before applyPiggyData runs.
      Json actualData = beamResponse.data;
      beamResponse.applyPiggyData(hub);

      switch (beamResponse.code) {
        // onApiError(true, ...) reports resetFailureCount to beamSync and onApiError(false, ...)
        // reports increaseFailureCount.
        case _SUCCESS_:
          // The base onSuccess resets the failure count.
          onSuccess(actualData);
          break;
        case _INVALID_PARAMS_:
        case _FAILED_PERMANENTLY_:
        case _UNKNOWN_API_ERROR_:
        case _UNHANDLED_ERROR_:
          // These are treated as request-level failures, so they raise the failure count.
          onApiError(false, beamResponse.code, actualData);
          break;
        case _NO_INTERNET_:
        case _DNS_DOWN_:
        case _CONGESTION_:
        case _SERVER_TIMEOUT_:
        case _BUS_TIMEOUT_:
        case _API_TIME_OUT_:
        case _CRYPTO_EXCEPTION_:
        case _CLIENT_ERROR_:
        case _SERVER_ERROR_:
          // Transport and client-side failures go to onError, which raises the failure count
          // without passing the response body.
          onError(beamResponse.code);
          break;
        case _RE_AUTH_:
          // AutoLogin starts only when device info is done or postInitReq, the same test
          // checkPreconditions uses for authNotPossible.
          String deviceInfoState = (String) hub.app.getInitState("deviceInfo", "notDone");
          if (hub.string.equalsAny(deviceInfoState, "done", "postInitReq")) {
            hub.log.info("Server says _RE_AUTH_ initiating AutoLogin");
            // Clearing the handle first means a login api sent meanwhile finds it blank in
            // checkPreconditions.
            hub.app.setInitState("loginHandle", null);
            AutoLogin.beamIt();
          }
          onApiError(true, beamResponse.code, actualData);
          break;
        case _INCORRECT_UID_PWD_:
          // Setting notDone makes checkPreconditions answer _RE_AUTH_ for login apis until
          // registration sets the state again.
          hub.app.setInitState("deviceInfo", "notDone");
          Json callback = new Json();
          callback.put("className", "AbstractBeamer");
          callback.put("methodName", "onPostExecute");
          // The whole response travels in the callback's extraInfo.
          callback.put("extraInfo", beamResponse);

          hub.ad.global.requestRegister(null, callback);

          onApiError(true, beamResponse.code, actualData);
          break;
        case _VERSION_NOT_PERMITTED_:
          hub.app.setGlobalSetting("unsupportedVersion", "3.18.3");
          onApiError(true, beamResponse.code, actualData);
          break;
        case _RESET_VUSER_:
          hub.log.info("Server says _RESET_VUSER_, resetting the App");
          // No hook runs here, so the failure count is left unchanged.
          hub.ad.resetApp();
          break;
        case _REPEAT_:
          Json data = actualData.optJson("data");
          // The clientId is stored only when data.clientId is present and not blank; otherwise the
          // stored value is kept.
          clientId = (data != null) ? data.optString("clientId", null) : null;
          if (hub.string.isNotBlank(clientId)) hub.app.setInitState("clientId", clientId);

          onApiError(false, beamResponse.code, actualData);
          break;
        default:
          // Any code not listed above is only logged, and no hook runs.
          hub.log.error("Weird behavior after call BeamResponse:{}", beamResponse);
          break;
      }

      // Pairs with startBackoff in onPreExecute; it runs for cancelled requests too, because
      // handleCancel calls this method, unless the preconditions stopped the request first.
      if (pendingError == null && ApiEndpoint.isDeviceAuthApi(request.getApi()))
        hub.ad.beamSync.stopBackoff();
    } catch (ResponseBugException e) {
      hub.codeBug(e);
    }
  }

  protected final void handleCancel(BeamResponse beamResponse) {
    // AsyncTask passes null when it cancels before a result exists. The substitute uses
    // pendingError, or _CLIENT_ERROR_ when the cancel did not come from the preconditions.
    handleResult(beamResponse != null ? beamResponse : new BeamResponse((pendingError != null) ? pendingError : ResponseCode._CLIENT_ERROR_, symKey));
  }

  /**
   * Make the connection and set headers
   *
   * @throws IOException
   */
  public void prepareRequest() throws IOException {
    hub.log.trace("prepareRequest:{}", request.getApiTail());

    // Opening does not connect yet. Headers, output mode and streaming length must all be set
    // before fetchResponse calls getOutputStream.
    connection = (HttpURLConnection) ApiEndpoint.buildUrl(request.getApiTail()).openConnection();

		// The body pipeline is request JSON, then UTF-8 bytes, then gzip, then encryption with
		// symKey. parseResponse undoes the last two steps for replies typed
		// application/compressed.
		final String rawJson = hub.ad.beamSync.dataStore.prepareData(request).toString();
    byte[] originalData = hub.string.getUTF8Bytes(rawJson);
    byte[] zippedData = hub.crypto.compressGZIP(originalData);
    requestBody = hub.crypto.encrypt("BEAM_CRYPTO", symKey, zippedData);

    hub.ad.beamSync.dataStore.setHeaders(connection, request, symKey);

    connection.setDoOutput(true);
    connection.setUseCaches(false);
    // The fixed length must equal the bytes that fetchResponse writes, so requestBody must not
    // change after this call.
    connection.setFixedLengthStreamingMode(requestBody.length);

    StringBuffer headers = new StringBuffer();
    // getRequestProperties is readable only before the connection opens, which is why this logging
    // stays in prepareRequest.
    Set entrySet = connection.getRequestProperties().entrySet();
    for (Object aEntrySet : entrySet) {
      Map.Entry e = (Map.Entry) aEntrySet;

      List values = (List) e.getValue();
      // A single-valued header prints its value alone; a null or multi-valued one goes through
      // hub.collection.toString.
      String value = (values != null && values.size() == 1) ? values.get(0).toString() : hub.collection.toString(values);

      headers.append(e.getKey());
      headers.append("=");
      headers.append(value);
      headers.append(" ");
    }

    // The log shows the plain JSON from before compression and encryption.
    hub.log.debug("Request Prepared Headers:{} Data:{}", headers, rawJson);
  }

  /**
   * Send the request and fetch the response
   *
   * @return BeamResponse after receiving the data
   * @throws IOException
   */
  public BeamResponse fetchResponse() throws IOException {

    hub.log.info("Requesting DNS for {}", DNS_HOST);
    // The lookup only detects missing DNS; an UnknownHostException here becomes _DNS_DOWN_ in
    // sendRequest. The resolved address is logged but the connection does not use it.
    InetAddress address = InetAddress.getByName(DNS_HOST);
    hub.log.info("Resolved to {}", address);

    hub.log.info("Sending actual request URL:{} dataSize:{} ", request.getApiTail(), requestBody.length);
    // Writing the body opens the connection and sends the request.
    connection.getOutputStream().write(requestBody);

    int responseCode = connection.getResponseCode();
    String contentType = connection.getHeaderField("content-type");
    // The presence of this header alone decides whether a new key is read.
    boolean serverImFine = connection.getHeaderFields().keySet().contains(
        "mu-sync-key");
    hub.log.info("Response received for {} code:{}", request.getApiTail(), responseCode);

    ResponseCode code;
    Json response;
    String uid = null;
    CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
    // Scans every stored cookie, so the last clientId cookie with a non-blank value wins. uid
    // stays null when there is none.
    for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
      if (hub.string.equals(cookie.getName(), "clientId") && hub.string.isNotBlank(cookie.getValue()))
        uid = cookie.getValue();
    }

    if (serverImFine) {
      String serverSyncKey = connection.getHeaderField("mu-sync-key");
      byte[] newKeyBytes = hub.crypto.hexStringToBytes(serverSyncKey);
      // The new key arrives hex-encoded and encrypted with the current key. It replaces symKey
      // before the body is parsed, so a compressed reply is decrypted with the new key.
      symKey = hub.crypto.decrypt("BEAM_CRYPTO", symKey, newKeyBytes);
      hub.log.debug("New Key length:{}", symKey.length);
    }

    if (responseCode == 200) {
      boolean deviceAuthApi = ApiEndpoint.isDeviceAuthApi(request.getApi());
      // A device-auth api answering 200 must bring a new key.
      hub.asserT(!deviceAuthApi || serverImFine, "Session fetching api did not bring mu-sync-key");

      InputStream is = connection.getInputStream();
      response = parseResponse(hub.io.toByteArray(is), contentType);

      code = ResponseCode.getCode(responseCode, null);
    } else if (responseCode == 555) { // HTTP 555 indicates a domain specific response error
      InputStream es = connection.getErrorStream();
      response = parseResponse(hub.io.toByteArray(es), contentType);

      String errorCode = null;
      // The body's error string, or null when absent, selects the specific ResponseCode for a 555.
      errorCode = response.optString("error", null);
      code = ResponseCode.getCode(responseCode, errorCode);

    } else {
      // Any other status is mapped by number alone, with no body read.
      response = null;
      code = ResponseCode.getCode(responseCode, null);
    }

    connection.disconnect();
    return new BeamResponse(hub, code, response, uid, symKey);
  }

  /**
   * Overridable hooks; the base versions only adjust the beamSync failure count.
   */
  public void onSuccess(Json responseJson) {
    hub.log.trace("onSuccess:{}", request.getApiTail());
    hub.ad.beamSync.resetFailureCount();
  }

  public void onError(ResponseCode code) {
    hub.log.trace("onError:{}", request.getApiTail());
		hub.ad.beamSync.increaseFailureCount();
  }

  /**
   * implyError true resets the count and false raises it.
   */
  public void onApiError(boolean implyError, ResponseCode code, Json responseJson) {
    hub.log.trace("onApiError:{} handled:{} code:{} errRes:{}", request.getApiTail(), implyError, code, responseJson);

    if (implyError) {
      hub.ad.beamSync.resetFailureCount();
    } else {
      hub.ad.beamSync.increaseFailureCount();
    }
  }

  /**
   * Posts the response to the event bus under the api name for upload packets, else to the async bus by request id.
   */
  void postResponse(ResponseCode code, Json response) {
    if (request instanceof UploadPacket) {
      hub.log.debug("postResponseToBus api:{} code:{} resp:{}", request.getApiTail(), code, response);

      Json packet = new Json();
      packet.put("code", code);
      packet.put("data", response);
      // requestId lets receivers on the shared api-name topic tell one request's packet from
      // another's.
      packet.put("requestId", request.getRequestId());
      hub.eventBus.post(hub, request.getApiTail(), packet);
    } else {
      hub.log.debug("postResponseToBus reqId:{} api:{} code:{} resp:{}",
          request.getRequestId(), request.getApiTail(), code, response);
      hub.asyncBus.done(hub, request.getRequestId(), code, response);
    }
  }

  /**
   * Checks whether the request may proceed<br/>
   * If it shouldn't, returns the error to cancel it with
   *
   * @return pending error
   */
  protected ResponseCode checkPreconditions() {
    // The first matching check wins: no internet gives _NO_INTERNET_; a login api before device
    // info is done gives _RE_AUTH_ and requests a device-info check; a device-auth api during
    // backoff gives _CONGESTION_. Only when device info is done or postInitReq do the version and
    // login-handle checks run. Null lets the request proceed.
    String deviceInfoState = (String) hub.app.getInitState("deviceInfo", "notDone"), loginHandle;
    boolean unsupportedVersion;
    final ApiEndpoint apiEnum = request.getApi();

    boolean noInternet = !hub.android.isInternetActive();
    boolean authApi = apiEnum.isLoginApi;
    boolean authNotPossible = !hub.string.equalsAny(deviceInfoState, "done", "postInitReq");

    if (noInternet) { // Cancel, When no internet
      hub.log.trace("Cancelling Api:{} due to no internet.", apiEnum);
      return ResponseCode._NO_INTERNET_;
    }

    // Session apis are not allowed while deviceInfo is not done.
    if (authApi && authNotPossible) {
      hub.log.trace("Cancelling Api:{} session Apis not allowed when deviceInfoState is{}", apiEnum, deviceInfoState);

      Json extraInfo = new Json();
      extraInfo.put("api", apiEnum);
      extraInfo.put("deviceInfoState", deviceInfoState);

      Json callback = new Json();
      callback.put("className", "AbstractBeamer");
      callback.put("methodName", "channelHealthy");
      callback.put("extraInfo", extraInfo);

      // The callback names this class and channelHealthy and carries the api and the state as
      // extraInfo.
      hub.ad.global.ensureDeviceInfoHealthy(callback);
      return ResponseCode._RE_AUTH_;
    }

    // Don't start another session reload while one is running.
    if (ApiEndpoint.isDeviceAuthApi(apiEnum) && hub.ad.beamSync.isBackingOff()) {
      hub.log.trace("Cancelling Api:{} session reload already happening.", apiEnum);
      return ResponseCode._CONGESTION_;
    }

    // Skip the login checks below while deviceInfo is not done
    if (authNotPossible) return null;

    // Read only once device info is ready, since the checks below apply only then.
    loginHandle = (String) hub.app.getInitState("loginHandle");
    unsupportedVersion = hub.app.isUnsupportedVersion();

    // Forget a stale login handle
    if (hub.string.isNotBlank(loginHandle) && hub.ad.beamSync.settings.isSessionExpired()) {
      // Clearing both the local copy and the stored one makes an expired session look logged out.
      // A login api then reaches the AutoLogin branch below.
      loginHandle = null;
      hub.app.setInitState("loginHandle", null);
    }

    // Don't proceed, If app version not supported
    if (unsupportedVersion) {
      hub.log.trace("Cancelling Api:{} Unsupported Version.", apiEnum);
      return ResponseCode._VERSION_NOT_PERMITTED_;
    }

    // If requested api requires loginHandle, do AutoLogin.
    if (authApi && hub.string.isBlank(loginHandle)) {
      hub.log.trace("Cancelling Api:{} due to no login handle, initiating AutoLogin", apiEnum);
      // AutoLogin is started, but this request is still cancelled with _RE_AUTH_.
      AutoLogin.beamIt();
      return ResponseCode._RE_AUTH_;
    }

    return null;
  }

  /**
   * Decrypt and decompress if needed, then parse the response
   */
  private Json parseResponse(byte[] response, String contentType) {
    String respData;
    byte[] cryptoData, uncompressedData;

    // Only the exact type application/compressed is decrypted and gunzipped. Any other value,
    // including one with a charset suffix, is read as plain text.
    if (contentType != null && "application/compressed".equals(contentType)) {
      cryptoData = hub.crypto.decrypt("BEAM_CRYPTO", symKey, response);
      uncompressedData = hub.crypto.expandGZIP(cryptoData);
      // The bytes become text with the platform default charset, while the request side encodes
      // UTF-8 explicitly.
      respData = new String(uncompressedData);
    } else {
      respData = new String(response);
    }

    return hub.string.toJson(respData);
  }
}
