/*
 * Runnable that only throws an AssertionError naming the unhandled code, for example "Unhandled
 * stats message.7".
 */
package unnamed;

import android.os.Message;

final class UnhandledStatsMessageTask implements Runnable {
    final Message message;
    final StatsHandler handler;

    UnhandledStatsMessageTask(StatsHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        throw new AssertionError("Unhandled stats message." + message.what);
    }
}
