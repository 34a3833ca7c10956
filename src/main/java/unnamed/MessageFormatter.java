package unnamed;

import java.util.Arrays;

/**
 * Fills each "{}" anchor of a log pattern with the next argument, in order. A backslash before
 * the anchor ("\\{}") keeps it as literal text; anchors left over when the arguments run out stay
 * as they are, and extra arguments are ignored.
 */
public final class MessageFormatter {

    private MessageFormatter() {}

    public static FormattingTuple format(String pattern, Object arg1, Object arg2) {
        return arrayFormat(pattern, new Object[] { arg1, arg2 });
    }

    public static FormattingTuple arrayFormat(String pattern, Object[] args) {

        if (pattern == null) return new FormattingTuple(null);
        if (args == null || args.length == 0) return new FormattingTuple(pattern);

        StringBuilder sb = new StringBuilder(pattern.length() + 50);
        int from = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int anchor = pattern.indexOf("{}", from);
            if (anchor < 0) break;
            if (anchor > 0 && pattern.charAt(anchor - 1) == '\\') {
                // An escaped anchor is written without its backslash and takes no argument
                sb.append(pattern, from, anchor - 1).append("{}");
            } else {
                sb.append(pattern, from, anchor).append(argToString(args[argIndex++]));
            }
            from = anchor + 2;
        }
        sb.append(pattern, from, pattern.length());
        return new FormattingTuple(sb.toString());
    }

    private static String argToString(Object arg) {

        if (arg == null) return "null";
        try {
            if (arg instanceof Object[]) return Arrays.deepToString((Object[]) arg);
            if (arg instanceof int[]) return Arrays.toString((int[]) arg);
            if (arg instanceof long[]) return Arrays.toString((long[]) arg);
            if (arg instanceof double[]) return Arrays.toString((double[]) arg);
            if (arg instanceof byte[]) return Arrays.toString((byte[]) arg);
            if (arg instanceof boolean[]) return Arrays.toString((boolean[]) arg);
            return arg.toString();
        } catch (RuntimeException e) {
            // A failing toString must not lose the log line
            return "[FAILED toString() of " + arg.getClass().getName() + "]";
        }
    }
}
