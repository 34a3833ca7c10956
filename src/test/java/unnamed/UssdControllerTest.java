package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MasterSeeds.seedGenericClient;
import static unnamed.MasterSeeds.seedMaster;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import in.zalridor.bi.stub.host.ShadowDexClassLoader;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A USSD code recorded for a SIM: the reply that the phone app shows is parsed, by the parser that
 * the server hands out, into accounts that go to the accounts module for that SIM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class, shadows = ShadowDexClassLoader.class)
public class UssdControllerTest {

  private static final String RAW_SERIAL = "89914509009202488782";
  private static final String PARSER = "stubs/in/zalridor/bi/stub/server/data/parser/BalanceParser.java";

  private MuEnvironment env;

  /** Receives what the controller hands to the accounts module, as the app's modules receive events. */
  static final class AccountsModule {
    final List<Json> results = new ArrayList<>();

    private void onEvent(String eventId, Json result) {
      results.add(result);
    }
  }

  /** The parser's code as the server sends it: compiled, in a jar, in base64. */
  private static String parserCode() throws Exception {
    Path classes = Files.createTempDirectory("bmparser");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-classpath",
        System.getProperty("java.class.path"), "-d", classes.toString(), PARSER));
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (JarOutputStream out = new JarOutputStream(jar); Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
        out.write(Files.readAllBytes(file));
      }
    }
    try (Stream<Path> left = Files.walk(classes)) {
      left.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }
    return Base64.getEncoder().encodeToString(jar.toByteArray());
  }

  @Before
  public void setUp() throws Exception {
    env = MuEnvironment.get("UssdControllerTest");
    // The phone has the SIM in it, and the app may call.
    TelephonyManager telephony = (TelephonyManager) env.app.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    shadowOf(telephony).setSimSerialNumber(RAW_SERIAL);
    shadowOf(telephony).setSubscriberId("404450920248878");
    shadowOf(telephony).setSimOperator("40445");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

    AdManager ad = AdManager.getDefault(env);
    env.ad = ad;
    if (ad.rechargeMonitor == null) ad.muInit();

    Json mnc = new Json();
    mnc.put("operator", "AT");
    mnc.put("circle", "KA");
    seedMaster("mnc", "404-45", mnc);
    Json operator = new Json();
    operator.put("name", "Airtel");
    seedMaster("operator", "AT", operator);
    Json circle = new Json();
    circle.put("name", "Karnataka");
    seedMaster("circle", "KA", circle);
    seedGenericClient("RATE_CONFIG", "RATE_PARAM", new Json());
    seedGenericClient("DOORSANCHAR_CONFIG", "CLASSES_AND_SERVICES", new Json());
    // The parser record as the server syncs it.
    Json parser = new Json();
    parser.put("version", 1);
    parser.put("className", "in.zalridor.bi.stub.server.data.parser.BalanceParser");
    parser.put("accompanyingMasters", new JsonArray());
    parser.put("code", parserCode());
    seedMaster("bmparser", "BM_PARSER", new Json());
    ((DexParserModel) UModel.find(DexParserModel.class, "bmparser", "BM_PARSER")).syncJson(parser);
    seedMaster("bmparser", "BM_PARSER", parser);
    ad.master.dataInit();

    // The telephony module finds the SIM; it is registered (Vaaduka).
    SimManager2.getInstance().init(new Json(), false, false, false);
    SimManager.getInstance().subscribeEvents();
    Json sancharSim = new Json();
    sancharSim.put("SerialNumber", SimIdHelper.hashSerial(RAW_SERIAL));
    sancharSim.put("SerialNumberRaw", RAW_SERIAL);
    sancharSim.put("SimOperator", "40445");
    sancharSim.put("NetworkOperator", "40445");
    sancharSim.put("Imsi", "404450920248878");
    sancharSim.put("SlotInt", 0);
    Json inserted = new Json();
    inserted.put("sancharSim", sancharSim);
    env.eventBus.post(env, "Doorsanchar.SimInserted.EventId", inserted);
    shadowOf(Looper.getMainLooper()).idle();
    SimModel.createNewInstance(new SancharSim(sancharSim));
  }

  @Test
  public void recordedCodesReplyIsParsedIntoTheSimsAccounts() {
    String serial = SimIdHelper.hashSerial(RAW_SERIAL);
    UssdController controller = UssdController.getDefault(env);
    // The USSD_MANAGER module, as the background half starts it once the user is set up.
    controller.init(new Json(), false, false, false);
    assertNull(controller.requestRecording(serial, true, "AT", "KA", "main", "*123#"));

    AccountsModule accounts = new AccountsModule();
    env.eventBus.subscribe(accounts, "Vaaduka.UssdPullResult.EventId");
    Json window = new Json();
    window.put("id", 7);
    window.put("ussdText", "Main Bal Rs 45.50 valid till 25-01-2027");
    window.put("inputFieldBoolean", false);
    env.eventBus.post(env, "Accessibility.PhoneWindow.EventId", window);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, accounts.results.size());
    Json result = accounts.results.get(0);
    assertEquals(serial, result.optString("serial", null));
    JsonArray parsed = ((Json) result.optNewJsonArray("parseUnits").get(0)).optJson("parseRes").optJsonArray("accounts", null);
    assertEquals(result.toString(), 1, parsed.size());
    assertEquals("main", ((Json) parsed.get(0)).optString("type", null));
    assertEquals(4550, ((Json) parsed.get(0)).optDouble("balance", 0d), 0.001);
  }

  /** The module stops with the test, so that the tests after it do not hear it. */
  @After
  public void tearDown() {
    env.eventBus.unsubscribe(UssdController.getDefault(env), "Doorsanchar.SniffUssdCall.EventId",
        "Accessibility.PhoneWindow.EventId", "Accessibility.ViewClicked.EventId", "Accessibility.ViewTextChanged.EventId");
  }
}
