/*
 * A bitmap transformation paired with a key that names it.
 */
package unnamed;

import android.graphics.Bitmap;

public interface Transformation2 {

    Bitmap transform(Bitmap source);

    String key();
}
