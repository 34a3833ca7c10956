package unnamed;

import android.util.Log;

import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches one AppLogger per shortened tag, so two full names that shorten to the same tag share a
 * logger.
 */
public class AppLoggerFactory implements LoggerFactory {

  private final ConcurrentMap loggers = new ConcurrentHashMap();

  public AppLogger getLogger(String fullName) {

    String name = toAndroidTag(fullName);
    AppLogger log = (AppLogger) loggers.get(name);
    if (log != null) return log;

    log = new AppLogger(fullName, name);

    // putIfAbsent settles a race: a losing thread's new logger is discarded and the stored one is
    // returned.
    AppLogger previous = (AppLogger) loggers.putIfAbsent(name, log);
    // The notice is logged only by the thread whose logger was stored, and only when the name was
    // shortened.
    if (null == previous && !name.equals(fullName) && Log.isLoggable(AppLoggerFactory.class.getSimpleName(), Log.WARN)) {
      Log.i(AppLoggerFactory.class.getSimpleName(), "SLF4J LogManager name '" + fullName
          + "' exceeds maximum size of " + 23 + " characters; using '"
          + name + "' as the Android Log tag instead.");
    }
    return null == previous ? log : previous;
  }

  /**
   * Example: "com.example.logging.VeryLongClassName" becomes "c*.e*.l*.VeryLongClassName" (26
   * chars), then is cut to 22 chars plus "*". Single-letter tokens keep a trailing dot, even when
   * last. A null tag returns null.
   */
  private final String toAndroidTag(String tag) {

    // Is the tag really too long?
    int maxLength = 23;
    if (tag != null && tag.length() > maxLength) {

      // Loop through the period-delimited tokens
      StringTokenizer tokens = new StringTokenizer(tag, ".");
      if (tokens.hasMoreTokens()) {
        StringBuilder buffer = new StringBuilder();

        do {
          String word = tokens.nextToken();
          if (word.length() == 1) {
            // Short words are simply appended automatically
            buffer.append(word);
            buffer.append('.');
            continue;
          }

          if (tokens.hasMoreTokens()) {
            // Shorten an SLF4J name such as "painful.nuisance.Father" to "p*.n*.Father"
            buffer.append(word.charAt(0));
            buffer.append("*.");
          } else {
            // The last token is appended whole
            buffer.append(word);
          }
        } while (tokens.hasMoreTokens());

        tag = buffer.toString();
      }

      // If it's *still* too long then do a safe character cut-off
      if (tag.length() > maxLength) {
        tag = tag.substring(0, maxLength - 1) + "*";
      }
    }

    return tag;
  }
}
