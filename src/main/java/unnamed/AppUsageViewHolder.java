/*
 * Holds the views of the data-usage summary card. The constructor finds the views and fills in the
 * total, four category labels with coloured dots, and either a clickable top-apps button or a
 * plain info text. It reads the byte counts from the shared adapter: periodStart is the total, and
 * periodEnd, periodFirst and periodLast are top apps, system and removed. refreshUsage later
 * either switches to the zero-usage state or redraws the total and three stacked progress bars in
 * 360 steps.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

final class AppUsageViewHolder extends RecyclerView.ViewHolder {
	
	/**
	 * Supplies the usage counts, the usage list and the activity. It is also passed to both click
	 * listeners.
	 */
	final AppDataAdapter adapter;
	
	private TextView totalUsageText;
	private View topAppsRow;
	private TextView zeroUsageText;
	private TextView infoText;
	private View topAppsButton;
	private View sortButton;
	private View expandRow;
	
	/**
	 * Package-visible so the click listeners can reach them. They are set to running totals, so
	 * each bar ends where the previous categories plus its own share end.
	 */
	ProgressBar topAppsProgress;
	ProgressBar systemProgress;
	ProgressBar removedProgress;
	
	AppUsageViewHolder(AppDataAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		totalUsageText = (TextView)(view.findViewById(R.id.total_usage_text));
		totalUsageText.setText(AccountUtils.getSimpleAmount(AccountType.DATA, adapter.periodStart));

		topAppsRow = view.findViewById(R.id.top_apps_row);
		zeroUsageText = (TextView) view.findViewById(R.id.zero_usage_text);
		infoText = (TextView) view.findViewById(R.id.app_info_text);
		topAppsButton = view.findViewById(R.id.top_apps_button);

		expandRow = view.findViewById(R.id.expand_usage_info_row);

		topAppsProgress = (ProgressBar) view.findViewById(R.id.top_apps_progress);
		systemProgress = (ProgressBar) view.findViewById(R.id.system_progress);
		removedProgress = (ProgressBar) view.findViewById(R.id.removed_progress);

		View topAppsStatView = view.findViewById(R.id.top_app_stat);
		View systemStatView = view.findViewById(R.id.system_stat);
		View removedStatView = view.findViewById(R.id.removed_stat);
		View otherStatView = view.findViewById(R.id.other_stat);
		View topAppsDot = topAppsStatView.findViewById(R.id.dot);
		View systemDot = systemStatView.findViewById(R.id.dot);
		View removedDot = removedStatView.findViewById(R.id.dot);
		View otherDot = otherStatView.findViewById(R.id.dot);

		topAppsDot.setBackground(AppDataAdapter.services.screen.getDrawable(R.drawable.dot_med_top));
		systemDot.setBackground(AppDataAdapter.services.screen.getDrawable(R.drawable.dot_med_orange));
		removedDot.setBackground(AppDataAdapter.services.screen.getDrawable(R.drawable.dot_med_orange_light));
		otherDot.setBackground(AppDataAdapter.services.screen.getDrawable(R.drawable.dot_med));

		AppDataAdapter.services.screen.setText(topAppsStatView, R.id.text, AppDataAdapter.services.screen.getString(R.string.top_apps).concat(
				" " + AccountUtils.getSimpleAmount(AccountType.DATA, adapter.periodEnd)));
		AppDataAdapter.services.screen.setText(systemStatView, R.id.text, AppDataAdapter.services.screen.getString(R.string.system).concat(
				" " + AccountUtils.getSimpleAmount(AccountType.DATA, adapter.periodFirst)));
		AppDataAdapter.services.screen.setText(removedStatView, R.id.text, AppDataAdapter.services.screen.getString(R.string.removed).concat(
				" " + AccountUtils.getSimpleAmount(AccountType.DATA, adapter.periodLast)));
		// Others is whatever the three named categories leave of the total. Example: total 1000,
		// top 300, system 200, removed 100 gives 400.
		long otherUsage = adapter.periodStart - (adapter.periodEnd + adapter.periodFirst + adapter.periodLast);
		AppDataAdapter.services.screen.setText(otherStatView, R.id.text,
				AppDataAdapter.services.screen.getString(R.string.others).concat(" " + AccountUtils.getSimpleAmount(AccountType.DATA, otherUsage)));

		// When the activity has a message, it becomes the label of the top-apps button. Otherwise
		// the same getMessage text is shown as plain info text and no click listener is attached.
		if(adapter.activity.hasMessage()) {
			topAppsButton.setVisibility(View.VISIBLE);
			AppDataAdapter.services.screen.setText(topAppsButton, R.id.top_apps_text, adapter.activity.getMessage());
			topAppsButton.setOnClickListener(new TopAppsClickListener(this, adapter));
		} else {
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(adapter.activity.getMessage());
		}
		
		sortButton = view.findViewById(R.id.sort_apps_button);
		sortButton.setOnClickListener(new SortClickListener2(this, adapter));	
	}

	void refreshUsage() {
		// A zero total takes this early return before the division by factor below. The expand row
		// is hidden only when the usage list is also empty.
		if(adapter.periodStart == 0) {
			topAppsRow.setVisibility(View.GONE);
			zeroUsageText.setVisibility(View.VISIBLE);
			if(adapter.usageList.size() == 0) {  // hide expand usage row if the usage list is empty
				expandRow.setVisibility(View.GONE);
			}
			return;
		}
		topAppsRow.setVisibility(View.VISIBLE);
		zeroUsageText.setVisibility(View.GONE);
		totalUsageText.setText(
			AccountUtils.getSimpleAmount(AccountType.DATA, adapter.periodStart));
		// factor is the bytes per degree of a 360-degree whole, so each slice is a category's
		// share in degrees. Example: total 7200 and top 1800 give factor 20 and sliceTop 90. These
		// slices are only logged, and the bars are computed again in updateProgressBars.
		double factor = ((double) adapter.periodStart) / 360;
		int sliceTop = (int) (adapter.periodEnd / factor);
		int sliceSystem = (int) (adapter.periodFirst / factor);
		int sliceRemove = (int) (adapter.periodLast / factor);

		AppDataAdapter.services.log.info("total {} topAppsUsage {} system {} removed {} factor {} sliceTop {} sliceSystem {} "
			+ "sliceRemoved {} sliceOthers {}", adapter.periodStart, adapter.periodEnd, adapter.periodFirst, adapter.periodLast,
			factor, sliceTop, sliceSystem, sliceRemove, 360 - sliceTop - sliceSystem - sliceRemove);
		updateProgressBars();
	}

	private void updateProgressBars() {
		// The part is multiplied by 360 before dividing by the total in integer arithmetic, so the
		// result is truncated. Example: 1800 * 360 / 7200 = 90. The zero check repeats the guard
		// in refreshUsage.
		int progress1 = (adapter.periodStart == 0) ? 0 : (int) (adapter.periodEnd * 360 / adapter.periodStart);
		int progress2 = (adapter.periodStart == 0) ? 0 : (int) (adapter.periodFirst * 360 / adapter.periodStart);
		int progress3 = (adapter.periodStart == 0) ? 0 : (int) (adapter.periodLast * 360 / adapter.periodStart);

		topAppsProgress.setProgress(progress1);
		// Running sums: with shares of 90, 60 and 30, the bars end at 90, 150 and 180.
		systemProgress.setProgress(progress1 + progress2);
		removedProgress.setProgress(progress1 + progress2 + progress3);
	}
}
