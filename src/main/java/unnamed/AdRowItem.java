/*
 * Ad row entry in an adapter's item list: view type 1, with no data.
 */
package unnamed;

final class AdRowItem extends UsageItem2 {

    final AppDataAdapter adapter;

    AdRowItem(AppDataAdapter adapter) {
        super(adapter, 1, null);
        this.adapter = adapter;
    }
}
