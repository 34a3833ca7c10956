/*
 * Queued task that passes the held json's "sync_data" object and the owner's current syncHash to
 * the owner's applyIncomingMasters.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class SyncDataTask implements Task2 {

  final MasterManager owner;
  final Json json;

  SyncDataTask(MasterManager owner, Json json) {
    this.owner = owner;
    this.json = json;

  }

  @Override
  public void performTask(MuEnvironment dlr) {

    owner.applyIncomingMasters(owner.syncHash, json.optJson("sync_data"));
  }
}
