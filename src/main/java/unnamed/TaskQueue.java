package unnamed;

import android.os.Handler;

/**
 * A queue of tasks, each posted together with a {@link MuEnvironment}.
 */
public interface TaskQueue extends MuComponent {

    /**
     * Add a task.
     */
    public void add(MuEnvironment env, Task2 task);

    /**
     * Add a task at the beginning of the queue.
     */
    public void addToBeginning(MuEnvironment env, Task2 task);

    /**
     * Returns the main handler for posting tasks into the message loop of the main thread
     */
    public Handler getMainHandler();

}
