/*
 * Wired to the header's top-apps button only when the activity has a message. A tap logs "sel_tp"
 * and opens the top apps view through the holder's adapter activity.
 */
package unnamed;

import android.view.View;

final class TopAppsClickListener extends MuSingleClickListener {
	
	final AppUsageViewHolder holder;
	final AppDataAdapter adapter;
	
	TopAppsClickListener(AppUsageViewHolder holder, AppDataAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onMuSingleClick(View clickedView) {
		holder.adapter.activity.logAction("sel_tp");
		holder.adapter.activity.showTopApps();
	}
}
