/*
 * Turns a throwable into an ErrorReport that names the module, class and line where it arose, and
 * records each distinct location once in shared preferences so that repeats are suppressed.
 * processCodeBug builds the report through buildCodeBugReport, which follows the cause chain by
 * reflection to the innermost cause, prefers frames containing "in.zalridor.bi", and parses a
 * frame with a regex into module, class and line number. Each dedup key maps to a first-seen
 * timestamp in "UiPrefz" or "AdrishyaPrefz". recordDataBug applies the same first-time-only rule
 * to an error id and data string. clearPrefs wipes both files, so every location is reported again
 * afterwards.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.zalridor.bi.app.GApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CodeBugReporter {

    /**
     * Group 1 is the text after the package prefix up to the opening parenthesis (class plus
     * method), and group 2 is the digits after the last colon before the closing parenthesis.
     */
    private static final Pattern INT_PATTERN = Pattern.compile(".*in.mubble.bi.(.*)\\(.*:(\\d+)\\)");
    /**
     * Matches any frame: for "\tat a.b.Foo.bar(Foo.java:42)", group 1 is "a.b.Foo.bar" and group 2
     * is "42".
     */
    private static final Pattern EXT_PATTERN = Pattern.compile(".*at (.*)\\(.*:(\\d+)\\)");
    /**
     * Tried in this order on each throwable, and the first that yields a non-null Throwable gives
     * the next link. getCause is public on every Throwable, so the later names only matter when
     * getCause returns null.
     */
    private static final String[] EXCEPTION_METHODS = new String[]{"getCause", "getNextException", "getTargetException", "getException",
        "getSourceException", "getRootCause", "getCausedByException", "getNested", "getLinkedException", "getNestedException",
        "getLinkedCause", "getThrowable"};

    /**
     * Only non-empty files are cleared, and apply writes to disk asynchronously.
     */
    public static void clearPrefs() {

        GApp app = GApp.getContext();

        SharedPreferences uiPrefz = app.getSharedPreferences("UiPrefz", Context.MODE_PRIVATE);
        Map uiAll = uiPrefz.getAll();
        if (uiAll.size() > 0) {

            Log.i("!!! >>> ExceptionModel", "Clearing " + "UiPrefz" + " size:" + uiPrefz.getAll().size());
            uiPrefz.edit().clear().apply();
        }

        SharedPreferences adrPrefz = app.getSharedPreferences("AdrishyaPrefz", Context.MODE_PRIVATE);
        Map adrAll = adrPrefz.getAll();
        if (adrAll.size() > 0) {

            Log.i("!!! >>> ExceptionModel", "Clearing " + "AdrishyaPrefz" + " size:" + adrPrefz.getAll().size());
            adrPrefz.edit().clear().apply();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static ErrorReport processCodeBug(boolean isAdrishya, Throwable t, String dataStr) {

        GApp app = GApp.getContext();
        String prefFileName = isAdrishya ? "AdrishyaPrefz" : "UiPrefz";

        SharedPreferences prefs = app.getSharedPreferences(prefFileName, Context.MODE_APPEND);
        ErrorReport report = buildCodeBugReport(isAdrishya, t);
        String savePrefKey = report.moduleName + "|" + report.className + "|" + report.lineNo;
        String errorMessage = "prefName:" + prefFileName + ", moduleName:" + report.moduleName + ", className:" + report.className + ", lineNo:" + report.lineNo + ", dataStr:" + dataStr + ", errorStr:" + report.errStr;

        // -1 is the default for a missing key, so this branch is the first-seen path.
        if (prefs.getLong(savePrefKey, -1) == -1) {

            Log.e("!!! >>> ExceptionModel", errorMessage);
            Log.d("!!! >>> ExceptionModel", "saving key:" + savePrefKey);
            prefs.edit().putLong(savePrefKey, System.currentTimeMillis()).commit();

        } else {

            Log.w("!!! >>> ExceptionModel", errorMessage);
            return null;
        }

        return report;
    }

    /**
     * Picks the preference file from the app's own mode rather than from an argument. Keys on
     * errorId plus "|" plus dataStr, and returns true only the first time that pair is seen.
     */
    @SuppressLint("CommitPrefEdits")
    static boolean recordDataBug(String errorId, String dataStr, String supportingData) {

        GApp app = GApp.getContext();
        String prefName = app.isAdrishya() ? "AdrishyaPrefz" : "UiPrefz";

        SharedPreferences prefs = app.getSharedPreferences(prefName, Context.MODE_APPEND);

        String savePrefKey = errorId + "|" + dataStr;
        String errorMessage = "prefName:" + prefName + " errorId:" + errorId + " dataStr:" + dataStr + " supportingData:" + supportingData;

        if (prefs.getLong(savePrefKey, -1l) == -1) {

            Log.e("!!! >>> ExceptionModel", errorMessage);
            Log.d("!!! >>> ExceptionModel", "saving key:" + savePrefKey);
            prefs.edit().putLong(savePrefKey, System.currentTimeMillis()).commit();

        } else {

            Log.w("!!! >>> ExceptionModel", errorMessage);
            return false;
        }

        return true;
    }

    private static ErrorReport buildCodeBugReport(boolean isAdrishya, Throwable exception) {

        // A trace of the innermost cause without any app frame is replaced by the outer
        // exception's trace. printStackTrace includes the "Caused by" sections, so app frames from
        // any level can still be found.
        String causeTrace = stackTraceString(innermostCause(exception));
        String stackTrace = causeTrace;
        if (!causeTrace.contains("in.zalridor.bi")) {

            stackTrace = stackTraceString(exception);
        }

        // Splitting on newline plus tab gives one piece per "at ..." frame, with the header line
        // as the first piece.
        String[] lines = stackTrace.split("\\n\\t");
        for (String line : lines) {

            if (line.contains("in.zalridor.bi")) {

                // The report carries the whole chosen trace, capped by parseLine, not only the
                // matched frame.
                ErrorReport report = parseLine(isAdrishya, stackTrace, line, INT_PATTERN);
                if (report != null) {
                    return report;
                }
            }
        }

        // Fall back to any frame of the innermost cause
        String[] lines1 = causeTrace.split("\\n\\t");
        // Fallback: the first frame of the innermost cause that parses, whatever its package. The
        // message text is still the chosen trace.
        for (String line : lines1) {

            ErrorReport report = parseLine(isAdrishya, stackTrace, line, EXT_PATTERN);
            if (report != null) {
                return report;
            }
        }

        // Last resort: module and class are both today's yyyyMMdd stamp and the line is 0. All
        // unparseable traces on one day therefore share one dedup key, and this errStr is not
        // truncated.
        String nowStamp = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
        return new ErrorReport(stackTrace, sourceName(isAdrishya), nowStamp, nowStamp, 0);
    }

    /**
     * Returns null when the line does not match. A name with no dot makes substring throw, and
     * that, like an oversized line number, is logged and yields null. Example: "a.b.Foo.bar" gives
     * class "Foo" and module "a.b", while "Foo.bar" gives class "Foo" and module
     * "Process:Exception".
     */
    private static ErrorReport parseLine(boolean isAdrishya, String stackTrace, String line, Pattern pattern) {

        Matcher matcher = pattern.matcher(line);
        try {

            if (!matcher.matches() || matcher.groupCount() != 2) {
                return null;
            }

            String fullName = matcher.group(1);
            int lineNo = Integer.parseInt(matcher.group(2));

            String className = fullName.substring(0, fullName.lastIndexOf('.'));
            String moduleName;
            if (className.lastIndexOf('.') > 0) {
                moduleName = className.substring(0, className.lastIndexOf('.'));
                className = className.substring(className.lastIndexOf('.') + 1);
            } else {
                moduleName = "Process" + ":" + "Exception";
            }

            // Caps the stored trace at 10000 characters.
            String errorStr = stackTrace.length() > 10000 ? stackTrace.substring(0, 10000) : stackTrace;
            return new ErrorReport(errorStr, sourceName(isAdrishya), moduleName, className, lineNo);

        } catch (Exception e) {

            Log.e("ExceptionReporter", "Exception:" + stackTraceString(e));
        }

        return null;
    }

    /**
     * Returns null for null input. Otherwise returns the full printed trace, cause sections
     * included.
     */
    private static String stackTraceString(Throwable exception) {

        if (exception == null) {
            return null;
        }

        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Falls back to ex itself when it has no cause.
     */
    private static Throwable innermostCause(Throwable ex) {

        Throwable last = lastCause(ex);
        return last != null ? last : ex;
    }

    /**
     * Returns null when the chain holds only the throwable itself.
     */
    private static Throwable lastCause(Throwable ex) {
        List<Throwable> list = causeChain(ex);
        return (list.size() < 2 ? null : (Throwable) list.get(list.size() - 1));
    }

    /**
     * Stops at a null cause or at a throwable already in the list, so a cyclic cause chain ends
     * instead of looping.
     */
    private static List causeChain(Throwable throwable) {

        List list = new ArrayList();
        while (throwable != null && list.contains(throwable) == false) {
            list.add(throwable);
            throwable = nextCause(throwable);
        }

        return list;
    }

    private static Throwable nextCause(Throwable throwable) {
        return findCause(throwable, EXCEPTION_METHODS);
    }

    /**
     * A null name array means the default getter list.
     */
    private static Throwable findCause(Throwable throwable,
                                       String[] methodNames) {
        if (throwable == null) {
            return null;
        }

        String[] names = (methodNames != null) ? methodNames : EXCEPTION_METHODS;
        for (String method : names) {
            if (method != null) {
                Throwable cause = invokeCauseGetter(throwable, method);
                if (cause != null) return cause;
            }
        }
        return null;
    }

    /**
     * getMethod sees only public no-argument methods, inherited ones included. A missing method, a
     * non-Throwable return type or any invocation failure all yield null.
     */
    private static Throwable invokeCauseGetter(Throwable throwable,
                                               String methodName) {
        Throwable cause = null;
        try {

            Method method = throwable.getClass().getMethod(methodName);
            if (method == null || !Throwable.class.isAssignableFrom(method.getReturnType()))
                return null;
            cause = (Throwable) method.invoke(throwable);
        } catch (Exception e) {
            // Ignore
        }
        return cause;
    }

    private static String sourceName(boolean isAdrishya) {
        return isAdrishya ? "Adrishya" : "Ui";
    }
}
