/*
 * Result holder that carries either a value or an exception plus a message. The factories set one
 * side, and the constructor turns a null message into "". `getVal(Class)` converts the value
 * through the toolkit's class and string helpers. That call has side effects: a failed conversion
 * records a ResponseBugException and appends a cast note to the message, so `hasException` can
 * become true after a read.
 */
package unnamed;

public final class Response {

  private static final MuEnvironment toolkit = MuEnvironment.get("Response");
  private Throwable exception;
  private String exceptionMessage;
  private Object value;

  public static Response createSuccess(Object val) {
    return new Response(val, null, null);
  }

  public static Response createError(Throwable exception) {
    return new Response(null, exception, null);
  }

  public static Response createError(String exceptionMessage) {
    // A bare RuntimeException is attached so that a message-only error still reports
    // `hasException` as true.
    return new Response(null, new RuntimeException(), exceptionMessage);
  }

  public static Response createError(Throwable exception, String exceptionMessage) {
    return new Response(null, exception, exceptionMessage);
  }

  protected Response(Object val, Throwable exception, String exceptionMessage) {
    this.exception = exception;
    this.exceptionMessage = exceptionMessage == null ? "" : exceptionMessage;
    this.value = val;
  }

  public Object getVal(Class expectedClass) {

    if (value == null) return null;

    // Numeric targets include primitives, because autoboxing lets int.class count as assignable to
    // Number. For example, "42.7" read as Integer.class is parsed to 42.7 and then cast to 42.
    if (value.getClass().equals(String.class) && toolkit.clazz.isAssignable(expectedClass, Number.class)) {
      double checkValue = toolkit.string.toDouble((String) this.value, -Double.MAX_VALUE);
      // The fallback -Double.MAX_VALUE is passed to the parser, and getting it back is treated as
      // unparsed text.
      if (checkValue != -Double.MAX_VALUE) {
        return toolkit.clazz.cast(checkValue, expectedClass);
      }
      // String value that could not be parsed as a number
      return null;
    }

    // For example, an Integer value requested as long.class passes the int-to-long widening rule
    // and is returned as a Long.
    if (toolkit.clazz.isAssignable(value.getClass(), expectedClass)) {
      return toolkit.clazz.cast(value, expectedClass);
    }

    // The note is added only once, however many failed reads happen.
    if (!exceptionMessage.contains("Unable to cast")) {
      exceptionMessage += "| Unable to cast";
    }

    this.exception = new ResponseBugException();
    return null;
  }

  public Object getVal() {

    try {
      return value;

    } catch (Exception e) {
      this.exception = e;
      if (!exceptionMessage.contains("Unable to cast")) exceptionMessage += "| Unable to cast";
      return null;
    }
  }

  public Throwable getException() {
    return this.exception;
  }

  public boolean hasException() {
    return exception != null;
  }

  public String getExceptionMessage() {
    return exceptionMessage;
  }

  @Override
  public String toString() {
    return "Response{" +
            "val: " + value +
            ", codeBug: " + exception +
            ", exceptionMessage: '" + exceptionMessage + '\'' +
            '}';
  }
}
