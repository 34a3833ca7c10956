/*
 * Delivers a load's outcome to a Target: complete passes the bitmap to onBitmapLoaded, and error
 * passes a failure drawable to onBitmapFailed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Request;

final class TargetAction extends Action {

    TargetAction(ImageLoader picasso, Target target, Request data, int memoryPolicy,
                 int networkPolicy, Drawable errorDrawable, String key, Object tag,
                 int errorResId) {
        super(picasso, target, data, memoryPolicy, networkPolicy,
                errorResId, errorDrawable, key, tag, false);
    }

    @Override
    void complete(Bitmap result, LoadedFrom from) {
        // A null result is treated as an internal error, not as a failed load.
        if (result == null) {
            throw new AssertionError(
                    String.format("Attempted to complete action with no result!\n%s", this));
        }

        Target target = (Target) getTarget();
        // When getTarget returns null, the result is silently dropped.
        if (target != null) {
            target.onBitmapLoaded(result, from);
            // The check runs after the callback, so a target that recycles the bitmap causes an
            // exception once its callback has returned.
            if (result.isRecycled()) {
                throw new IllegalStateException("Target callback must not recycle bitmap!");
            }
        }
    }


    @Override
    void error() {
        Target target = (Target) getTarget();
        if (target != null) {
            // A nonzero errorResId takes precedence over errorDrawable, and its drawable is loaded
            // from resources only when the error occurs.
            if (errorResId != 0) {
                Drawable dr = picasso.context.getResources().getDrawable(errorResId);
                target.onBitmapFailed(dr);
            } else {
                target.onBitmapFailed(errorDrawable);
            }
        }
    }

}
