/*
 * Carries one log event's message text, format arguments and optional throwable. When a throwable
 * is supplied, the constructor treats it as the last entry of the argument array and keeps only
 * the entries before it.
 */
package unnamed;

public final class LogMessage {

    public static LogMessage NULL = new LogMessage(null);

    private String message;
    private Object[] argArray;
    private Throwable throwable;

    public LogMessage(String message) {
        this(message, null, null);
    }

    public LogMessage(String message, Object[] argArray, Throwable t) {
        this.message = message;
        this.throwable = t;
        if (throwable == null) {
            this.argArray = argArray;
        } else {
            // Throws IllegalStateException when t is set but the array is null or empty.
            this.argArray = dropLastArg(argArray);
        }
    }

    static Object[] dropLastArg(final Object[] argArray) {
        if (argArray == null || argArray.length == 0) {
            throw new IllegalStateException("non-sensical empty or null argument array");
        }

        // Example: [a, b, t] gives [a, b].
        final int trimmedLen = argArray.length - 1;
        Object[] trimmedArray = new Object[trimmedLen];

        System.arraycopy(argArray, 0, trimmedArray, 0, trimmedLen);

        return trimmedArray;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getArgArray() {
        return argArray;
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
