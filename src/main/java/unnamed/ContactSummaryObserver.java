package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * Watches the phone's contacts and keeps the ids of the contacts changed since the last contact
 * summary (kept with ContactManager's setting as "changedId"). The summary tells the count of
 * contacts, the ids added since the last one sent and the ids changed.
 */
final class ContactSummaryObserver extends ContentObserver {

  private static final MuEnvironment env = MuEnvironment.get("ContactSummaryObserver");
  private static ContactSummaryObserver instance;

  private JsonArray ids = new JsonArray();
  private boolean registered;
  private long lastCheckTs;

  static ContactSummaryObserver getInstance() {
    if (instance == null) instance = new ContactSummaryObserver();
    return instance;
  }

  private ContactSummaryObserver() {
    super(new Handler(Looper.getMainLooper()));
    lastCheckTs = env.date.getTime();
  }

  /**
   * Registers once; needs the contacts permission.
   */
  void registerObserver() {
    if (registered || !PermissionGroup.CONTACTS.hasPermission()) return;
    env.app.getContext().getContentResolver()
        .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this);
    registered = true;
  }

  void setIds(JsonArray ids) {
    this.ids = ids == null ? new JsonArray() : ids;
  }

  JsonArray getIds() {
    return ids;
  }

  /**
   * Adds the contacts updated since the last check to the changed ids.
   */
  @Override
  public void onChange(boolean selfChange) {
    long now = env.date.getTime();
    ContentResolver resolver = env.app.getContext().getContentResolver();
    Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        new String[]{ContactsContract.Contacts._ID},
        ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " >= ?",
        new String[]{String.valueOf(lastCheckTs)}, null);
    lastCheckTs = now;
    if (cursor == null) return;
    boolean added = false;
    try {
      while (cursor.moveToNext()) {
        long id = cursor.getLong(0);
        if (!ids.contains(id)) {
          ids.add(id);
          added = true;
        }
      }
    } finally {
      cursor.close();
    }
    if (added) ContactManager.getInstance().saveSettings();
  }

  /**
   * Fills the summary {totalCount, newIds, changedIds}; the new and changed ids are then counted
   * as sent.
   */
  void fillSummary(Json summary) {
    ContactManager manager = ContactManager.getInstance();
    long lastSentId = manager.getLastSentId();
    long maxId = lastSentId;
    int total = 0;
    JsonArray newIds = new JsonArray();

    Cursor cursor = env.app.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
        new String[]{ContactsContract.Contacts._ID}, null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          long id = cursor.getLong(0);
          total++;
          if (id > lastSentId) newIds.add(id);
          if (id > maxId) maxId = id;
        }
      } finally {
        cursor.close();
      }
    }

    summary.put("totalCount", total);
    summary.put("newIds", newIds);
    summary.put("changedIds", ids);

    ids = new JsonArray();
    manager.setLastSentId(maxId).saveSettings();
  }
}
