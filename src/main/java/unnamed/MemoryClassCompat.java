/*
 * Reads the large-heap memory class from an ActivityManager using the API-11 call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;

@TargetApi(11)
final class MemoryClassCompat {

    static int largeMemoryClass(ActivityManager am) {
        return am.getLargeMemoryClass();
    }

}
