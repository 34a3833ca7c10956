package in.zalridor.bi.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * The Application of both processes. The UI runs in the app's default process, named after the
 * package; the background half ("Adrishya") runs in a process of its own, under another name.
 */
public class GApp extends Application {

  private static GApp instance;

  private Boolean adrishya;

  public static GApp getContext() {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Set this early, because content providers are created before onCreate
    instance = this;
  }

  /**
   * True in the background process, false in the UI one.
   */
  public boolean isAdrishya() {
    if (adrishya == null) {
      String processName = currentProcessName();
      adrishya = processName != null && !processName.equals(getPackageName());
    }
    return adrishya;
  }

  private String currentProcessName() {
    if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();

    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
    if (processes == null) return null;
    int pid = Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processes) {
      if (info.pid == pid) return info.processName;
    }
    return null;
  }
}
