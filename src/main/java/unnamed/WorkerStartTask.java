/*
 * Queued task that creates a new SuggestionInitWorker on the owner, replacing any earlier one, and
 * starts it.
 */
package unnamed;

final class WorkerStartTask implements Task2 {

    final AsyncRequestBase owner;

    WorkerStartTask(AsyncRequestBase owner) {
        this.owner = owner;
    }

    @Override
    public void performTask(MuEnvironment context) {
        owner.suggestionWorker = new SuggestionInitWorker(owner);
        owner.suggestionWorker.start();
    }
}
