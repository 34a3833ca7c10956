/*
 * A thread that lowers itself to background priority before running its task.
 */
package unnamed;

import android.os.Process;

final class PriorityThread extends Thread {
    public PriorityThread(Runnable operation) {
        super(operation);
    }

    @Override
    public void run() {
        // The one-argument setThreadPriority changes the calling thread. It has to run inside
        // run() so the new thread gets the priority, not the thread that created it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
