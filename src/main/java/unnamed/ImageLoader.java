package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;

/**
 * The app's handle on Picasso. with() gives the shared Picasso instance; the copied Picasso pieces
 * (Action, StatsHandler) use the context a loader works for and the main-thread handler.
 */
public final class ImageLoader {

    static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    final Context context;

    ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
