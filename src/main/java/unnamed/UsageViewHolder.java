/*
 * Binds one app's usage record to an expandable list row and shows or hides its detail panel.
 * bindUsage first clears highlight state left from a recycled row, restores expansion from the
 * adapter's selectedPosition, then fills the texts, icon and listeners. ItemClickListener calls
 * expand and collapse on tap, and both write selectedPosition back so the adapter can restore the
 * state when the row is bound again. The high-background flag read during binding decides whether
 * the badge shows while the row is collapsed.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.mu.ds.Json;

final class UsageViewHolder extends RecyclerView.ViewHolder {

    final AppDataAdapter adapter;
    /**
     * Set from the record's highBg value on each bind; SettingsRowClickListener reads it for its
     * log entry, and expand and collapse read it for the badge.
     */
    boolean highBackground;
    boolean expanded;

    private View rootView;
    private ImageView icon;
    private TextView totalText;
    private TextView highBgBadge;
    private TextView timeText;
    private TextView appNameText;
    private TextView arrowView;
    private View detailsView;
    private TextView bgText;
    private TextView lastUsedText;
    private Button settingsButton;
    /**
     * Package-private so the adapter can show it only on the row below the ad.
     */
    View dividerView;

    UsageViewHolder(AppDataAdapter adapter, View view) {

        super(view);
        this.adapter = adapter;
        this.rootView = view;

        icon = (ImageView) view.findViewById(R.id.app_icon);
        totalText = (TextView) view.findViewById(R.id.app_total_amount);
        highBgBadge = (TextView) view.findViewById(R.id.app_high_bg);
        timeText = (TextView) view.findViewById(R.id.app_time);
        appNameText = (TextView) view.findViewById(R.id.app_name);
        arrowView = (TextView) view.findViewById(R.id.app_row_arrow);
        detailsView = view.findViewById(R.id.layout_usage_details);
        bgText = (TextView) view.findViewById(R.id.app_bg_amount);
        lastUsedText = (TextView) view.findViewById(R.id.app_last_used_text);
        settingsButton = (Button) view.findViewById(R.id.app_settings_button);
        dividerView = view.findViewById(R.id.bottom_divider);
    }

    void bindUsage(Json appData, int itemPosition) {

        // Holders are reused, so any highlight from the previous record is cleared before the new
        // one is applied.
        resetHighlight();

        // Expand or collapse runs before highBackground is read from the record, so the badge is
        // set again further down.
        if (adapter.selectedPosition == itemPosition)
            expand(itemPosition);
        else if (expanded)
            collapse(itemPosition);

        // read data
        String packageName = appData.getString("pkg");
        String appName = appData.getString("app");
        // Missing numbers default to 0, and a missing highBg defaults to false.
        long fg = appData.optLong("fg", 0);
        long bg = appData.optLong("bg", 0);
        long totalTime = appData.optLong("totalTime", 0);
        long lastUsed = appData.optLong("lastUsedTs", 0);
        highBackground = appData.optBoolean("highBg", false);
        Drawable appIcon = AppDataAdapter.services.screen.getIconDrawable(packageName);
        // The total shown is foreground plus background data.
        String amountWithUnit = AccountUtils.getSimpleAmount(AccountType.DATA, fg + bg);
        String bgAmount = AccountUtils.getSimpleAmount(AccountType.DATA, bg);

        // bind data
        icon.setImageDrawable(appIcon);
        appNameText.setText(appName);
        totalText.setText(amountWithUnit);
        // With no recorded time, both the time line and the last-used line show the no-activity
        // text, whatever lastUsedTs holds.
        if (totalTime <= 0) {
            timeText.setText(AppDataAdapter.services.screen.getString(R.string.no_activity));
            lastUsedText.setText(AppDataAdapter.services.screen.getString(R.string.no_activity));
        } else {
            timeText.setText(AppDataAdapter.services.screen.getString(R.string.total_time, adapter.formatDuration(totalTime)));
            lastUsedText.setText(AppDataAdapter.services.screen.getString(R.string.last_used, FancyTimeFormatter.getFancyDay(lastUsed)));
        }
        bgText.setText(AppDataAdapter.services.screen.getString(R.string.background_amount, bgAmount));
        if (highBackground) {
            // The badge shows only while the row is collapsed.
            highBgBadge.setVisibility(expanded ? View.GONE : View.VISIBLE);
            bgText.setTextColor(AppDataAdapter.services.screen.getColor(R.color.bg_hl));
        }

        // A new listener is made on each bind so the position it toggles matches the record now
        // shown.
        rootView.setOnClickListener(new ItemClickListener(this, itemPosition));

        // The row for this app's own package gets no settings button.
        if (AppDataAdapter.services.string.equals(packageName, "in.zalridor.bi")) {
            settingsButton.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new SettingsRowClickListener(this, packageName));
        }

    }

    /**
     * The text colour is reset only when it equals the highlight colour, so any other colour is
     * left as it is.
     */
    private void resetHighlight() {

        highBackground = false;
        highBgBadge.setVisibility(View.GONE);
        int bgTextColor = bgText.getCurrentTextColor();

        if (bgTextColor == AppDataAdapter.services.screen.getColor(R.color.bg_hl))
            bgText.setTextColor(AppDataAdapter.services.screen.getColor(R.color.subtle_black));
    }

    /**
     * Recording the position lets the adapter reopen this row after a rebind or a sort.
     */
    final void expand(int itemPosition) {

        adapter.selectedPosition = itemPosition;
        arrowView.setRotation(-90);
        detailsView.setVisibility(View.VISIBLE);
        if (highBackground)
            highBgBadge.setVisibility(View.GONE);
        expanded = true;
    }

    /**
     * selectedPosition is cleared only if it still points at this row, so collapsing a holder that
     * is being rebound for another position leaves the current selection intact.
     */
    final void collapse(int itemPosition) {

        if (adapter.selectedPosition == itemPosition)
            adapter.selectedPosition = -1;

        // The arrow goes back to 90 degrees, the opposite of the -90 set by expand.
        arrowView.setRotation(90);
        detailsView.setVisibility(View.GONE);
        if (highBackground)
            highBgBadge.setVisibility(View.VISIBLE);
        expanded = false;
    }
}
