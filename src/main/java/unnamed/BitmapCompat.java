/*
 * Reads a bitmap's size in bytes through the API-12 getByteCount call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

@TargetApi(12)
final class BitmapCompat {

    static int byteCount(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
