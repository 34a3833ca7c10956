/*
 * A handler that, once it gets one message, keeps rescheduling an empty message on its looper
 * every second.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PeriodicHandler extends Handler {

    PeriodicHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each handled message posts a new one 1000 ms later. The cycle only stops if the pending
        // messages are removed from the handler.
        sendMessageDelayed(obtainMessage(), 1000);
    }

}
