package unnamed;

import android.content.Context;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.UrlConnectionDownloader;

final class DownloaderFactory {

    static Downloader create(Context context) {
        // Every call returns a new UrlConnectionDownloader; no instance is shared.
        return new UrlConnectionDownloader(context);
    }

}
