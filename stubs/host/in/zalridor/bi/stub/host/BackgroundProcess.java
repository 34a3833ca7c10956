// Host stand-in (stubs/host), part of the start: the app's background process (":adrishya", where
// GApp.isAdrishya() is true), run by the start in a JVM of its own under Robolectric. It binds
// BridgeServer's service when the UI's first message for it arrives, hands each Message to the
// service's Messenger with a stand-in for the UI's replyTo, and runs the services and broadcasts
// meant for this process until the phone shuts it down. When the app's accessibility service is
// on (AccessibilitySettings), the system binds it here and connects it, as Android does. The phone
// app's USSD dialogs reach that service (USSDReader) here, as the window events Android sends it:
// each reply the network sends (the start's `ussd TEXT`) opens a dialog window with that text.
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.zalridor.bi.app.BridgeServer;
import in.zalridor.bi.core.receiver.USSDReader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = ShadowDexClassLoader.class)
public class BackgroundProcess extends AppProcess {

  private Messenger service;
  private int ussdWindows;
  private boolean connected;
  private final Map<Integer, Notification> notifications = new HashMap<>();
  private final Map<Integer, Messenger> uiMessengers = new HashMap<>();

  public BackgroundProcess() {
    super(ADRISHYA);
  }

  @Test
  public void run() throws Exception {
    begin();
    relay = new Relay(new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("bi.host.relay")));
    if (AccessibilitySettings.apply(app, phone)) connectAccessibilityService();
    while (!quit) {
      pump();
      Thread.sleep(10);
    }
    end();
  }

  @Override
  void handle(Relay.Frame frame) {
    if (frame.kind == Relay.USSD_REPLY) ussdDialog(new String(frame.data, StandardCharsets.UTF_8));
    else if (frame.kind == Relay.TAP_NOTIFICATION) tapNotification(frame.target);
    else if (frame.kind == Relay.ACCESSIBILITY_ON) {
      try {
        AccessibilitySettings.apply(app, phone);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      connectAccessibilityService();
    } else super.handle(frame);
  }

  /**
   * What this process shows the user goes to the UI process: the activities it starts and the
   * notifications it posts, changes or removes.
   */
  @Override
  void pump() {
    super.pump();
    if (relay == null) return;
    List<Intent> started = new ArrayList<>();
    Intent next;
    while ((next = shadowOf(app).getNextStartedActivity()) != null) started.add(0, next);
    for (Intent intent : started) relay.sendIntent(Relay.START_ACTIVITY, intent);
    Map<Integer, Notification> posted = new HashMap<>();
    for (StatusBarNotification shown : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
      posted.put(shown.getId(), shown.getNotification());
    for (Map.Entry<Integer, Notification> entry : posted.entrySet())
      if (notifications.get(entry.getKey()) != entry.getValue())
        relay.send(Relay.NOTIFICATION, entry.getKey(), 0, 0, 0, 0, texts(entry.getValue()).getBytes(StandardCharsets.UTF_8));
    for (Integer id : notifications.keySet()) if (!posted.containsKey(id)) relay.send(Relay.NOTIFICATION, id, 0, 0, 0, 0, null);
    notifications.clear();
    notifications.putAll(posted);
  }

  /** A notification's title and text, or the texts of its own view. */
  private String texts(Notification notification) {
    List<String> texts = new ArrayList<>();
    for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
      CharSequence text = notification.extras.getCharSequence(key);
      if (text != null) texts.add(text.toString());
    }
    if (texts.isEmpty() && notification.contentView != null)
      collectTexts(notification.contentView.apply(app, new FrameLayout(app)), texts);
    return String.join(" | ", texts);
  }

  private static void collectTexts(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
  }

  /** The user taps the notification: its content intent is sent, or else its view takes the click. */
  private void tapNotification(int id) {
    Notification notification = notifications.get(id);
    if (notification == null) return;
    try {
      if (notification.contentIntent != null) notification.contentIntent.send();
      else if (notification.contentView != null) clickFirst(notification.contentView.apply(app, new FrameLayout(app)));
      if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    } catch (PendingIntent.CanceledException e) {
      System.out.println("host: the notification's intent was cancelled");
    }
  }

  private static boolean clickFirst(View view) {
    if (view.hasOnClickListeners()) return view.performClick();
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickFirst(((ViewGroup) view).getChildAt(i))) return true;
    return false;
  }

  /** The phone app shows a USSD reply in a dialog of its own; the accessibility service hears it open. */
  private void ussdDialog(String text) {
    Intent intent = new Intent(app, USSDReader.class);
    ServiceController<? extends Service> reader = service(USSDReader.class.getName(), intent);
    if (!connected) connectAccessibilityService();
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName("com.android.phone");
    event.setClassName("android.app.AlertDialog");
    event.setWindowId(++ussdWindows);
    event.getText().add(text);
    ((AccessibilityService) reader.get()).onAccessibilityEvent(event);
  }

  /** The system binds the enabled accessibility service and connects it (onServiceConnected). */
  private void connectAccessibilityService() {
    String name = AccessibilitySettings.service(app).name;
    Service reader = service(name, new Intent().setClassName(app, name)).bind().get();
    try {
      Method onServiceConnected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
      onServiceConnected.setAccessible(true);
      onServiceConnected.invoke(reader);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    connected = true;
  }

  @Override
  void onMessage(Relay.Frame frame) {
    if (service == null) {
      Intent bind = new Intent(app, BridgeServer.BridgeService.class);
      service = new Messenger(service(BridgeServer.BridgeService.class.getName(), bind).get().onBind(bind));
    }
    Message msg = Relay.message(frame);
    if (frame.replyTo != 0) msg.replyTo = uiMessenger(frame.replyTo);
    try {
      service.send(msg);
    } catch (RemoteException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Stands in for a Messenger of the UI process: what it is sent crosses back to that one. */
  private Messenger uiMessenger(int id) {
    Messenger messenger = uiMessengers.get(id);
    if (messenger == null) {
      messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          relay.sendMessage(id, msg, 0);
        }
      });
      uiMessengers.put(id, messenger);
    }
    return messenger;
  }
}
