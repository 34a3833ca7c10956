/*
 * Gathers cache and download statistics without doing the counting on the caller's thread.
 * Dispatch methods post messages to a handler running on a dedicated background thread, tagged 0
 * for a hit, 1 for a miss, 2 for an original bitmap, 3 for a transformed bitmap and 4 for a
 * download size. Perform methods update the counters and running averages. createSnapshot combines
 * them with the cache's current size and maximum size and the current time.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.squareup.picasso.Cache;
import com.squareup.picasso.StatsSnapshot;

final class StatsCollector {

    final Handler handler;
    final Cache cache;
    final HandlerThread statsThread;

    long cacheHits;
    long cacheMisses;
    long totalDownloadSize;
    long totalOriginalBitmapSize;
    long totalTransformedBitmapSize;
    long averageDownloadSize;
    long averageOriginalBitmapSize;
    long averageTransformedBitmapSize;
    int downloadCount;
    int originalBitmapCount;
    int transformedBitmapCount;

    StatsCollector(Cache cache) {
        this.cache = cache;
        // The thread must be started before getLooper can return its looper.
        this.statsThread = new HandlerThread("Picasso-Stats", Process.THREAD_PRIORITY_BACKGROUND);
        statsThread.start();
        Utils.checkLooper(statsThread.getLooper());
        this.handler = new StatsHandler(statsThread.getLooper(), this);
    }

    void dispatchOriginalBitmap(Bitmap bitmap) {
        dispatchBitmap(bitmap, 2);
    }

    void dispatchTransformedBitmap(Bitmap bitmap) {
        dispatchBitmap(bitmap, 3);
    }

    void dispatchDownloadSize(long size) {
        // The size is boxed into the message's object field, which matches the Long parameter of
        // performDownloadSize.
        handler.sendMessage(handler.obtainMessage(4, size));
    }

    void dispatchHit() {
        handler.sendEmptyMessage(0);
    }

    void dispatchMiss() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Quitting stops the thread's looper, so messages posted after this are not handled.
     */
    void shutdown() {
        statsThread.quit();
    }

    void performHit() {
        cacheHits++;
    }

    void performMiss() {
        cacheMisses++;
    }

    void performDownloadSize(Long size) {
        downloadCount++;
        totalDownloadSize += size;
        // Example: downloads of 100 and 301 bytes give total 401 and count 2, so the average is
        // 200 because integer division truncates.
        averageDownloadSize = computeAverage(downloadCount, totalDownloadSize);
    }

    void performOriginalBitmap(long size) {
        originalBitmapCount++;
        totalOriginalBitmapSize += size;
        averageOriginalBitmapSize = computeAverage(originalBitmapCount, totalOriginalBitmapSize);
    }

    void performTransformedBitmap(long size) {
        transformedBitmapCount++;
        totalTransformedBitmapSize += size;
        averageTransformedBitmapSize = computeAverage(transformedBitmapCount, totalTransformedBitmapSize);
    }

    StatsSnapshot createSnapshot() {
        return new StatsSnapshot(cache.maxSize(), cache.size(), cacheHits, cacheMisses,
                totalDownloadSize, totalOriginalBitmapSize, totalTransformedBitmapSize,
                averageDownloadSize, averageOriginalBitmapSize, averageTransformedBitmapSize,
                downloadCount, originalBitmapCount, transformedBitmapCount,
                System.currentTimeMillis());
    }

    private void dispatchBitmap(Bitmap bitmap, int what) {
        final int bitmapSize = Utils.getBitmapBytes(bitmap);
        // The byte count travels in arg1; arg2 is unused and set to 0.
        handler.sendMessage(handler.obtainMessage(what, bitmapSize, 0));
    }

    /**
     * count is at least 1 here, because every caller increments it before calling.
     */
    private static long computeAverage(int count, long totalSize) {
        return totalSize / count;
    }
}
