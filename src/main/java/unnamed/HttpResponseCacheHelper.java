/*
 * Installs the platform HTTP response cache and closes it again. The cache is passed around as an
 * Object, so callers never refer to the HttpResponseCache type themselves.
 */
package unnamed;

import android.content.Context;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

final class HttpResponseCacheHelper {

    static Object installCache(Context context) throws IOException {
        File cacheDir = Utils.getCacheDir(context);
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        // An already installed cache is reused. Otherwise a new one is installed in the app cache
        // directory, sized by Utils.calculateDiskCacheSize.
        if (cache == null) cache = HttpResponseCache.install(cacheDir, Utils.calculateDiskCacheSize(cacheDir));
        return cache;
    }

    /**
     * The argument must be the object returned by installCache, or the cast fails. An IOException
     * thrown while closing is swallowed.
     */
    static void closeCache(Object cache) {
        try {
            ((HttpResponseCache) cache).close();
        } catch (IOException ignored) {
        }
    }
}
