// Stand-in for the app's server (stubs/): the master data it syncs to the app, read from the plain
// JSON files in its data folder (master.json: operators, circles, number series ...; plans.json:
// plans and plan headers by operator and circle; genericclient.json: the generic client values by
// category and key; server.json: the user config, client app ids and offers), and the operators'
// text parser (parser/BalanceParser.java), compiled here and sent as the "bmparser" record's code,
// a jar in place of the dex that a phone would load. A category goes to
// a client, whole, when the client's sync_hash holds an older ts for it than the file it comes
// from.
package in.zalridor.bi.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

final class MasterData {

  /** The plan categories suggestions are made for, with the plan tags of each. */
  static final String[] SUGGESTED_CATEGORIES = {"TOPUP", "DATA", "RATE_CUTTER", "VOICE"};
  private static final Map<String, List<String>> CATEGORY_TAGS = new LinkedHashMap<>();

  static {
    CATEGORY_TAGS.put("TOPUP", List.of("PROMO", "TOPUP", "FULLTT", "FULLTT+"));
    CATEGORY_TAGS.put("DATA", List.of("2G", "3G", "4G", "NIGHT"));
    CATEGORY_TAGS.put("RATE_CUTTER", List.of("RATE_CUTTER", "LOCAL", "STD", "INNET", "OFFNET"));
    CATEGORY_TAGS.put("VOICE", List.of("VOICE"));
  }

  /** Records by category, in the form the app stores them. */
  private final Map<String, JSONArray> categories = new LinkedHashMap<>();
  /** The ts of each category: the time its file was last changed. */
  private final Map<String, Long> timestamps = new LinkedHashMap<>();
  private final JSONObject serverConfig;
  /** The least app version served (genericclient VERSION_INFO/CONFIG_NEW minVersion). */
  private final String minVersion;

  MasterData(File dir) throws IOException, JSONException {
    File masterFile = new File(dir, "master.json");
    JSONObject masterJson = read(masterFile);
    for (String category : keys(masterJson)) {
      put(category, masterJson.getJSONArray(category), masterFile);
    }

    File plansFile = new File(dir, "plans.json");
    JSONObject plans = read(plansFile);
    put("planheader", plans.getJSONArray("planheader"), plansFile);
    put("operatorplan", plans.getJSONArray("operatorplan"), plansFile);

    // Generic client values: {category: {key: value}} becomes one record per key, and a gccode
    // record per category unless master.json has one.
    File gcFile = new File(dir, "genericclient.json");
    JSONObject gc = read(gcFile);
    JSONArray records = new JSONArray();
    JSONArray gcCodes = categories.containsKey("gccode") ? categories.get("gccode") : new JSONArray();
    for (String category : keys(gc)) {
      JSONObject values = gc.getJSONObject(category);
      for (String key : keys(values)) {
        JSONObject id = new JSONObject();
        id.put("category", category);
        id.put("key", key);
        records.put(new JSONObject().put("_id", id).put("value", values.get(key)));
      }
      if (find("gccode", category) == null) {
        gcCodes.put(new JSONObject().put("_id", category).put("overrideByOp", false).put("overrideByCr", false));
      }
    }
    put("genericclient", records, gcFile);
    minVersion = gc.getJSONObject("VERSION_INFO").getJSONObject("CONFIG_NEW").optString("minVersion", "");
    put("gccode", gcCodes, gcFile);

    serverConfig = read(new File(dir, "server.json"));

    File parserFile = new File(dir, "parser/BalanceParser.java");
    JSONObject parser = new JSONObject().put("_id", "BM_PARSER").put("version", 1)
        .put("className", "in.zalridor.bi.stub.server.data.parser.BalanceParser")
        .put("accompanyingMasters", new JSONArray()).put("code", compile(parserFile));
    put("bmparser", new JSONArray().put(parser), parserFile);
  }

  /** The source compiled against this server's class path, as a jar in base64. */
  private static String compile(File source) throws IOException {
    Path classes = Files.createTempDirectory("bmparser");
    int status = ToolProvider.getSystemJavaCompiler().run(null, null, System.err, "-nowarn", "-classpath",
        System.getProperty("java.class.path"), "-d", classes.toString(), source.getPath());
    if (status != 0) throw new IOException("the parser does not compile: " + source);
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (JarOutputStream out = new JarOutputStream(jar); Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
        out.write(Files.readAllBytes(file));
      }
    }
    try (Stream<Path> left = Files.walk(classes)) {
      left.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }
    return Base64.getEncoder().encodeToString(jar.toByteArray());
  }

  private void put(String category, JSONArray records, File from) throws JSONException {
    categories.put(category, records);
    timestamps.put(category, Math.max(from.lastModified(), timestamps.getOrDefault(category, 0L)));
  }

  /** The names of an object, in their order. */
  static List<String> keys(JSONObject json) {
    List<String> keys = new ArrayList<>();
    json.keys().forEachRemaining(keys::add);
    return keys;
  }

  private static JSONObject read(File file) throws IOException, JSONException {
    return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  JSONObject userConfig() throws JSONException {
    return new JSONObject(serverConfig.getJSONObject("userConfig").toString());
  }

  /** The app ids the server gives to Play package names: [{_id, playId}]. */
  JSONArray clientApps() throws JSONException {
    return new JSONArray(serverConfig.getJSONArray("clientApps").toString());
  }

  /** What the server tells a phone of a model it does not support (server.json unsupportedDevices), or null. */
  JSONObject unsupported(String model) throws JSONException {
    JSONArray devices = serverConfig.getJSONArray("unsupportedDevices");
    for (int i = 0; i < devices.length(); i++) {
      if (devices.getJSONObject(i).getString("model").equals(model)) return devices.getJSONObject(i).getJSONObject("msg");
    }
    return null;
  }

  /** True when an app version (as the mu-version header names it) is below minVersion, part by part. */
  boolean refuses(String version) {
    if (version == null) return false;
    String[] have = version.split("\\."), least = minVersion.split("\\.");
    for (int i = 0; i < Math.max(have.length, least.length); i++) {
      long h = i < have.length ? Long.parseLong("0" + have[i].replaceAll("\\D", "")) : 0;
      long l = i < least.length ? Long.parseLong("0" + least[i].replaceAll("\\D", "")) : 0;
      if (h != l) return h < l;
    }
    return false;
  }

  /** The record of a category whose _id is the given string, or null. */
  JSONObject find(String category, String id) throws JSONException {
    JSONArray records = categories.get(category);
    if (records == null) return null;
    for (int i = 0; i < records.length(); i++) {
      if (id.equals(String.valueOf(records.getJSONObject(i).opt("_id")))) return records.getJSONObject(i);
    }
    return null;
  }

  /**
   * Adds sync_hash and sync_data when the client's hash (the JSON text it sends as mu-sync_hash)
   * is behind for any category. The hash sent back is the client's with those categories brought
   * up to date, so that the app keeps its other categories.
   */
  void addSync(JSONObject reply, String clientHashText) throws JSONException {
    JSONObject hash = clientHashText.isEmpty() ? new JSONObject() : new JSONObject(clientHashText);
    JSONObject data = new JSONObject();
    for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
      JSONObject known = hash.optJSONObject(entry.getKey());
      if (known != null && known.optLong("ts", 0) >= entry.getValue()) continue;
      JSONObject changes = new JSONObject();
      changes.put("mod", new JSONArray(categories.get(entry.getKey()).toString()));
      changes.put("del", new JSONArray());
      changes.put("purge", true);
      data.put(entry.getKey(), changes);
      hash.put(entry.getKey(), new JSONObject().put("ts", entry.getValue()));
    }
    if (data.length() == 0) return;
    reply.put("sync_hash", hash);
    reply.put("sync_data", data);
  }

  /**
   * The plans of an operator and circle in one plan category, as suggestions: best value for money
   * first (talktime plus data per rupee), at most three.
   */
  JSONArray suggestPlans(String operator, String circle, String category) throws JSONException {
    List<JSONObject> matches = new ArrayList<>();
    JSONArray plans = categories.get("operatorplan");
    for (int i = 0; i < plans.length(); i++) {
      JSONObject plan = plans.getJSONObject(i);
      JSONObject id = plan.getJSONObject("_id");
      if (!operator.equals(id.optString("operator")) || !circle.equals(id.optString("circle"))) continue;
      JSONArray tags = plan.getJSONObject("currentPlanEdited").optJSONArray("tags");
      for (int t = 0; tags != null && t < tags.length(); t++) {
        if (CATEGORY_TAGS.get(category).contains(tags.getString(t))) {
          matches.add(plan);
          break;
        }
      }
    }
    Map<JSONObject, Double> values = new HashMap<>();
    for (JSONObject plan : matches) values.put(plan, value(plan));
    matches.sort((a, b) -> Double.compare(values.get(b), values.get(a)));

    JSONArray suggestions = new JSONArray();
    for (JSONObject plan : matches.subList(0, Math.min(3, matches.size()))) {
      JSONObject id = plan.getJSONObject("_id");
      JSONObject details = plan.getJSONObject("currentPlanEdited");
      int rc = id.getInt("rc");
      double talktime = details.optDouble("talktime", 0);
      JSONObject suggestion = new JSONObject();
      suggestion.put("id", new JSONObject().put("rc", rc).put("mode", id.getString("mode")));
      suggestion.put("weight", value(plan));
      int validity = details.optInt("validity", 0);
      suggestion.put("savings", talktime > 0 ? "Rs " + talktime + " talktime"
          : validity > 0 ? "Rs " + Math.round(10.0 * rc / validity) / 10.0 + " a day" : "Rs " + rc);
      suggestion.put("justification", details.optString("planText", "") + " for Rs " + rc);
      suggestions.put(suggestion);
    }
    return suggestions;
  }

  private static double value(JSONObject plan) throws JSONException {
    JSONObject details = plan.getJSONObject("currentPlanEdited");
    int rc = plan.getJSONObject("_id").getInt("rc");
    return (details.optDouble("talktime", 0) + details.optDouble("dataMb", 0) / 10) / Math.max(rc, 1);
  }

  /** The offers of server.json, recharge offers only for the given operators (all, for none). */
  JSONArray offersFor(List<String> operators) throws JSONException {
    JSONArray all = serverConfig.getJSONArray("offers");
    JSONArray result = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      JSONObject category = new JSONObject(all.getJSONObject(i).toString());
      JSONArray offers = category.getJSONArray("offers");
      JSONArray kept = new JSONArray();
      for (int o = 0; o < offers.length(); o++) {
        String operator = offers.getJSONObject(o).optString("operator", "");
        if (operator.isEmpty() || operators.isEmpty() || operators.contains(operator)) kept.put(offers.get(o));
      }
      if (kept.length() == 0) continue;
      category.put("offers", kept);
      result.put(category);
    }
    return result;
  }
}
