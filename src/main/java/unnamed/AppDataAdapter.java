/*
 * Feeds a RecyclerView with per-app usage rows built from a list of Json records, plus one leading
 * extra row and, once an ad view exists, an ad row at index 3. The constructor and sortBy both go
 * through rebuildItems, which wraps each record in a UsageItem, scrolls the activity to a
 * highlighted package, inserts the extra row at 0 and then asks for an ad. Each item's type field
 * picks the view holder in onCreateViewHolder. selectedPosition is shared with UsageViewHolder so
 * an expanded row stays expanded across rebinds.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppDataAdapter extends RecyclerView.Adapter {

    /**
     * Shared service lookup; UsageViewHolder reaches it as AppDataAdapter.services for strings,
     * colours and icons.
     */
    static final MuEnvironment services = MuEnvironment.get("AppDataDetailListAdapter");

    private UsageComparator2 comparator;
    /**
     * Index in items of the expanded usage row, or -1 when none is expanded;
     * UsageViewHolder.expand and collapse write it, and every bind reads it.
     */
    int selectedPosition = -1;

    AppDataDetailActivity activity;
    /**
     * The same object as this; it is handed to each view holder created in onCreateViewHolder.
     */
    AppDataAdapter self;
    long periodStart, periodEnd;
    long periodFirst, periodLast;

    /**
     * Json records supplied by the caller; sortBy sorts this same list in place.
     */
    List usageList;
    /**
     * Rows as shown: index 0 is the extra row, then one UsageItem per record, with an AdRowItem at
     * index 3 when an ad view exists.
     */
    List items;
    private String highlightPackage;
    /**
     * When true, onBindViewHolder shows the bottom divider on position 4 and hides it everywhere
     * else.
     */
    boolean adLoaded;
    /**
     * View handed to the AdViewHolder; while it is null, loadAdIfNeeded requests an ad instead of
     * adding an ad row.
     */
    View adView;

    /**
     * Non-null from the first ad request until destroyAd; the timer calls do nothing while it is
     * null.
     */
    private PlacementAdLoader adLoader;

    public AppDataAdapter(AppDataDetailActivity activity, long periodStart, long periodEnd, long periodFirst, long periodLast,
                          List list, String highlightPackage) {
        this.activity = activity;
        this.items = new ArrayList();
        this.usageList = list;
        this.highlightPackage = highlightPackage;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.periodFirst = periodFirst;
        this.periodLast = periodLast;
        this.self = this;
        this.comparator = new UsageComparator2();

        // Runs at the end of construction, so the activity may be asked to scroll before this
        // adapter can be attached to any list.
        rebuildItems();
    }

    /**
     * Needs at least four rows so that index 3 exists. Example: two records plus the extra row
     * make 3 items, so nothing happens; three records make 4 items, and the ad goes between the
     * second and third records.
     */
    private void loadAdIfNeeded() {

        if (getItemCount() < 4)
            return;

        if (adView == null) {
            // Each call made while adView is null creates a new loader, replacing any earlier one
            // held in adLoader.
            adLoader = PlacementAdLoader.create(activity, "pl_app_usage");
            adLoader.loadNativeAdvanced(new AdLoadCallback(this));
        } else {
            items.add(3, new AdRowItem(this));
        }
    }

    /**
     * Replaces items rather than editing it, so rows from an earlier build are dropped, including
     * any ad row.
     */
    private void rebuildItems() {

        this.items = new ArrayList<>();
        int pos = -1;
        for (int i = 0; i < usageList.size(); i++) {
            Json appData = (Json) usageList.get(i);

            // When no package is highlighted the match is skipped and pos stays -1, so no scroll
            // happens.
            if (services.string.isNotBlank(highlightPackage)) {
                String packageName = appData.getString("pkg");
                // A later record with the same package overwrites pos, so the last match wins.
                if (services.string.equals(packageName, highlightPackage))
                    pos = i;
            }

            items.add(new UsageItem(this, appData));
        }

        // pos is an index into usageList, counted before the extra row is added at index 0.
        if (pos != -1)
            activity.scrollListTo(pos);

        items.add(0, new ExtraUsageItem(this, null));
        // Must follow the insert at index 0 so that the item count and index 3 include the extra
        // row.
        loadAdIfNeeded();
    }

    public void resumeAdTimer() {
        if (adLoader != null) adLoader.startTimer();
    }

    public void pauseAdTimer() {
        if (adLoader != null) adLoader.stopTimer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Stays null for any view type other than 0, 1 and 2.
        RecyclerView.ViewHolder view = null;

        if (viewType == 0) {
            View usageView = inflater.inflate(R.layout.item_app_usage_detail, parent, false);
            view = new UsageViewHolder(self, usageView);

        } else if (viewType == 1) {
            // The ad row reuses the single adView instead of inflating a layout.
            view = new AdViewHolder(self, adView);
        } else if (viewType == 2) {
            View appsUsageView = inflater.inflate(R.layout.item_app_usage_action, parent, false);
            view = new AppUsageViewHolder(self, appsUsageView);
        }

        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof UsageViewHolder) {

            // The cast depends on the item at a type-0 position being a UsageItem.
            Json appData = ((UsageItem) items.get(position)).data;
            UsageViewHolder uvh = (UsageViewHolder) holder;
            uvh.bindUsage(appData, position);

            // Without an ad the divider is left as it was, so a recycled holder keeps its earlier
            // divider state; position 4 is the row right after the ad at index 3.
            if (adLoaded) {
                if (position == 4) {
                    uvh.dividerView.setVisibility(View.VISIBLE);
                } else {
                    uvh.dividerView.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.bind();
        } else if (holder instanceof AppUsageViewHolder) {
            AppUsageViewHolder appUsageViewHolder = (AppUsageViewHolder) holder;
            appUsageViewHolder.refreshUsage();
        }
    }

    /**
     * orderBy is a code read by UsageComparator2, and SortClickListener passes 1, 2 or 3.
     * selectedPosition is not reset, so whichever row index was expanded stays expanded after the
     * reorder.
     */
    void sortBy(int orderBy) {
        comparator.setSortOrder(orderBy);
        Collections.sort(usageList, comparator);
        items.clear();
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry in items must be an UsageItem2, and its type is the view type.
        UsageItem2 itemType = (UsageItem2) items.get(position);
        return itemType.type;
    }

    /**
     * Clearing adLoader turns later resumeAdTimer and pauseAdTimer calls into no-ops and lets the
     * next rebuild create a new loader.
     */
    public void destroyAd() {
        if (adLoader != null) {
            adLoader.destroyAd();
            adLoader = null;
        }
    }

    /**
     * A duration above zero but under one second rounds up to 1 second; other values truncate to
     * whole seconds. At most two non-zero units are printed, largest first. Example: 90061000 ms
     * is 90061 s, which is 1 day and 1 hour, so the minute and second left over are dropped.
     */
    String formatDuration(long ms) {
        StringBuilder sb = new StringBuilder();
        int seconds;
        if(ms > 0 && ms < 1000L)
            seconds = 1;
        else
            seconds = (int) (ms / 1000);

        int days = seconds / 86400;
        seconds = seconds % 86400;

        int hours = seconds / 3600;
        seconds = seconds % 3600;

        int minutes = seconds / 60;
        seconds = seconds % 60;

        int count = 0;

        if (days > 0) {
            appendUnit(sb, days, R.string.Days, R.string.Day);
            ++count;
        }

        if (hours > 0) {
            appendUnit(sb, hours, R.string.Hours, R.string.Hour);
            ++count;
        }

        if (count < 2 && minutes > 0) {
            appendUnit(sb, minutes, R.string.Minutes, R.string.Minute);
            ++count;
        }

        // Seconds are also written when nothing else was, so 0 ms gives a 0-second text instead of
        // an empty string.
        if (count < 2 && (seconds > 0 || sb.length() == 0)) {
            appendUnit(sb, seconds, R.string.Seconds, R.string.Second);
        }

        // Only a trailing space is removed; appendUnit starts each unit with a space.
        return sb.toString().endsWith(" ") ? sb.substring(0, sb.length() - 1) : sb.toString();
    }

    /**
     * Writes a space, the number, a space and the label; the singular label is used for 0 and 1,
     * and the plural for anything above 1.
     */
    private void appendUnit(StringBuilder sb, int unit, int pluralRes, int singularRes) {

        sb.append(" ");
        sb.append(unit);
        sb.append(" ");
        String str = unit > 1 ? services.screen.getString(pluralRes) : services.screen.getString(singularRes);
        sb.append(str);
    }


}
