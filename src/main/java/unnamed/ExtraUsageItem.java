/*
 * A usage list item whose type is fixed at 2, wrapping the given JSON for its adapter.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class ExtraUsageItem extends UsageItem2 {

	ExtraUsageItem(AppDataAdapter parent, Json data) {
		super(parent, 2, data);
	}
}
