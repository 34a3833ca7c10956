package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The task queue of the environment ({@code env.todo}): runs each task on the main thread, in
 * the order posted. A task that throws is reported as a code bug and does not stop the queue.
 */
public final class TaskHandler implements TaskQueue {

  private static volatile TaskHandler instance;

  private final Handler mainHandler;

  public static TaskHandler getDefault(MuEnvironment env) {
    if (instance == null) {
      synchronized (TaskHandler.class) {
        if (instance == null) {
          instance = new TaskHandler();
        }
      }
    }
    return instance;
  }

  private TaskHandler() {
    mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void muInit() {
  }

  @Override
  public void add(MuEnvironment env, Task2 task) {
    mainHandler.post(new TaskRunner(env, task));
  }

  @Override
  public void addToBeginning(MuEnvironment env, Task2 task) {
    mainHandler.postAtFrontOfQueue(new TaskRunner(env, task));
  }

  @Override
  public Handler getMainHandler() {
    return mainHandler;
  }

  private static final class TaskRunner implements Runnable {

    private final MuEnvironment env;
    private final Task2 task;

    TaskRunner(MuEnvironment env, Task2 task) {
      this.env = env;
      this.task = task;
    }

    @Override
    public void run() {
      try {
        task.performTask(env);
      } catch (Exception e) {
        env.codeBug(e, "task:{}", task.getClass().getName());
      }
    }
  }
}
