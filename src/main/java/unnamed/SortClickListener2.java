/*
 * Logs "sort" and opens the sort menu of the activity reached through the holder's adapter.
 */
package unnamed;

import android.view.View;

final class SortClickListener2 extends MuSingleClickListener {

	final AppUsageViewHolder holder;
	final AppDataAdapter adapter;

	SortClickListener2(AppUsageViewHolder holder, AppDataAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onMuSingleClick(View clickedView) {
		holder.adapter.activity.logAction("sort");
		holder.adapter.activity.showSortMenu();
	}
}
