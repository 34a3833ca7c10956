package unnamed;

/**
 * Queued once the registered SIMs are saved: ends the SIM registration request at 100%.
 */
final class ServiceStartTask implements Task2 {

    final SimRegistration2 owner;

    ServiceStartTask(SimRegistration2 owner) {
        this.owner = owner;
    }

    @Override
    public void performTask(MuEnvironment context) {
        owner.notifyProgress(ResponseCode._SUCCESS_, true, null, 100, 100);
    }
}
