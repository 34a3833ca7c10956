/*
 * Callbacks a caller implements to receive a loaded bitmap, a failure drawable, or a placeholder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso.LoadedFrom;

public interface Target {

    void onBitmapLoaded(Bitmap bitmap, LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
