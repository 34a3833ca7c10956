/*
 * Usage row entry: view type 0, carrying one app's Json record.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class UsageItem extends UsageItem2 {

    final AppDataAdapter adapter;

    UsageItem(AppDataAdapter adapter, Json data) {
        super(adapter, 0, data);
        this.adapter = adapter;
    }
}
