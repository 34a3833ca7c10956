/*
 * Sends trace, debug, info, warn and error calls to Android logcat and to a shared file sink, and
 * passes code and data bug reports to host.beam as offline requests. One static loggingEnabled
 * flag gates logcat output for every instance, and applyConfig pushes it to the static
 * LogDispatcher that writes the file copy. An instance needs preInit before it logs anything, then
 * postInit to follow the "sendClientLog" config. codeBug and dataBug skip anything CodeBugReporter
 * has already recorded, and add device brand, model and SDK level to the rest.
 */
package unnamed;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import in.zalridor.bi.app.GApp;
import in.zalridor.mu.ds.Json;

public final class AppLogger extends MarkerLogger {

  private static final long serialVersionUID = -1227274521521287937L;

  /**
   * Static, so one config change turns logging on or off for every logger instance at once.
   */
  public static boolean loggingEnabled;

  /**
   * Created by the first preInit call and shared by all instances; emitting before any preInit has
   * run finds it null.
   */
  private static LogDispatcher fileSink;

  /**
   * Set in preInit; postInit, codeBug, dataBug and the Throwable overloads read it, so they depend
   * on preInit having run first.
   */
  private MuEnvironment host;
  /**
   * True while a report is built and sent; a nested codeBug or dataBug on this instance in that
   * window logs an error and returns without sending.
   */
  private boolean reporting = false;

  AppLogger(String fullName, String name) {

    super();
    // The tag gets a "!!! " prefix when the app context reports isAdrishya, otherwise ">>> ".
    this.name = (GApp.getContext().isAdrishya() ? "!!! " : ">>> ") + name;
  }

  /**
   * Only the first call across all instances builds the sink; later calls just store host.
   */
  public void preInit(MuEnvironment host) {

    this.host = host;
    if (null == fileSink) {

      fileSink = new LogDispatcher(host);
      // With settings false, a null httpLogging leaves loggingEnabled unchanged, and neither the
      // system setting nor the sink is touched yet.
      applyConfig(false, null);
    }
  }

  public void postInit() {

    // From here on, "__config__" events reach onEvent and can change the flag at runtime.
    host.eventBus.subscribe(this, "__config__");
    Boolean httpLogging = (Boolean) host.app.getUserConfig("sendClientLog", null);
    applyConfig(true, httpLogging);
  }

  private void onEvent(String type, Json data) {

    // A config payload without "sendClientLog" yields null, which keeps the current flag before
    // the settings fallback runs.
    Boolean httpLogging = data.optBoolean("sendClientLog", null);
    applyConfig(true, httpLogging);
  }

  /**
   * Worked cases with settings true: httpLogging TRUE enables logging and skips the settings read;
   * FALSE or null with the flag off reads "bbTwoDebugLogging", so a setting value of "true" turns
   * logging on even after the config said false.
   */
  private void applyConfig(boolean settings, Boolean httpLogging) {

    loggingEnabled = (null != httpLogging ? httpLogging : loggingEnabled);
    if (loggingEnabled == false && settings) {

      ContentResolver resolver = host.app.getContext().getContentResolver();
      String flag = Settings.System.getString(resolver, "bbTwoDebugLogging");
      // Boolean.valueOf yields true only for "true", ignoring case, so any other non-empty value
      // disables logging.
      loggingEnabled = (host.string.isNotEmpty(flag) && Boolean.valueOf(flag));
      host.log.info("read from settings loggingEnabled:{}", loggingEnabled);
    }
    if (settings) {
      // The file sink follows the flag only on the settings path; the preInit call never enables
      // it.
      fileSink.setEnabled(loggingEnabled);
    }
  }

  // Trace method handling

  @Override
  public boolean isTraceEnabled() {

    // Every level shares one flag, so each is*Enabled method gives the same answer and there is no
    // per-level threshold.
    return loggingEnabled;
  }

  @Override
  public void trace(String msg) {

    emitTrace(msg);
  }

  @Override
  public void trace(String format, Object arg) {

    emitTrace(formatMessage(format, arg, null));
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {

    emitTrace(formatMessage(format, arg1, arg2));
  }

  @Override
  public void trace(String format, Object... argArray) {

    emitTrace(formatMessage(format, argArray));
  }

  @Override
  public void trace(String msg, Throwable t) {

    // Only the root-cause message from host.exception is appended, on its own line, not a full
    // stack trace.
    msg += "\n" + describeThrowable(t);
    emitTrace(msg);
  }

  private void emitTrace(String msg) {

    // Logcat gets a shorter cut than the file log
    String shortMsg = msg.length() > 1000 ? msg.substring(0, 1000) + "....." : msg;
    if (loggingEnabled) {

      Log.v(this.name, shortMsg);
    }
    // Enqueued whatever the flag says; LogDispatcher.enqueue itself drops entries while the sink
    // is disabled.
    fileSink.enqueue(Log.VERBOSE, this.name, truncateMessage(msg));
  }

  // Debug method handling

  @Override
  public boolean isDebugEnabled() {

    return loggingEnabled;
  }

  @Override
  public void debug(String msg) {

    emitDebug(msg);
  }

  @Override
  public void debug(String format, Object arg) {

    emitDebug(formatMessage(format, arg, null));
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {

    emitDebug(formatMessage(format, arg1, arg2));
  }

  @Override
  public void debug(String format, Object... argArray) {

    emitDebug(formatMessage(format, argArray));
  }

  @Override
  public void debug(String msg, Throwable t) {

    msg += "\n" + describeThrowable(t);
    emitDebug(msg);
  }

  private void emitDebug(String message) {

    if (loggingEnabled) {
      // Logcat and the file both get the 10000-character cut.
      Log.d(name, truncateMessage(message));
    }
    fileSink.enqueue(Log.DEBUG, this.name, truncateMessage(message));
  }

  // Info method handling

  @Override
  public boolean isInfoEnabled() {

    return loggingEnabled;
  }

  @Override
  public void info(String msg) {

    emitInfo(msg);
  }

  @Override
  public void info(String format, Object arg) {

    emitInfo(formatMessage(format, arg, null));
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {

    emitInfo(formatMessage(format, arg1, arg2));
  }

  @Override
  public void info(String format, Object... argArray) {

    emitInfo(formatMessage(format, argArray));
  }

  @Override
  public void info(String msg, Throwable t) {

    msg += "\n" + describeThrowable(t);
    emitInfo(msg);
  }

  private void emitInfo(String message) {

    if (loggingEnabled) {
      Log.i(name, truncateMessage(message));
    }
    fileSink.enqueue(Log.INFO, this.name, truncateMessage(message));
  }

  // Warn method handling

  @Override
  public boolean isWarnEnabled() {

    return loggingEnabled;
  }

  @Override
  public void warn(String msg) {

    emitWarn(msg);
  }

  @Override
  public void warn(String format, Object arg) {

    emitWarn(formatMessage(format, arg, null));
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {

    emitWarn(formatMessage(format, arg1, arg2));
  }

  @Override
  public void warn(String format, Object... argArray) {

    emitWarn(formatMessage(format, argArray));
  }

  @Override
  public void warn(String msg, Throwable t) {

    msg += "\n" + describeThrowable(t);
    emitWarn(msg);
  }

  private void emitWarn(String message) {

    if (loggingEnabled) {
      // Logcat gets the message at full length here, while the file copy is cut at 10000
      // characters.
      Log.w(name, message);
    }
    fileSink.enqueue(Log.WARN, this.name, truncateMessage(message));
  }

  // Error method handling

  @Override
  public boolean isErrorEnabled() {

    return loggingEnabled;
  }

  @Override
  public void error(String msg) {

    emitError(msg);
  }

  @Override
  public void error(String format, Object arg) {

    emitError(formatMessage(format, arg, null));
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {

    emitError(formatMessage(format, arg1, arg2));
  }

  @Override
  public void error(String format, Object... argArray) {

    emitError(formatMessage(format, argArray));
  }

  @Override
  public void error(String msg, Throwable t) {

    msg += "\n" + describeThrowable(t);
    emitError(msg);
  }

  private void emitError(String message) {

    if (loggingEnabled) {
      Log.e(name, message);
    }
    fileSink.enqueue(Log.ERROR, this.name, truncateMessage(message));
  }

  private String formatMessage(String format, Object arg1, Object arg2) {

    // The one-argument overloads pass null as the second argument.
    return MessageFormatter.format(format, arg1, arg2).getMessage();
  }

  private String formatMessage(String format, Object[] argsArray) {

    return MessageFormatter.arrayFormat(format, argsArray).getMessage();
  }

  private String truncateMessage(String message) {

    // For example, a 12000-character message becomes its first 10000 characters plus ".....",
    // 10005 in all.
    return message.length() > 10000 ?
        message.substring(0, 10000) + "....." : message;
  }

  public void codeBug(Throwable t) {
    codeBug(t, null, null);
  }

  public void codeBug(Throwable t, String format, Object[] args) {
    
    // A null throwable sends nothing and only writes an error line.
    if (reporting || t == null) {
      error("Null codeBug or AlreadyLogging logged, exiting.");
      return;
    }

    try {
      reporting = true;

      String dataStr = null;
      if (format != null) {
        // Without a format, dataStr stays null in both the dedupe log line and the request body.
        dataStr = MessageFormatter.arrayFormat(format, args).getMessage();
      }

      boolean isAdrishya = host.app.isAdrishya();
      ErrorReport report = CodeBugReporter.processCodeBug(isAdrishya, t, dataStr);
      // Null means this module, class and line was already recorded in preferences, so nothing is
      // sent again; the finally block still clears the flag.
      if (report == null) {
        return;
      }

      Json body = new Json();
      body.put("moduleName", report.moduleName);
      body.put("className", report.className);
      body.put("lineNumber", report.lineNo);
      body.put("errorStr", report.errStr);
      body.put("dataStr", dataStr);
      body.put("brand", Build.BRAND);
      body.put("model", Build.MODEL);
      body.put("os", Build.VERSION.SDK_INT);
      host.beam.sendOfflineRequest("APP_EXCEPTION", body);

    } finally {

      // Cleared in finally so that a throw from CodeBugReporter or host.beam does not block every
      // later report.
      reporting = false;
    }
  }

  public void dataBug(String errorId, String dataStr, String details) {

    if (reporting) {

      error("AlreadyLogging logged, exiting.");
      return;
    }

    try {
      reporting = true;

      // False means this errorId and dataStr pair was already recorded, so no request is sent.
      if (!CodeBugReporter.recordDataBug(errorId, dataStr, details)) {
        return;
      }

      Json body = new Json();
      body.put("errorId", errorId);
      body.put("dataStr", dataStr);
      body.put("supportingData", details);
      body.put("brand", Build.BRAND);
      body.put("model", Build.MODEL);
      body.put("os", Build.VERSION.SDK_INT);
      host.beam.sendOfflineRequest("DATA_EXCEPTION", body);

    } finally {

      reporting = false;
    }
  }

  private String describeThrowable(Throwable t) {
    // Falls back to a fixed marker text when host has no exception helper; host itself must
    // already be set.
    return host.exception != null ? host.exception.getRootCauseMessage(t) : "Exception#toString#fail";
  }
}
