// Stand-in for the app's server (stubs/): a small HTTP server on the loopback address that speaks
// the beam protocol of AbstractBeamer and RequestBuilder for real. Each POST to /api/<API> carries a
// gzipped, AES-encrypted JSON body; its key comes RSA-encrypted in the "mu-sync-key" header (with
// the public key this server hands out) or, for login APIs, is the session key kept for the
// "mu-login-handle" header. Replies go back gzipped and encrypted the same way; device
// registration and login hand out a new session key in a "mu-sync-key" reply header, encrypted
// with the key of the request. Errors are status 555 with an "error" tag. ServerApis computes the
// answers and MasterData the master sync.
package in.zalridor.bi.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BeamServer {

  /** Where the data files lie when the server is started from the repository root. */
  public static final String DATA_DIR = "stubs/in/zalridor/bi/stub/server/data";

  private final ServerSocket socket;
  private final KeyPair keyPair;
  private final ServerApis apis;
  /** Login handle to the session key handed out with it. */
  private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private volatile boolean running;

  /**
   * Like the other constructor, and keeps what the clients registered in the state file between
   * runs.
   */
  public BeamServer(int port, File dataDir, File stateFile) throws IOException, GeneralSecurityException, JSONException {
    this(port, dataDir);
    apis.keepIn(stateFile);
  }

  /** Binds the loopback address at the given port (0 picks a free one) and makes a key pair. */
  public BeamServer(int port, File dataDir) throws IOException, GeneralSecurityException, JSONException {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keyPair = generator.generateKeyPair();
    apis = new ServerApis(new MasterData(dataDir), this);
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  /** The public key as the app's "bi.server.publicKey" setting takes it: Base64 of X.509. */
  public String getPublicKey() {
    return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
  }

  /** The base address as the app's "bi.server" setting takes it. */
  public String getAddress() {
    return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
  }

  public void start() {
    running = true;
    Thread acceptor = new Thread(() -> {
      while (running) {
        try {
          Socket client = socket.accept();
          Thread worker = new Thread(() -> serve(client), "BeamServer-conn");
          worker.setDaemon(true);
          worker.start();
        } catch (IOException e) {
          if (running) System.err.println("BeamServer accept failed: " + e);
        }
      }
    }, "BeamServer");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public void stop() throws IOException {
    running = false;
    socket.close();
  }

  /** Forgets a login handle, so that its next request is told NEED_LOGIN. */
  void dropSession(String loginHandle) {
    if (loginHandle != null) sessionKeys.remove(loginHandle);
  }

  /** The key of a login handle's session, or null. */
  byte[] sessionKey(String loginHandle) {
    return loginHandle == null ? null : sessionKeys.get(loginHandle);
  }

  /** Takes up again a session that an earlier run handed out. */
  void keepSession(String loginHandle, byte[] key) {
    sessionKeys.put(loginHandle, key);
  }

  /** Starts a session: a new key under a new login handle, which it returns. */
  String newSession(byte[] key) {
    String handle = hex(randomBytes(16));
    sessionKeys.put(handle, key);
    return handle;
  }

  byte[] randomBytes(int size) {
    byte[] bytes = new byte[size];
    random.nextBytes(bytes);
    return bytes;
  }

  // ---- one HTTP exchange per connection ----

  private void serve(Socket client) {
    try (Socket s = client) {
      InputStream in = new BufferedInputStream(s.getInputStream());
      String requestLine = readLine(in);
      if (requestLine == null) return;
      Map<String, String> headers = new HashMap<>();
      String line;
      while ((line = readLine(in)) != null && !line.isEmpty()) {
        int colon = line.indexOf(':');
        if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
      }
      int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
      byte[] body = in.readNBytes(length);

      String[] parts = requestLine.split(" ");
      String path = parts.length > 1 ? parts[1] : "";
      Reply reply = (parts[0].equals("POST") && path.startsWith("/api/"))
          ? answer(path.substring("/api/".length()), headers, body)
          : new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      write(s.getOutputStream(), reply);
    } catch (Exception e) {
      System.err.println("BeamServer exchange failed: " + e);
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1 && b != '\n') {
      if (b != '\r') line.write(b);
    }
    if (b == -1 && line.size() == 0) return null;
    return line.toString(StandardCharsets.ISO_8859_1);
  }

  private static void write(OutputStream out, Reply reply) throws IOException {
    // Header names are written in lower case: the app looks "mu-sync-key" up case-sensitively.
    StringBuilder head = new StringBuilder();
    head.append("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : " Error").append("\r\n");
    head.append("content-type: ").append(reply.contentType).append("\r\n");
    head.append("content-length: ").append(reply.body.length).append("\r\n");
    if (reply.syncKey != null) head.append("mu-sync-key: ").append(reply.syncKey).append("\r\n");
    if (reply.clientId != null) head.append("set-cookie: clientId=").append(reply.clientId).append("; Path=/\r\n");
    head.append("connection: close\r\n\r\n");
    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.write(reply.body);
    out.flush();
  }

  // ---- the beam protocol ----

  private Reply answer(String api, Map<String, String> headers, byte[] body) {
    // The key of the request: the session's for a login handle, else the one the client sent.
    byte[] key;
    String loginHandle = headers.get("mu-login-handle");
    if (loginHandle != null) {
      key = sessionKeys.get(loginHandle);
      if (key == null) return plainError("NEED_LOGIN");
    } else if (headers.containsKey("mu-sync-key")) {
      try {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        key = rsa.doFinal(unhex(headers.get("mu-sync-key")));
      } catch (GeneralSecurityException | IllegalArgumentException e) {
        return plainError("INVALID_PARAMS");
      }
    } else {
      return plainError("INVALID_PARAMS");
    }

    JSONObject request;
    try {
      request = new JSONObject(new String(gunzip(aes(Cipher.DECRYPT_MODE, key, body)), StandardCharsets.UTF_8));
    } catch (Exception e) {
      return plainError("INVALID_PARAMS");
    }

    ServerApis.Client client = apis.clientOf(loginHandle, headers.get("mu-client-id"));
    byte[] replyKey = key;
    String syncKey = null;
    int status = 200;
    JSONObject json;
    try {
      // With -Dbi.server.error=API:TAG the server refuses that API with that error (UNHANDLED_ERROR,
      // API_TIMEOUT, ...), as a failing server does.
      String[] refused = System.getProperty("bi.server.error", "").split(":", 2);
      if (refused.length == 2 && api.equals(refused[0])) throw new ServerApis.ApiError(refused[1]);
      json = apis.answer(api, request, client, headers.get("mu-version"));
      if (ServerApis.isDeviceAuthApi(api)) {
        // The new session key travels encrypted with the request's key; the body uses the new one.
        String handle = json.getJSONObject("__session__").getString("login_handle");
        replyKey = sessionKeys.get(handle);
        syncKey = hex(aes(Cipher.ENCRYPT_MODE, key, replyKey));
        client = apis.clientOf(handle, null);
      }
      apis.piggyBack(json, request, client);
    } catch (ServerApis.ApiError e) {
      status = 555;
      json = e.toJson();
    } catch (JSONException e) {
      // A request without the fields its API needs.
      status = 555;
      json = new ServerApis.ApiError("INVALID_PARAMS").toJson();
    }

    try {
      apis.save();
    } catch (IOException | JSONException e) {
      System.err.println("BeamServer could not keep its registry: " + e);
    }
    Reply reply = new Reply(status, "application/compressed",
        aes(Cipher.ENCRYPT_MODE, replyKey, gzip(json.toString().getBytes(StandardCharsets.UTF_8))));
    reply.syncKey = syncKey;
    reply.clientId = client != null ? client.clientId : null;
    return reply;
  }

  /** An error that can't be encrypted for the client: plain JSON, which the app also reads. */
  private static Reply plainError(String error) {
    JSONObject json = new ServerApis.ApiError(error).toJson();
    return new Reply(555, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] aes(int mode, byte[] key, byte[] data) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(key, "AES"));
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static byte[] gzip(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
      gz.write(data);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toByteArray();
  }

  private static byte[] gunzip(byte[] data) throws IOException {
    try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
      return gz.readAllBytes();
    }
  }

  static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
    return sb.toString();
  }

  static byte[] unhex(String s) {
    if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex");
    byte[] out = new byte[s.length() / 2];
    for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return out;
  }

  private static final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    String syncKey;
    String clientId;

    Reply(int status, String contentType, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }
  }

  /**
   * Usage: BeamServer PORT [DATA_DIR [PUBLIC_KEY_FILE]]. Serves on 127.0.0.1:PORT until killed and
   * prints the two settings that point the app at it; the public key also goes to the file if one
   * is named.
   */
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    File dataDir = new File(args.length > 1 ? args[1] : DATA_DIR);
    BeamServer server = new BeamServer(port, dataDir);
    server.start();
    if (args.length > 2) {
      try (OutputStream out = new FileOutputStream(args[2])) {
        out.write(server.getPublicKey().getBytes(StandardCharsets.US_ASCII));
      }
    }
    System.out.println("-Dbi.server=" + server.getAddress());
    System.out.println("-Dbi.server.publicKey=" + server.getPublicKey());
    Thread.currentThread().join();
  }
}
