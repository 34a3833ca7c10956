package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * CryptoUtils as the beam uses it: request bodies gzipped and AES-encrypted with the sync key, and
 * that key kept as Base64 text.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  private CryptoUtils crypto;

  @Before
  public void setUp() {
    // The beam runs in the background (Adrishya) process.
    ShadowApplication.setProcessName("in.zalridor.bi:adrishya");
    crypto = MuEnvironment.get("CryptoUtilsTest").crypto;
  }

  /** The body as AbstractBeamer.prepareRequest builds it, read back as parseResponse reads it. */
  @Test
  public void requestBodyComesBackAfterEncryptionAndCompression() {
    byte[] symKey = crypto.generateKey(16);
    StringBuilder json = new StringBuilder("{\"api\":\"MASTER_SYNC\",\"rows\":[");
    for (int i = 0; i < 200; i++) json.append(i == 0 ? "" : ",").append("\"r\u00e9glage ").append(i).append('"');
    String rawJson = json.append("]}").toString();

    byte[] body = crypto.encrypt("BEAM_CRYPTO", symKey, crypto.compressGZIP(rawJson.getBytes(UTF8)));
    String read = new String(crypto.expandGZIP(crypto.decrypt("BEAM_CRYPTO", symKey, body)), UTF8);

    assertEquals(rawJson, read);
  }

  /** BeamSettings stores the key as Base64 text; it must be standard Base64 and read back whole. */
  @Test
  public void keysAreStandardBase64AndDecodeBack() {
    for (int len = 0; len <= 60; len++) {
      byte[] key = crypto.generateKey(len);
      String text = new String(crypto.encodeBase64(key), UTF8);

      assertEquals(Base64.getEncoder().encodeToString(key), text);
      assertArrayEquals(key, crypto.decodeBase64(text.getBytes(UTF8)));
    }
  }
}
