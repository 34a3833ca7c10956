/*
 * Thread factory for executors that makes every worker a background-priority PriorityThread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable operation) {
        return new PriorityThread(operation);
    }
}
