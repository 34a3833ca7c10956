/*
 * Always builds a new DefaultDownloader for the given context.
 */
package unnamed;

import android.content.Context;

final class DownloaderFactory {

    static Downloader create(Context context) {
        return new DefaultDownloader(context);
    }

}
