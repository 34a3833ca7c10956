/*
 * Caches phone contacts by number with LRU eviction, building a missing entry on lookup, and
 * empties itself when a purge event or a contacts-permission event arrives.
 */
package unnamed;

import android.support.v4.util.LruCache;

import in.zalridor.mu.ds.Json;

final class ContactCache extends LruCache<String, PhoneContact> {

  public ContactCache(int maxSize) {
    super(maxSize);
    PhoneContact.lib.eventBus.subscribe(this, "Permission.EventId", "Purge.Force.EventId",
        "Purge.Ui.EventId");
  }

  protected PhoneContact createContact(String number) {

    PhoneContact.lib.log.trace("Creating contact for:{}", number);

    return new PhoneContact(number);
  }

  @Override
  protected PhoneContact create(String key) {
    return createContact(key);
  }

  private void onEvent(String eventId, Json json) {

    switch (eventId) {
      case "Permission.EventId":
        // Permission events for other groups break out untouched; a contacts-group change falls
        // into the purge cases, since loaded contact names depend on that permission.
        if (json.opt("group") != PermissionGroup.CONTACTS)
          break;
        // Fall through
      case "Purge.Force.EventId":
      case "Purge.Ui.EventId":
        PhoneContact.refreshCache();
        break;
    }
  }
}
