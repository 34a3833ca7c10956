/*
 * Inbox list entry of view type 0 that holds one article's JSON. pinned is true for breaking news,
 * and pinned rows show a divider.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class ArticleItem extends InboxItem {

    final InboxListAdapter adapter3;
    Json article;
    boolean pinned;

    ArticleItem(InboxListAdapter adapter, Json article, boolean pinned) {
        super(adapter, 0);

        this.adapter3 = adapter;
        this.article = article;
        this.pinned = pinned;
    }
}
