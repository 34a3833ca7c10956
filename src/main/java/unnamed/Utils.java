package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;

import com.squareup.picasso.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Helpers of the image loading pieces: resources named by a request, bitmap sizes, the stats
 * thread's looper and the HTTP cache directory.
 */
final class Utils {

    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private Utils() {
    }

    /**
     * The app's own resources for a resource id; for an android.resource://package/... uri, that
     * package's resources.
     */
    static Resources getResources(Context context, Request data) throws FileNotFoundException {
        if (data.resourceId != 0 || data.uri == null) return context.getResources();

        String pkg = data.uri.getAuthority();
        if (pkg == null) throw new FileNotFoundException("No package provided: " + data.uri);
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("Unable to obtain resources for package: " + data.uri);
        }
    }

    /**
     * The request's resource id, or the one its uri names: android.resource://package/id or
     * android.resource://package/type/name.
     */
    static int getResourceId(Resources resources, Request data) throws FileNotFoundException {
        if (data.resourceId != 0 || data.uri == null) return data.resourceId;

        Uri uri = data.uri;
        String pkg = uri.getAuthority();
        if (pkg == null) throw new FileNotFoundException("No package provided: " + uri);

        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
            }
        } else if (segments.size() == 2) {
            int id = resources.getIdentifier(segments.get(1), segments.get(0), pkg);
            if (id == 0) throw new FileNotFoundException("No resource found for: " + uri);
            return id;
        }
        throw new FileNotFoundException("More path segments than expected: " + uri);
    }

    /** The looper of a thread that has been started and not quit; else it throws. */
    static void checkLooper(Looper looper) {
        if (looper == null) throw new IllegalStateException("Thread has no running looper.");
    }

    static int getBitmapBytes(Bitmap bitmap) {
        int size = bitmap.getByteCount();
        if (size < 0) throw new IllegalStateException("Negative size: " + bitmap);
        return size;
    }

    static File getCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cache.exists()) cache.mkdirs();
        return cache;
    }

    /** 2% of the directory's file system, kept between 5 MB and 50 MB. */
    static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
