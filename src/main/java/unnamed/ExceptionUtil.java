package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helper of the environment ({@code env.exception}).
 */
public final class ExceptionUtil extends HelperBase {

  private static ExceptionUtil instance;

  public static ExceptionUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new ExceptionUtil(env);
    return instance;
  }

  private ExceptionUtil(MuEnvironment env) {
    super(env);
  }

  /**
   * The throwable's stack trace, with its causes, as text; null gives "null".
   */
  public String toString(Throwable t) {
    if (t == null) return "null";
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * "ClassName: message" of the innermost cause.
   */
  public String getRootCauseMessage(Throwable t) {
    if (t == null) return "null";
    Throwable root = t;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    String message = root.getMessage();
    String name = root.getClass().getSimpleName();
    return message == null ? name : name + ": " + message;
  }
}
