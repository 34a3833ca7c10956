/*
 * One entry of the app usage list, holding its adapter, a type number and its JSON data;
 * ExtraUsageItem fixes the type at 2.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class UsageItem2 {
	final AppDataAdapter parent;
	int type;

	Json data;

	UsageItem2(AppDataAdapter parent, int type, Json data) {
		this.parent = parent;
		this.type = type;
		this.data = data;
	}
}
