// Host stand-in (stubs/host), part of the start: what Android does for one of the app's processes
// and no more. Each process is a JVM of its own under Robolectric, so it has its own static state.
// The host names the process, gives it the phone (its data folder, SIMs and granted permissions),
// runs its main looper against real time, creates the services that are started in it and hands
// what belongs to the other process to the Relay.
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class AppProcess {

  static final String PACKAGE = "in.zalridor.bi";
  /** The background half ("Adrishya"), as the manifest names its process. */
  static final String ADRISHYA = PACKAGE + ":adrishya";

  final String processName;
  Application app;
  Relay relay;
  /** The phone's storage for the app (target/phone): its data folder, and what the user granted. */
  final File phone = new File(System.getProperty("bi.host.phone", "target/phone"));
  boolean quit;

  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
  private final Set<Intent> heard = Collections.newSetFromMap(new IdentityHashMap<>());
  private int startId, broadcastsSeen;
  private long clock = System.nanoTime();

  AppProcess(String processName) {
    this.processName = processName;
  }

  /** Before any of the app's code runs in this process. */
  void begin() throws IOException {
    ShadowApplication.setProcessName(processName);
    // The phone was switched on an hour ago.
    ShadowSystemClock.advanceBy(Duration.ofHours(1));
    app = RuntimeEnvironment.getApplication();
    Phone.beforeApp(app);
    linkDataFolder();
    // The phone's SIMs, records and settings, and what the user granted, are there before the app's
    // receivers (whose classes start the background's modules) are made.
    Phone.setUp(app);
    PhoneRecords.setUp(app, phone);
    AccessibilitySettings.apply(app, phone);
    String granted = read(new File(phone, "granted"));
    if (!granted.isEmpty()) shadowOf(app).grantPermissions(granted.split(","));
    // With -Dbi.host.appLogging=true, the phone's developer setting that turns the app's logging on
    // (to target/phone/*.log); the app then also asks for the storage permissions.
    if (Boolean.getBoolean("bi.host.appLogging"))
      Settings.System.putString(app.getContentResolver(), "bbTwoDebugLogging", "true");
    registerReceivers();
    createProviders();
    Robolectric.setupContentProvider(SmsStore.class, "sms");
    // The alarms the app sets go off when their time comes, as the phone's clock passes it.
    ShadowAlarmManager.setAutoSchedule(true);
  }

  /**
   * Both processes keep their files in the app's one data folder, which outlives a run, as a
   * phone's does: the folder Robolectric makes for this run points at the phone's.
   */
  private void linkDataFolder() throws IOException {
    File data = new File(phone, "data").getAbsoluteFile();
    data.mkdirs();
    File own = app.getDataDir();
    for (File left : own.listFiles()) for (File file : left.isDirectory() ? left.listFiles() : new File[0]) file.delete();
    for (File left : own.listFiles()) left.delete();
    own.delete();
    Files.createSymbolicLink(own.toPath(), data.toPath());
  }

  /** The manifest's receivers that run in this process, one registration for each intent filter. */
  private void registerReceivers() {
    try {
      Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
      NodeList receivers = manifest.getElementsByTagName("receiver");
      for (int i = 0; i < receivers.getLength(); i++) {
        Element receiver = (Element) receivers.item(i);
        String process = receiver.getAttribute("android:process");
        if (!processName.equals(process.startsWith(":") ? PACKAGE + process : process.isEmpty() ? PACKAGE : process)) continue;
        String name = receiver.getAttribute("android:name");
        // Android makes a manifest receiver only when a broadcast for it arrives, one for each.
        Class<?> type = Class.forName(name.startsWith(".") ? PACKAGE + name : name, false, getClass().getClassLoader());
        NodeList filters = receiver.getElementsByTagName("intent-filter");
        for (int f = 0; f < filters.getLength(); f++) {
          IntentFilter filter = new IntentFilter();
          Element element = (Element) filters.item(f);
          for (Element action : children(element, "action")) filter.addAction(action.getAttribute("android:name"));
          for (Element data : children(element, "data")) filter.addDataScheme(data.getAttribute("android:scheme"));
          app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              try {
                ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(context, intent);
              } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
              }
            }
          }, filter);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("the manifest's receivers", e);
    }
  }

  /** The manifest's content providers that run in this process, made as it starts (Firebase's among them). */
  @SuppressWarnings("unchecked")
  private void createProviders() {
    try {
      NodeList providers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement().getElementsByTagName("provider");
      for (int i = 0; i < providers.getLength(); i++) {
        Element provider = (Element) providers.item(i);
        String process = provider.getAttribute("android:process");
        if (!processName.equals(process.startsWith(":") ? PACKAGE + process : process.isEmpty() ? PACKAGE : process)) continue;
        String name = provider.getAttribute("android:name");
        // Made from the package's provider info, as the phone does, so that it has the manifest's
        // attributes and meta-data (a FileProvider needs its grantUriPermissions and paths).
        Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(name.startsWith(".") ? PACKAGE + name : name))
            .create();
      }
    } catch (Exception e) {
      throw new IllegalStateException("the manifest's providers", e);
    }
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> found = new ArrayList<>();
    NodeList nodes = parent.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++) found.add((Element) nodes.item(i));
    return found;
  }

  /** Runs what is due on the main looper, up to now in real time, and hands on what was started. */
  void pump() {
    Relay.Frame frame;
    int taken = 0;
    while (relay != null && (frame = relay.poll()) != null) {
      handle(frame);
      if (frame.kind == Relay.MESSAGE) taken++;
    }

    long now = System.nanoTime();
    long millis = (now - clock) / 1_000_000;
    clock += millis * 1_000_000;
    // No time passes on the phone while a Message of this process waits for the other one to run it,
    // nor for the host's own slowness: a pump that came late moves the clock by a second at most.
    if (relay != null && relay.inFlight()) millis = 0;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 1000)));
    if (taken > 0) relay.send(Relay.TAKEN, 0, 0, taken, 0, 0, null);
    // Robolectric times every alarm on the elapsed clock: one set on the wall clock (RTC) goes off
    // here, when the phone's time passes it.
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
      if ((alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP) && alarm.triggerAtTime <= System.currentTimeMillis())
        alarms.fireAlarm(alarm);

    Intent started;
    while ((started = shadowOf(app).getNextStartedService()) != null) startService(started);

    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
      Intent intent = sent.get(broadcastsSeen);
      if (relay != null && !heard.remove(intent)) relay.sendIntent(Relay.BROADCAST, intent);
    }
  }

  void handle(Relay.Frame frame) {
    switch (frame.kind) {
      case Relay.MESSAGE:
        onMessage(frame);
        break;
      case Relay.START_SERVICE:
        startService(Relay.intent(frame));
        break;
      case Relay.BROADCAST:
        Intent intent = Relay.intent(frame);
        heard.add(intent);
        // A message the other process stored: the store tells this process's observers too.
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
          app.getContentResolver().notifyChange(SmsStore.INBOX, null);
        // The network's info, which Android's broadcast carries (a parcel between processes here would lose it).
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
          intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, Phone.useNetwork(app, intent));
        app.sendBroadcast(intent);
        break;
      case Relay.GRANT:
        shadowOf(app).grantPermissions(new String(frame.data, StandardCharsets.UTF_8).split(","));
        break;
      default:
        quit = true;
    }
  }

  abstract void onMessage(Relay.Frame frame);

  private ServiceInfo serviceInfo(Intent intent) {
    try {
      ComponentName component = intent.getComponent();
      if (component == null) {
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        if (resolved == null) return null;
        component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
      }
      return app.getPackageManager().getServiceInfo(component, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /** Creates the service the first time (in the process the manifest names) and delivers the start. */
  void startService(Intent intent) {
    ServiceInfo info = serviceInfo(intent);
    if (info == null) {
      System.err.println("host: no service answers " + intent);
    } else if (!processName.equals(info.processName)) {
      if (relay != null) relay.sendIntent(Relay.START_SERVICE, intent);
    } else {
      service(info.name, intent).withIntent(intent).startCommand(0, ++startId);
    }
  }

  @SuppressWarnings("unchecked")
  ServiceController<? extends Service> service(String className, Intent intent) {
    ServiceController<? extends Service> controller = services.get(className);
    if (controller == null) {
      try {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
        controller = Robolectric.buildService(type, intent).create();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      services.put(className, controller);
    }
    return controller;
  }

  void end() {
    for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
  }

  static String read(File file) throws IOException {
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
  }
}
