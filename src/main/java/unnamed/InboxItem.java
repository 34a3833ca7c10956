/*
 * Base entry of the inbox list. viewType chooses the holder: 0 for articles and 2 for the ad.
 */
package unnamed;

class InboxItem {

    final InboxListAdapter adapter;
    int viewType;

    InboxItem(InboxListAdapter adapter, int viewType) {
        this.adapter = adapter;
        this.viewType = viewType;
    }

}
