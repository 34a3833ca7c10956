/*
 * Base row for RechargePlanAdapter: the viewType constant chosen by each subclass decides which
 * layout and holder the row gets.
 */
package unnamed;

class RowItem {

    final static int VIEW_TYPE_PLAN = 0;
    final static int VIEW_TYPE_HEADER = 1;
    final static int VIEW_TYPE_EMPTY = 2;
    final static int VIEW_TYPE_TITLE = 3;
    final static int VIEW_TYPE_ACTION = 4;

    final RechargePlanAdapter adapter;
    int viewType;

    RowItem(RechargePlanAdapter adapter, int viewType) {
        this.adapter = adapter;
        this.viewType = viewType;
    }
}
