/*
 * Runs on the stats thread and sends each what code from StatsCollector to its perform method. An
 * unknown code is handed to the main thread, where it fails loudly.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StatsHandler extends Handler {
    private final StatsCollector stats;

    public StatsHandler(Looper looper, StatsCollector stats) {
        super(looper);
        this.stats = stats;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                stats.performHit();
                break;
            case 1:
                stats.performMiss();
                break;
            case 2:
                // arg1 holds the bitmap size in bytes as set by dispatchBitmap; it is widened to
                // long here.
                stats.performOriginalBitmap(msg.arg1);
                break;
            case 3:
                stats.performTransformedBitmap(msg.arg1);
                break;
            case 4:
                stats.performDownloadSize((Long) msg.obj);
                break;
            default:
                // The AssertionError is thrown on the main thread by UnhandledStatsMessageTask,
                // not on the stats thread.
                ImageLoader.mainThreadHandler.post(new UnhandledStatsMessageTask(this, msg));
        }
    }
}
