/*
 * Debug helpers that log the caller's stack positions at verbose level and turn view or resource
 * ids into entry names, with "UNKNOWN" when the lookup fails.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

public final class AndroidUtils {

  public static void logStack(String tag, String msg, int depth) {
    StackTraceElement[] traces = new Throwable().getStackTrace();
    String stackTrace = " ";
    // Element 0 is logStack itself, so the loop starts at 1; depth must be smaller than the stack
    // length or the array access throws.
    for (int i = 1; i <= depth; i++) {
      stackTrace += traces[i].getFileName() + ":" + traces[i].getLineNumber() + " ";
    }
    Log.v(tag, msg + stackTrace);
  }


  public static String getName(View view) {
    // Any exception, such as a view without a valid id, is turned into "UNKNOWN".
    try {
      return view.getContext().getResources().getResourceEntryName(view.getId());
    } catch (Exception e) {
      return "UNKNOWN";
    }
  }


  public static String getName(Context context, int id) {
    try {
      return context.getResources().getResourceEntryName(id);
    } catch (Exception e) {
      return "UNKNOWN";
    }
  }
}
