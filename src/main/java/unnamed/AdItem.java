/*
 * Inbox entry passing its adapter and the fixed value 2 to InboxItem.
 */
package unnamed;

final class AdItem extends InboxItem {

    AdItem(InboxListAdapter adapter) {
        super(adapter, 2);
    }
}
