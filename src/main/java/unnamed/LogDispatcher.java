/*
 * Filters log entries by an enabled flag, formats each as a JSON string and queues it for
 * FileLogWriter, creating or stopping that writer as needed. The constructor stores the host in a
 * static field that FileLogWriter also reads.
 */
package unnamed;

import android.util.Log;

import in.zalridor.mu.ds.Json;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class LogDispatcher {

  /**
   * Static so FileLogWriter can reach it. Each new dispatcher overwrites it.
   */
  static MuEnvironment host;

  private volatile boolean enabled, updating;
  private FileLogWriter fileLogger;

  /**
   * Unbounded, so offer never blocks the logging thread.
   */
  volatile BlockingQueue pending = new LinkedBlockingQueue();

  LogDispatcher(MuEnvironment host) {

    LogDispatcher.host = host;
  }

  void setEnabled(boolean enabled) {

    this.enabled = enabled;
    syncFileLogger();
  }

  void enqueue(int level, String tag, String message) {

    if (!enabled) {
      return;
    }

    // Restarts a missing or stopped writer lazily, for example once storage permission becomes
    // available.
    if (null == fileLogger || !fileLogger.running) {
      syncFileLogger();
    }

    Json jsonLog = new Json();
    jsonLog.put("level", levelName(level));
    jsonLog.put("ts", System.currentTimeMillis());
    jsonLog.put("pid", android.os.Process.myPid());
    jsonLog.put("tid", Thread.currentThread().getId());
    jsonLog.put("tag", tag);
    jsonLog.put("log", message);

    pending.offer(jsonLog.toString());
  }

  /**
   * The updating flag makes concurrent callers return at once instead of waiting, so only one
   * thread creates or stops the writer at a time.
   */
  private void syncFileLogger() {

    synchronized (this) {
      if (updating) {
        return;
      }
      updating = true;
    }

    try {

      if (enabled && (null == fileLogger || !fileLogger.running)) {

        if (PermissionGroup.STORAGE.hasPermission()) {

          fileLogger = new FileLogWriter(LogDispatcher.this);

        } else if (host.app.isAdrishya()) {

          // Resets the recorded missing permissions only when a set exists that lacks storage.
          Collection missingPerms = host.app.getMissingPerms();
          if (missingPerms != null && !missingPerms.contains(PermissionGroup.STORAGE)) {
            ((AppStateManager) host.app).resetMissingPerms();
          }
        }
      } else if (!enabled && null != fileLogger) {

        // Disabling stops the writer loop and discards lines still queued.
        fileLogger.running = false;
        pending.clear();
      }

      updating = false;

    } finally {

      updating = false;
    }
  }

  /**
   * Maps Android log levels to names. VERBOSE and any other value become "TRACE".
   */
  private String levelName(int level) {

    switch (level) {

      case Log.DEBUG:
        return "DEBUG";
      case Log.INFO:
        return "INFO";
      case Log.WARN:
        return "WARN";
      case Log.ERROR:
        return "ERROR";
      case Log.ASSERT:
        return "ASSERT";
      default:
        return "TRACE";
    }
  }
}
