/*
 * Row of the action view type that carries the offer JSON, which RechargePlanAdapter binds through
 * SuggestedPlanHolder.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class ActionItem extends RowItem {

  final RechargePlanAdapter adapter;
  Json json;

  ActionItem(RechargePlanAdapter adapter, Json offerjson) {
    super(adapter, RowItem.VIEW_TYPE_ACTION);
    this.adapter = adapter;
    this.json = offerjson;
  }
}
