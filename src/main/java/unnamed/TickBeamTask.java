/*
 * Tries to send the next queued packet by creating an OfflineBeamer, doing nothing when create
 * returns null.
 */
package unnamed;

final class TickBeamTask implements Task2 {

    final DataManager owner;

    TickBeamTask(DataManager owner) {
        this.owner = owner;
    }

    @Override
    public void performTask(MuEnvironment MuEnvObj) {

        MuEnvObj.log.trace("In task TickBeamTask");

        OfflineBeamer beamer = OfflineBeamer.create(false);
        if (beamer != null) beamer.execute();
    }
}
