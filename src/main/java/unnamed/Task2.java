package unnamed;

/**
 * A task to be posted to a TaskQueue
 */
public interface Task2 {

    /**
     * Executes the task.
     * 
     * @param env
     *            the {@link MuEnvironment} the task was posted with
     */
    public void performTask(MuEnvironment env);

}
