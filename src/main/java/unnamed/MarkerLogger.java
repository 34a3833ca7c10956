/*
 * Answers every marker-taking call of Logger through its marker-free counterpart at the same
 * level. Each overload here drops the marker and forwards the remaining arguments unchanged, so
 * output and level checks depend only on the plain methods. A marker passed in, null or not,
 * therefore never changes whether or what gets logged.
 */
package unnamed;

/**
 * Implements all the Marker related methods of {@link Logger} on top of {@link LoggerBase} by ignoring the marker and delegating to
 * the plain logging methods.
 */
public abstract class MarkerLogger extends LoggerBase implements Logger {

    private static final long serialVersionUID = 9044267456635152283L;

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // Gives the plain level check's answer for every marker, null included.
        return isTraceEnabled();
    }

    @Override
    public void trace(Marker marker, String msg) {
        trace(msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        trace(format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        trace(format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object... arguments) {
        // Object[] is more specific than Object, so this binds to the varargs overload and passes
        // the array as is, not wrapped as one argument.
        trace(format, arguments);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        // The Throwable static type selects the throwable overload, so t is treated as the
        // exception rather than as a format argument.
        trace(msg, t);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isDebugEnabled();
    }

    @Override
    public void debug(Marker marker, String msg) {
        debug(msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        debug(format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        debug(format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        debug(format, arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        debug(msg, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isInfoEnabled();
    }

    @Override
    public void info(Marker marker, String msg) {
        info(msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        info(format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        info(format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        // Same overload rule as the trace form: the array is forwarded as the varargs array.
        info(format, arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        info(msg, t);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isWarnEnabled();
    }

    @Override
    public void warn(Marker marker, String msg) {
        warn(msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        warn(format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        warn(format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        warn(format, arguments);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        // As in the trace form, t reaches the plain method as the warning's exception.
        warn(msg, t);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return isErrorEnabled();
    }

    @Override
    public void error(Marker marker, String msg) {
        error(msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        // arg's static type is Object, so it is forwarded as a format argument even when it holds
        // a Throwable.
        error(format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        error(format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        error(format, arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        error(msg, t);
    }

    @Override
    public String toString() {
        // Uses the runtime class, so a subclass a.B whose getName returns x prints a.B(x).
        return getClass().getName() + "(" + getName() + ")";
    }

}
