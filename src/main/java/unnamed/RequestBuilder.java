/*
 * Prepares the headers and JSON body sent with a request to the server. setHeaders adds fixed
 * content and app headers, the optional client id, the app version and an auth header: the stored
 * login handle for login APIs, or netData RSA-encrypted with the server's public key and
 * hex-encoded for all others. prepareData adds timestamps, location, sync hash and segment, a
 * device code and the network type to the packet's data.
 */
package unnamed;

import android.location.Location;
import android.util.Base64;

import in.zalridor.mu.ds.Json;

import java.net.HttpURLConnection;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

final class RequestBuilder {

  private final static MuEnvironment helper = MuEnvironment.get("RequestManager");

  void setHeaders(HttpURLConnection urlConnection, Beamable requestPacket,
                  byte[] netData) {

    helper.log.info("setting Headers");
    String clientId = (String) helper.app.getInitState("clientId", null);

    urlConnection.setRequestProperty("Accept", "application/json");
    urlConnection.setRequestProperty("content-type", "application/compressed");
    urlConnection.setRequestProperty("content-encoding", "application/compressed");
    urlConnection.setRequestProperty("user-agent", "jackfruit");
    urlConnection.setRequestProperty("mu-app-id", "BI");
    urlConnection.setRequestProperty("mu-session-type", "APP");

    // mu-client-id is sent only once a non-blank client id is stored.
    if (helper.string.isNotBlank(clientId)) {
      urlConnection.setRequestProperty("mu-client-id", clientId);
    }

    // Upload packets report the app version recorded on the packet; other requests use the running
    // app's version.
    String version = (requestPacket instanceof UploadPacket) ?
        ((UploadPacket) requestPacket).getAppVersion() : helper.android.appVersionName();
    urlConnection.setRequestProperty("mu-version", version);

    if (requestPacket.getApi().isLoginApi) {
      String encryptedKey = (String) helper.app.getInitState("loginHandle");
      urlConnection.setRequestProperty("mu-login-handle", encryptedKey);
    } else {
      byte[] encryptedKey = encryptKey(netData);
      urlConnection.setRequestProperty("mu-sync-key", helper.crypto.bytesToHexString(encryptedKey));
    }
  }

  Json prepareData(Beamable requestPacket) {

    helper.log.info("preparing data");

    // Keys are added to the Json returned by getData, and that same object is returned.
    Json jData = requestPacket.getData();
    jData.put("mu-current_time", helper.date.getTime());

    Location location = LocationProvider.getLastLocation();

    LocationSnapshot snapshot = LocationSnapshot.of(location);
    Json jLocation = null;

    // Upload packets keep their own creation time and stored location, falling back to the current
    // snapshot; other requests use the current time. mu-loc is put even when jLocation stays null.
    if (requestPacket instanceof UploadPacket) {
      UploadPacket UPacket = (UploadPacket) requestPacket;

      if (UPacket.getLocation() != null) {
        jLocation = UPacket.getLocation().toJson();
      } else {
        if (snapshot != null) jLocation = snapshot.toJson();
      }

      jData.put("mu-api_time", UPacket.getCreateTs());
      jData.put("mu-loc", jLocation);
    } else {
      jData.put("mu-api_time", helper.date.getTime());
      if (snapshot != null) jLocation = snapshot.toJson();
      jData.put("mu-loc", jLocation);
    }

    Json jSyncHash = helper.ad.master.getSyncHash();
    Json jSyncSeg = helper.ad.master.getSyncSeg();
    Json jDevice = new Json();

    String deviceCode = (String) helper.app.getInitState("deviceCode");
    Number timeStamp = (Number) helper.app.getInitState("deviceCodeTs");
    // A generated code is used for this request only and is not stored here; a missing timestamp
    // is sent as 0.
    if (helper.string.isBlank(deviceCode)) deviceCode = helper.android.genDeviceCode();
    jDevice.put("code", deviceCode);
    jDevice.put("ts", (timeStamp != null) ? timeStamp.longValue() : 0L);

    // A missing sync hash or segment is sent as an empty string, not omitted.
    jData.put("mu-sync_hash", (jSyncHash == null) ? "" : jSyncHash.toString());
    jData.put("mu-sync_seg", (jSyncSeg == null) ? "" : jSyncSeg.toString());
    jData.put("__device__", jDevice);
    jData.put("mu-network_type", helper.android.getCurrentNetworkGeneration().type);

    return jData;
  }

  /**
   * Encrypts with RSA and PKCS#1 v1.5 padding using a Base64 X.509 public key from the
   * bi.server.publicKey property or its default, via the BC provider; any failure is rethrown as
   * ResponseBugException. Input must fit the padding limit, the key's byte length minus 11, e.g.
   * 245 bytes for a 2048-bit key.
   */
  private byte[] encryptKey(byte[] value) {

    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");

      // The server's public key is a setting (system property "bi.server.publicKey").
      String key = System.getProperty("bi.server.publicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwqe8J7K6rlypAqAlUqRzFDPeG6iRFtsru0hroKX/y8mIEKCLMBOxxleewaagvE+LLR63FHJvG+ROQhCf3xNniQAbKLyvZHsmi38EiDjHaEJiu5x4i+TEdb/PQcpxa8PCr0FYJ5J4v2eE4FDyDfbkzl3JHF93nBDgwzzRmRhxqJWZAj34A5Hx2DM+nqMV1NTHjlLcsCxGrXKt9KfntQucZXAXvbOpqSGfO1CGM4DMEzw4VBKByj7Vr51bkOsfUCzcq8bnR+WSDPF1XjoBK0gOxLZ3JrMWBlX/p2fJYNdpLnxoaJcGcOQ6Xokb8rpKHqjNkiRO4ZSOVFBpJbYCDLqehwIDAQAB");
      byte[] publicKeyBuf = Base64.decode(key.getBytes(), Base64.DEFAULT);

      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBuf);
      PublicKey publicKey = KeyFactory.getInstance("RSA", "BC").generatePublic(keySpec);

      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      byte[] encryptedKey = cipher.doFinal(value);
      helper.log.debug("encryptKey success in:{} out:{}", value.length, encryptedKey.length);
      return encryptedKey;
    } catch (Exception e) {
      throw new ResponseBugException(e);
    }
  }
}
