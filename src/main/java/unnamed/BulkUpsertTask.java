/*
 * Queued task that upserts a batch of models in one call, purges the owner's caches, posts a
 * "Master.SyncData.eventId" event whose "Coll" value is the key set of the held json, and then
 * saves the owner's sync hash.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class BulkUpsertTask implements Task2 {

  final MasterManager owner;
  final List  models;
  final Json json;

  BulkUpsertTask(MasterManager owner, List models, Json json) {
    this.owner = owner;
    this.models = models;
    this.json = json;

  }

  @Override
  public void performTask(MuEnvironment dlr) {

    dlr.log.info("Will Do BulkUpsert");

    UModel.bulkUpsert(this.models);
    this.owner.purgeCaches(true, false);

    Json js = new Json();
    js.put("Coll", this.json.keySet());
    dlr.eventBus.post(dlr, "Master.SyncData.eventId", js);
    this.owner.saveSyncHash();
  }
}
