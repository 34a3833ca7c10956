// Host stand-in (stubs/host), part of the start: the phone's accessibility settings, which Android's
// Settings app keeps. The user turns the app's accessibility service on there (the start's
// `accessibility on`); Android then writes Settings.Secure enabled_accessibility_services (the
// service's component, as the manifest names it) and accessibility_enabled=1, tells each process's
// AccessibilityManager, and binds and connects the service in its process (BackgroundProcess). The
// phone keeps the setting between runs (target/phone/accessibility). TalkBack is turned on there
// too (`accessibility talkback`), for the run only.
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class AccessibilitySettings {

  private AccessibilitySettings() {}

  /** The app's accessibility service: the one the manifest lets the system bind as such. */
  static ServiceInfo service(Application app) {
    Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
    return app.getPackageManager().resolveService(intent, 0).serviceInfo;
  }

  /** The user turns the app's service on. */
  static void turnOn(Application app, File phone) throws IOException {
    ServiceInfo service = service(app);
    String component = new ComponentName(service.packageName, service.name).flattenToString();
    Files.write(new File(phone, "accessibility").toPath(), component.getBytes(StandardCharsets.UTF_8));
  }

  /** The user turns TalkBack on, for this run: the setting names its service beside any other. */
  static void turnOnTalkBack(Application app) {
    ContentResolver resolver = app.getContentResolver();
    String enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    String talkBack = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
    Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        enabled == null || enabled.isEmpty() ? talkBack : enabled + ":" + talkBack);
    Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
  }

  /** Gives this process the phone's setting; whether the app's service is on. */
  static boolean apply(Application app, File phone) throws IOException {
    String enabled = AppProcess.read(new File(phone, "accessibility"));
    if (enabled.isEmpty()) return false;
    ContentResolver resolver = app.getContentResolver();
    Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled);
    Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    return true;
  }
}
