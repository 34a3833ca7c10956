/*
 * Keeps the notification centre's bookkeeping and saves it as the "NOTIFICATION_CENTER" module
 * setting. It holds a count of shown notifications per date stamp, a list of finished records, and
 * a map of live records keyed by tag. Live records become completed ones through markCompleted,
 * which does not save. The public mutators replaceNoti, completeAll, rejectNoti,
 * incrementShownCount and reset all call save themselves.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NotificationStore {

  private static final MuEnvironment tag = MuEnvironment.get("NotificationSettings");
  private Json shownCounts;
  private List<NotiSummaryRecord> completedNotis;
  private Map<String, NotiSummaryRecord> liveNotis; // Tag to NotiSummaryRecord

  NotificationStore(Json settingJson) {

    // A null setting Json starts the store with no counts and no records.
    if (settingJson == null)
      settingJson = new Json();

    shownCounts = settingJson.optNewJson("shownCount");
    completedNotis = settingJson.optNewList("completedNoti", NotiSummaryRecord.class);

    liveNotis = new HashMap<>();
    List<NotiSummaryRecord> liveList = settingJson.optNewList("liveNoti", NotiSummaryRecord.class);
    for (NotiSummaryRecord record : liveList) {
      // If two stored live records share a tag, the later one in the list overwrites the earlier
      // one.
      liveNotis.put(record.getTag(), record);
    }
  }

  List<NotiSummaryRecord> getCompletedNotis() {
    return completedNotis;
  }

  Map<String, NotiSummaryRecord> getLiveNotis() {
    return liveNotis;
  }

  boolean markCompleted(String tag, String actionTaken, String notiId) {

    NotiSummaryRecord liveRecord = liveNotis.get(tag);

    if (liveRecord == null)
      return false;

    // The completed record keeps the live record's original request time, not the completion time.
    NotiSummaryRecord completedRecord = NotiSummaryRecord.createWithAction(tag, liveRecord.getReqTime(), actionTaken, notiId);
    completedNotis.add(completedRecord);
    // No save here; callers save after they have finished their batch of changes.
    liveNotis.remove(tag);

    return true;
  }

  void rejectNoti(String notiTag, String notiId) {
    // A rejected notification never becomes live, so it goes straight to the completed list
    // stamped with the current time.
    NotiSummaryRecord rejectedRecord = NotiSummaryRecord.createWithAction(notiTag, tag.date.getTime(), "REJECTED", notiId);
    completedNotis.add(rejectedRecord);
    save();
  }

  boolean replaceNoti(String tag, String notiId) {

    boolean werePreviousMarked = markCompleted(tag, "REPLACED", notiId);
    // The parameter named tag hides the static environment field, so the class name is needed to
    // reach the date helper.
    NotiSummaryRecord liveRecord = NotiSummaryRecord.create(tag, NotificationStore.tag.date.getTime(), notiId);
    liveNotis.put(tag, liveRecord);

    save();
    // True only if a live record with this tag existed and was marked REPLACED before the new one
    // was stored.
    return werePreviousMarked;
  }

  void completeAll(String actionTaken) {

    if (liveNotis.size() == 0)
      return;

    // The keys are copied first because markCompleted removes entries from liveNotis while the
    // loop runs.
    List<String> tagList = new ArrayList<>(liveNotis.keySet());
    for (String liveTag : tagList) {
      markCompleted(liveTag, actionTaken, null);
    }

    save();
  }

  void incrementShownCount() {
    String dateStamp = tag.date.getDateStampToday();
    
    // Counts are kept per date stamp, e.g. a stored 2 for today becomes 3, and an unseen date
    // starts from 0.
    shownCounts.put(dateStamp, shownCounts.optInt(dateStamp, 0) + 1);
    save();
  }

  void reset() {
    // Only the shown counts are cleared; completed and live records are kept.
    shownCounts = new Json();
    save();
  }
  
  int getShownCountToday() {
    return shownCounts.optInt(tag.date.getDateStampToday(), 0);
  }

  void save() {
    tag.app.saveModuleSetting("NOTIFICATION_CENTER", toJson());
  }

  public Json toJson() {

    Json settingsJson = new Json();
    settingsJson.put("shownCount", shownCounts);
    settingsJson.put("completedNoti", completedNotis);
    // Live records are written as a list of values, and the constructor rebuilds the map from each
    // record's tag.
    settingsJson.put("liveNoti", liveNotis.values());
    return settingsJson;
  }

}
