/*
 * Plan row wrapping one plan JSON, bound through PlanWithTagsHolder.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class PlanItem extends RowItem {

  final RechargePlanAdapter adapter;
  Json plan;

  PlanItem(RechargePlanAdapter adapter, Json json) {
    super(adapter, RowItem.VIEW_TYPE_PLAN);
    this.adapter = adapter;
    plan = json;
  }
}
