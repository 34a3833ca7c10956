/*
 * Loads bitmaps from app resources for requests that carry a nonzero resource id or an
 * android.resource URI, and reports them as loaded from disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Request;

import java.io.FileNotFoundException;

final class ResourceRequestHandler extends RequestHandler {

    private final Context context;

    ResourceRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // A nonzero resourceId is enough; the URI scheme is checked only when resourceId is 0.
        if (data.resourceId != 0) {
            return true;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws FileNotFoundException {
        Resources res = Utils.getResources(context, data);
        int id = Utils.getResourceId(res, data);
        return new Result(decodeBitmap(res, id, data), LoadedFrom.DISK);
    }

    private static Bitmap decodeBitmap(Resources res, int id, Request data) {
        final BitmapFactory.Options options = createBitmapOptions(data);
        // The resource may be decoded twice: a first decode into the options lets
        // calculateInSampleSize adjust them from the target width and height. The second decode,
        // whose bitmap is returned, then uses those same options.
        if (requiresDecodeBounds(options)) {
            BitmapFactory.decodeResource(res, id, options);
            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }
}
