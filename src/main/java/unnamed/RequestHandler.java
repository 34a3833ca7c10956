package unnamed;

import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;

/**
 * A Picasso request handler with the decoding helpers its subclasses share: bounds are decoded
 * first when the request has a target size, and the sample size is then chosen to fit it.
 */
abstract class RequestHandler extends com.squareup.picasso.RequestHandler {

    /** Null when the request neither has a size nor asks for a bitmap config. */
    static BitmapFactory.Options createBitmapOptions(Request data) {
        boolean justBounds = data.hasSize();
        if (!justBounds && data.config == null) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justBounds;
        if (data.config != null) options.inPreferredConfig = data.config;
        return options;
    }

    static boolean requiresDecodeBounds(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * Reads the decoded bounds in options and sets the largest whole-number sample size that keeps
     * the image at least the requested size (centerInside: within it). A zero width or height is
     * not constrained. Example: 4000x3000 into 1000x1000 gives 3.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = width / reqWidth;
            } else if (reqWidth == 0) {
                sampleSize = height / reqHeight;
            } else {
                int heightRatio = height / reqHeight;
                int widthRatio = width / reqWidth;
                sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
            }
        }
        options.inSampleSize = Math.max(1, sampleSize);
        options.inJustDecodeBounds = false;
    }
}
