package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Request;

import java.lang.ref.WeakReference;

/**
 * One image load for one target: it ends in complete with the bitmap, or in error. The target is
 * held weakly, so a target that is gone gets no callback.
 */
abstract class Action {

    final ImageLoader picasso;
    final Request request;
    final WeakReference<Object> target;
    final int errorResId;
    final Drawable errorDrawable;

    Action(ImageLoader picasso, Object target, Request request, int memoryPolicy, int networkPolicy,
           int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        this.target = target == null ? null : new WeakReference<>(target);
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
    }

    abstract void complete(Bitmap result, LoadedFrom from);

    abstract void error();

    Object getTarget() {
        return target == null ? null : target.get();
    }
}
