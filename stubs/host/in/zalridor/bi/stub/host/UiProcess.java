// Host stand-in (stubs/host), part of the start: the app's UI process, the one named after the
// package, under Robolectric. It starts the background process (BackgroundProcess, in a JVM of its
// own), gives BridgeServer's service the Relay's binder, opens the launcher activity the manifest
// names and keeps the activity stack as Android would: starts, finishes, results, the task flags.
// After each thing the user does it prints the screen (its visible views: class, id name, text)
// and saves it as a PNG under target/screens. What the user does comes one line at a time, from
// the -Dbi.host.commands setting (lines split at ';') or else from standard input:
//   tap ID|TEXT   type ID TEXT   back   menu ID|TITLE   grant   wait SECONDS   show   quit
//   call [SLOT] NUMBER SECONDS (see PhoneRecords)   accessibility on|talkback (see AccessibilitySettings)
//   tts LANGUAGE (the text-to-speech engine's default, chosen in its settings: see TtsEngine)
//   notification ID|TEXT (tap the notification shown as "notification ID: TEXT")
//   sms [SLOT] FROM TEXT   push JSON   (see Delivery)   ussd TEXT (the network's reply to the USSD
//   code the app dialled, which the phone app shows in its dialog: see BackgroundProcess)
//   am start -n in.zalridor.bi/.ui.screen.Some.Activity [--es KEY TEXT] [--ei KEY INT] [--ez KEY BOOL]
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.zalridor.bi.app.BridgeServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = {SearchSystem.class, TtsEngine.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiProcess extends AppProcess {

  /** An activity in the task, and who is to hear its result. */
  static final class Entry {
    final ActivityController<? extends Activity> controller;
    final Entry caller;
    final int requestCode;

    Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
      this.controller = controller;
      this.caller = caller;
      this.requestCode = requestCode;
    }

    Activity activity() {
      return controller.get();
    }
  }

  final List<Entry> task = new ArrayList<>();
  private final List<Messenger> messengers = new ArrayList<>();
  private Process background;
  private String shown = "";
  private Toast toast;
  private int shots;
  private Bitmap frame;
  /** The screen that another app's activity, opened from it, stands in front of. */
  private Entry away;

  public UiProcess() {
    super(PACKAGE);
  }

  @Test
  public void run() throws Exception {
    begin();
    launchApp();
    settle();
    show();
    BufferedReader commands = System.getProperty("bi.host.commands") != null
        ? new BufferedReader(new StringReader(System.getProperty("bi.host.commands").replace(';', '\n')))
        : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while (!quit && (line = commands.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      try {
        command(line);
      } catch (RuntimeException e) {
        System.out.println("! " + e.getMessage());
      }
      settle();
      show();
    }
    shutDown();
  }

  /** The user taps the app's icon. */
  void launchApp() {
    launch(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), -1);
  }

  /** Starts the background process and joins it; the UI's binds of BridgeService reach it. */
  @Override
  void begin() throws IOException {
    super.begin();
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      socket.setSoTimeout(180_000);
      background = startBackground(socket.getLocalPort());
      relay = new Relay(socket.accept());
    }
    // A Message for the service leaves at once, as a one-way Binder call does, not when the looper comes to it.
    Messenger binder = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        relay.sendMessage(0, msg, idOf(msg.replyTo));
        return true;
      }
    });
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, BridgeServer.BridgeService.class), binder.getBinder());
  }

  private Process startBackground(int port) throws IOException {
    List<String> command = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        "-Drobolectric.usePreinstrumentedJars=false",
        "-Drobolectric.logging=stdout",
        "-Dbi.host.relay=" + port,
        "-Dbi.host.phone=" + phone.getAbsolutePath()));
    for (String setting : new String[] {"bi.server", "bi.server.publicKey", "bi.server.data", "bi.host.offline", "bi.host.appVersion",
        "bi.host.runningApp", "bi.host.model", "bi.host.sims", "bi.host.abroad", "user.timezone"})
      if (System.getProperty(setting) != null) command.add("-D" + setting + "=" + System.getProperty(setting));
    command.add("org.junit.runner.JUnitCore");
    command.add(BackgroundProcess.class.getName());
    return new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(new File(phone, "adrishya.log")).start();
  }

  /** The number under which a Messenger of this process crosses to the other one. */
  private int idOf(Messenger messenger) {
    if (messenger == null) return 0;
    int index = messengers.indexOf(messenger);
    if (index < 0) {
      messengers.add(messenger);
      index = messengers.size() - 1;
    }
    return index + 1;
  }

  /** The notifications the background process shows, by id: their texts. */
  private final Map<Integer, String> notifications = new TreeMap<>();

  @Override
  void handle(Relay.Frame frame) {
    if (frame.kind == Relay.NOTIFICATION) {
      if (frame.data == null) notifications.remove(frame.target);
      else notifications.put(frame.target, new String(frame.data, StandardCharsets.UTF_8));
    } else if (frame.kind == Relay.START_ACTIVITY) {
      launch(Relay.intent(frame), -1);
    } else {
      super.handle(frame);
    }
  }

  @Override
  void onMessage(Relay.Frame frame) {
    try {
      messengers.get(frame.target - 1).send(Relay.message(frame));
    } catch (RemoteException e) {
      throw new IllegalStateException(e);
    }
  }

  void shutDown() throws Exception {
    for (int i = task.size() - 1; i >= 0; i--) task.get(i).controller.pause().stop().destroy();
    task.clear();
    end();
    relay.send(Relay.QUIT, 0, 0, 0, 0, 0, null);
    if (!background.waitFor(20, TimeUnit.SECONDS)) background.destroy();
  }

  // ---- the activity task ----

  @Override
  void pump() {
    super.pump();
    List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    ShadowActivity.IntentForResult next;
    while (!task.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) started.add(next);
    Intent first;
    while ((first = shadowOf(app).getNextStartedActivity()) != null) {
      if (task.isEmpty()) started.add(new ShadowActivity.IntentForResult(first, -1, null));
    }
    Collections.reverse(started);
    for (ShadowActivity.IntentForResult start : started) launch(start.intent, start.requestCode);

    for (Entry entry : new ArrayList<>(task)) {
      if (entry.activity().isFinishing()) finish(entry);
    }
    // The screen draws its frame, which moves what scrolls as it draws (a pager turning a page).
    if (!task.isEmpty()) {
      View decor = top().getWindow().getDecorView();
      if (decor.isDirty() && decor.getWidth() > 0 && decor.getHeight() > 0) {
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
          frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
      }
    }
  }

  Activity top() {
    return task.isEmpty() ? null : task.get(task.size() - 1).activity();
  }

  private void launch(Intent intent, int requestCode) {
    ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
      System.out.println("(the app asks for " + String.join(", ",
          intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ": say grant)");
      return;
    }
    if (resolved == null || !PACKAGE.equals(resolved.activityInfo.packageName)) {
      System.out.println("(to another app: " + intent + ")");
      if (resolved != null && UpiApp.PACKAGE.equals(resolved.activityInfo.packageName) && requestCode >= 0 && !task.isEmpty()) {
        Intent answer = UpiApp.answer(intent);
        System.out.println("(the UPI app, asked to pay " + intent.getData() + ", answers: " + answer.getStringExtra("response") + ")");
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, answer);
      } else if (!task.isEmpty()) {
        // The other app is in front: this one's screen is paused and stopped until the user comes back.
        away = task.get(task.size() - 1);
        away.controller.pause().stop();
      }
      return;
    }
    ActivityInfo info = resolved.activityInfo;
    intent.setComponent(new ComponentName(info.packageName, info.name));
    int flags = intent.getFlags();
    Entry caller = task.isEmpty() ? null : task.get(task.size() - 1);
    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      while (!task.isEmpty()) close(task.get(task.size() - 1));
      caller = null;
    } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
      int at = task.size() - 1;
      if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
        while (at >= 0 && !task.get(at).activity().getClass().getName().equals(info.name)) at--;
      if (at >= 0 && task.get(at).activity().getClass().getName().equals(info.name)) {
        while (task.size() > at + 1) close(task.get(task.size() - 1));
        Entry found = task.get(at);
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (singleTop) {
          found.controller.pause().newIntent(intent).resume();
          return;
        }
        close(found);
        caller = task.isEmpty() ? null : task.get(task.size() - 1);
      }
    }
    if (caller != null) caller.controller.pause();
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
      // The new screen's window has the focus, as on a phone (a field shows its suggestions only then).
      task.add(new Entry(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true), requestCode >= 0 ? caller : null, requestCode));
      loadPages(top().getWindow().getDecorView());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    if (caller != null && task.contains(caller)) caller.controller.stop();
  }

  /**
   * A phone's WebView loads what it is given and tells its client so: the pages the screen's
   * WebViews were given while it was made finish now, and any later ones when they are given.
   */
  private static void loadPages(View view) {
    if (view instanceof WebView) {
      ShadowWebView web = shadowOf((WebView) view);
      web.performSuccessfulPageLoadClientCallbacks();
      String url = web.getLastLoadedUrl();
      if (url != null && web.getWebViewClient() != null) {
        web.getWebViewClient().onPageStarted((WebView) view, url, null);
        web.getWebViewClient().onPageFinished((WebView) view, url);
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) loadPages(((ViewGroup) view).getChildAt(i));
    }
  }

  /** The activity finished: the one below comes back, with the result if it asked for one. */
  private void finish(Entry entry) {
    boolean wasTop = task.get(task.size() - 1) == entry;
    if (wasTop) entry.controller.pause();
    task.remove(entry);
    if (entry.caller != null && task.contains(entry.caller)) {
      ShadowActivity finished = shadowOf(entry.activity());
      shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode, finished.getResultCode(), finished.getResultIntent());
    }
    if (wasTop && !task.isEmpty()) task.get(task.size() - 1).controller.restart().resume();
    entry.controller.stop().destroy();
  }

  private void close(Entry entry) {
    task.remove(entry);
    entry.controller.pause().stop().destroy();
  }

  // ---- what the user does ----

  /**
   * Runs the looper until the app has been still for a second, with nothing sent to the other
   * process waiting to be run there, or half a minute has gone.
   */
  void settle() throws InterruptedException {
    long start = System.nanoTime();
    int quiet = 0;
    while (quiet < 50 && System.nanoTime() - start < TimeUnit.SECONDS.toNanos(30)) {
      int before = task.size();
      Activity top = top();
      pump();
      boolean busy = task.size() != before || top() != top || relay.quietFor() < TimeUnit.MILLISECONDS.toNanos(500)
          || relay.inFlight();
      quiet = busy ? 0 : quiet + 1;
      Thread.sleep(20);
    }
  }

  void command(String line) throws Exception {
    String[] words = line.split("\\s+", 3);
    String what = words[0].toLowerCase(Locale.ROOT);
    String arg = line.substring(words[0].length()).trim();
    if (away != null && Arrays.asList("tap", "type", "back", "menu", "scroll", "pull").contains(what)) {
      // The user comes back from the other app (its back key, when that is the command) to use the screen.
      Entry back = away;
      away = null;
      if (!task.isEmpty() && task.get(task.size() - 1) == back) {
        back.controller.restart().resume();
        if (what.equals("back")) return;
      }
    }
    switch (what) {
      case "tap":
        tap(find(arg));
        break;
      case "type":
        View field = find(words[1]);
        if (!(field instanceof EditText)) throw new IllegalArgumentException(words[1] + " is no text field");
        ((EditText) field).setText(words.length > 2 ? words[2] : "");
        break;
      case "back":
        // The back key, down and up, to the dialog on top or else the screen.
        Dialog dialog = topDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
          KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
          if (dialog != null) dialog.dispatchKeyEvent(key);
          else if (top() != null) top().dispatchKeyEvent(key);
        }
        break;
      case "menu":
        MenuItem item = menuItem(arg);
        if (item == null) throw new IllegalArgumentException("no menu item " + arg);
        top().onOptionsItemSelected(item);
        break;
      case "grant":
        grant();
        break;
      case "scroll":
        // A swipe up: what lies below the fold of the topmost scrolling view comes into sight.
        View scroller = null;
        for (View root : windows())
          for (View view : visible(root))
            if (view.canScrollVertically(1) && (arg.isEmpty() || view == find(arg))) scroller = view;
        if (scroller == null) throw new IllegalArgumentException("nothing on screen scrolls further");
        if (scroller instanceof AbsListView) ((AbsListView) scroller).scrollListBy(scroller.getHeight() * 3 / 4);
        else scroller.scrollBy(0, scroller.getHeight() * 3 / 4);
        break;
      case "pull":
        // Pull to refresh: the gesture ends by telling the layout's listener.
        View layout = find(arg);
        if (!(layout instanceof SwipeRefreshLayout)) throw new IllegalArgumentException(arg + " is no pull-to-refresh layout");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        break;
      case "wait":
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(Long.parseLong(arg));
        while (System.nanoTime() < until) {
          pump();
          Thread.sleep(20);
        }
        break;
      case "am":
        launch(amStart(arg), -1);
        break;
      case "show":
        shown = "";
        break;
      case "call":
        PhoneRecords.call(app, arg);
        break;
      case "sms":
        Delivery.sms(app, arg);
        break;
      case "push":
        Delivery.push(app, arg);
        break;
      case "net":
        Phone.network(app, arg);
        break;
      case "notification":
        Integer tapped = null;
        for (Map.Entry<Integer, String> posted : notifications.entrySet())
          if (arg.equals(String.valueOf(posted.getKey())) || posted.getValue().contains(arg)) tapped = posted.getKey();
        if (tapped == null) throw new IllegalArgumentException("no notification " + arg);
        relay.send(Relay.TAP_NOTIFICATION, tapped, 0, 0, 0, 0, null);
        break;
      case "ussd":
        relay.send(Relay.USSD_REPLY, 0, 0, 0, 0, 0, arg.replace("\\n", "\n").getBytes(StandardCharsets.UTF_8));
        break;
      case "accessibility":
        if (arg.equals("talkback")) {
          AccessibilitySettings.turnOnTalkBack(app);
          break;
        }
        if (!arg.equals("on")) throw new IllegalArgumentException("say accessibility on or accessibility talkback");
        AccessibilitySettings.turnOn(app, phone);
        AccessibilitySettings.apply(app, phone);
        relay.send(Relay.ACCESSIBILITY_ON, 0, 0, 0, 0, 0, null);
        break;
      case "tts":
        // In the phone's text-to-speech settings, the engine's default language (one that it has).
        TtsEngine.chosen = Locale.forLanguageTag(arg);
        break;
      case "quit":
        quit = true;
        break;
      default:
        throw new IllegalArgumentException("say tap, type, back, menu, grant, scroll, pull, wait, am start, call, sms, push, net, ussd, notification, accessibility on|talkback, tts, show or quit");
    }
  }

  /** Grants what the screen on top asked for, and answers its request. */
  private void grant() throws IOException {
    ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
    if (request == null) throw new IllegalArgumentException("no permission was asked for");
    Set<String> granted = new LinkedHashSet<>(Arrays.asList(read(new File(phone, "granted")).split(",")));
    granted.addAll(Arrays.asList(request.requestedPermissions));
    granted.remove("");
    String names = String.join(",", granted);
    Files.write(new File(phone, "granted").toPath(), names.getBytes(StandardCharsets.UTF_8));
    shadowOf(app).grantPermissions(request.requestedPermissions);
    relay.send(Relay.GRANT, 0, 0, 0, 0, 0, names.getBytes(StandardCharsets.UTF_8));
    int[] results = new int[request.requestedPermissions.length];
    top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  /** The intent of `am start -n PACKAGE/CLASS [--es|--ei|--ez|--el KEY VALUE]...`. */
  static Intent amStart(String arg) {
    String[] words = arg.split("\\s+");
    Intent intent = new Intent(Intent.ACTION_MAIN);
    for (int i = 1; i < words.length; i++) {
      switch (words[i]) {
        case "-n":
          intent.setComponent(ComponentName.unflattenFromString(words[++i]));
          break;
        case "-a":
          intent.setAction(words[++i]);
          break;
        case "--es":
          intent.putExtra(words[++i], words[++i]);
          break;
        case "--ei":
          intent.putExtra(words[++i], Integer.parseInt(words[++i]));
          break;
        case "--el":
          intent.putExtra(words[++i], Long.parseLong(words[++i]));
          break;
        case "--ez":
          intent.putExtra(words[++i], Boolean.parseBoolean(words[++i]));
          break;
        default:
          throw new IllegalArgumentException("am start takes -n, -a, --es, --ei, --el, --ez: " + words[i]);
      }
    }
    return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  private static void tap(View view) {
    View target = view;
    while (target != null && !target.isClickable()) {
      if (target.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) target.getParent();
        int position = list.getPositionForView(target);
        list.performItemClick(target, position, list.getItemIdAtPosition(position));
        return;
      }
      target = target.getParent() instanceof View ? (View) target.getParent() : null;
    }
    (target != null ? target : view).performClick();
  }

  // ---- the screen ----

  /** The windows on screen, topmost last: the activity's, then its dialogs and pop-ups. */
  List<View> windows() {
    List<View> roots = new ArrayList<>();
    if (top() == null) return roots;
    roots.add(top().getWindow().getDecorView());
    try {
      Class<?> global = Class.forName("android.view.WindowManagerGlobal");
      Object instance = global.getMethod("getInstance").invoke(null);
      Field views = global.getDeclaredField("mViews");
      views.setAccessible(true);
      for (Object view : new ArrayList<>((List<?>) views.get(instance))) {
        View root = (View) view;
        if (root.isShown() && !roots.contains(root) && !isActivityWindow(root)) roots.add(root);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    return roots;
  }

  private boolean isActivityWindow(View root) {
    for (Entry entry : task)
      if (entry.activity().getWindow().peekDecorView() == root) return true;
    return false;
  }

  private static Dialog topDialog() {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--)
      if (dialogs.get(i).isShowing()) return dialogs.get(i);
    return null;
  }

  /** The view the user means: an id name, or else a text, in the topmost window that has it. */
  View find(String name) {
    List<View> roots = windows();
    int id = app.getResources().getIdentifier(name, "id", PACKAGE);
    for (int i = roots.size() - 1; i >= 0; i--) {
      List<View> views = visible(roots.get(i));
      for (View view : views)
        if (id != 0 && view.getId() == id) return view;
      for (View view : views)
        if (name.equalsIgnoreCase(text(view))) return view;
      for (View view : views)
        if (text(view).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) return view;
    }
    throw new IllegalArgumentException("nothing on screen is called " + name);
  }

  static List<View> visible(View root) {
    List<View> views = new ArrayList<>();
    collect(root, views);
    return views;
  }

  private static void collect(View view, List<View> views) {
    if (view.getVisibility() != View.VISIBLE) return;
    android.graphics.Rect rect = new android.graphics.Rect();
    if (view.getWidth() > 0 && !view.getGlobalVisibleRect(rect)) return;
    views.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
    }
  }

  private static String text(View view) {
    if (view instanceof WebView) return page((WebView) view);
    CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
    if ((text == null || text.length() == 0) && view instanceof TextView) text = ((TextView) view).getHint();
    if (text == null || text.length() == 0) text = view.getContentDescription();
    return text == null ? "" : text.toString().replace('\n', ' ').trim();
  }

  /**
   * What a WebView shows: the title of the page it loaded from the app's assets (a phone's
   * file:///android_asset/), or else the address it was given.
   */
  private static String page(WebView web) {
    String url = shadowOf(web).getLastLoadedUrl();
    if (url == null || !url.startsWith("file:///android_asset/")) return url == null ? "" : url;
    try (InputStream in = web.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
      Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      return (title.find() ? title.group(1) : "") + " (" + url + ")";
    } catch (IOException e) {
      return "page not found (" + url + ")";
    }
  }

  private String idName(View view) {
    if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return null;
    try {
      return app.getResources().getResourceEntryName(view.getId());
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** The options menu, as the app bar shows it. */
  private Menu menu() {
    for (View view : visible(top().getWindow().getDecorView()))
      if (view instanceof Toolbar) return ((Toolbar) view).getMenu();
    return null;
  }

  private MenuItem menuItem(String name) {
    Menu menu = menu();
    if (menu == null) return null;
    int id = app.getResources().getIdentifier(name, "id", PACKAGE);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (!item.isVisible()) continue;
      if ((id != 0 && item.getItemId() == id) || (item.getTitle() != null && name.equalsIgnoreCase(item.getTitle().toString())))
        return item;
    }
    return null;
  }

  /** Prints the screen if it changed, and saves it as a picture. */
  void show() throws IOException {
    StringBuilder out = new StringBuilder();
    Activity top = top();
    out.append("== ").append(top == null ? "(home screen)" : top.getClass().getSimpleName()).append(" ==\n");
    for (View root : windows()) {
      if (root != windows().get(0)) out.append("  -- window --\n");
      for (View view : visible(root)) {
        String id = idName(view);
        String text = text(view);
        boolean tappable = view.isClickable() && view.hasOnClickListeners();
        if (id == null && text.isEmpty() && !tappable) continue;
        if (view instanceof ViewGroup && text.isEmpty() && !tappable) continue;
        out.append("  ").append(view.getClass().getSimpleName());
        if (id != null) out.append(" #").append(id);
        if (!text.isEmpty()) out.append(" \"").append(text.length() > 90 ? text.substring(0, 90) + "..." : text).append('"');
        if (view instanceof EditText) out.append(" [field]");
        else if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        else if (tappable) out.append(" [tap]");
        out.append('\n');
      }
    }
    Menu menu = top == null ? null : menu();
    if (menu != null) {
      StringBuilder items = new StringBuilder();
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        if (!item.isVisible()) continue;
        String name = item.getItemId() != 0 ? app.getResources().getResourceEntryName(item.getItemId()) : "";
        items.append(items.length() > 0 ? ", " : "").append(name).append(" \"").append(item.getTitle()).append('"');
      }
      if (items.length() > 0) out.append("  menu: ").append(items).append('\n');
    }
    for (Map.Entry<Integer, String> posted : top == null ? Collections.<Integer, String>emptyMap().entrySet() : notifications.entrySet())
      out.append("  notification ").append(posted.getKey()).append(": ").append(posted.getValue()).append('\n');
    Toast latest = ShadowToast.getLatestToast();
    if (latest != null && latest != toast) {
      toast = latest;
      CharSequence said = ShadowToast.getTextOfLatestToast();
      out.append("  toast: \"").append(said == null && latest.getView() != null ? texts(latest.getView()) : said).append("\"\n");
    }
    if (out.toString().equals(shown)) return;
    shown = out.toString();
    System.out.print(shown);
    if (top != null) System.out.println("  (picture: " + picture(top.getClass().getSimpleName()) + ")");
    System.out.flush();
  }

  /** The texts of a toast's own view. */
  private static String texts(View view) {
    if (view instanceof TextView) return ((TextView) view).getText().toString();
    StringBuilder texts = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String text = texts(((ViewGroup) view).getChildAt(i));
      if (!text.isEmpty()) texts.append(texts.length() > 0 ? " " : "").append(text);
    }
    return texts.toString();
  }

  private String picture(String name) throws IOException {
    View decor = top().getWindow().getDecorView();
    int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    decor.draw(canvas);
    for (View root : windows()) {
      if (root == decor) continue;
      canvas.save();
      canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
      root.draw(canvas);
      canvas.restore();
    }
    File dir = new File("target/screens");
    dir.mkdirs();
    File file = new File(dir, String.format(Locale.ROOT, "%03d-%s.png", ++shots, name));
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }
}
