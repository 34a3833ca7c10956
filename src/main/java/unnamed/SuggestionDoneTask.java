/*
 * Queued final step of suggestion init: marks deviceInfo init as done and sends the owner's
 * subscribers a final 100 of 100 success, ending the request.
 */
package unnamed;

final class SuggestionDoneTask implements Task2 {

    final SuggestionInitWorker worker;

    SuggestionDoneTask(SuggestionInitWorker worker) {
        this.worker = worker;
    }

    @Override
    public void performTask(MuEnvironment context) {
        context.app.setInitState("deviceInfo", "done");
        worker.owner.notifySubscribers(ResponseCode._SUCCESS_, true, null, 100, 100);
    }
}
