/*
 * Task-queue wrapper that starts a fresh OnlineBeamer for its request, without the security flag,
 * when the queue runs it.
 */
package unnamed;

final class OnlineSendTask implements Task2 {

    final DataManager owner;
    final ConcreteBeamable request;

    OnlineSendTask(DataManager owner, ConcreteBeamable request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void performTask(MuEnvironment hub) {
        new OnlineBeamer(this.request, false).execute();
    }
}
