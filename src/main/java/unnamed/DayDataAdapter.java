/*
 * Shows one card per day from a list of DayDataItem objects, each with a voice amount and a
 * formatted date, and lets the user expand a card to list that day's telecom entries. Clicking a
 * card's expand container either collapses it, expands it at once when the entries are loaded, or
 * marks it as waiting, remembers it in pendingViews under the day's date stamp and asks the item
 * to load. The owner must then call expandView with that date stamp to finish the expansion. Each
 * entry row gets an EntryClickListener that opens the deduction detail screen through
 * openDeductionDetail.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.base.ParcelableJsonArray;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.moneyline.DeductionDetailActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class DayDataAdapter extends BaseAdapter implements View.OnClickListener {

    private BaseActivity activity;

    private List dayDataItems;
    private double maxDeduction;
    private boolean showDuration;
    /**
     * Expand containers waiting for their day's telecom entries, keyed by date stamp; a second
     * request for the same date before it loads replaces the earlier view.
     */
    private final HashMap pendingViews = new HashMap();

    private ViewGroup listContainer;
    private Context context;
    private static final MuEnvironment LOG = MuEnvironment.get("LinearAdapter");

    /**
     * Starts with an empty item list, so getCount returns 0 until setDayDataItems is called;
     * showDuration is handed to every usage row holder.
     */
    public DayDataAdapter(BaseActivity act, Context context, ViewGroup listContainer, boolean showDuration) {
        super();
        this.activity = act;
        this.dayDataItems = Collections.emptyList();
        this.context = context;
        this.listContainer = listContainer;
        this.showDuration = showDuration;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public boolean isFallback() {
        return false;
    }

    @Override
    public int getCount() {
        return dayDataItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new card is built on every call and convertView is ignored, so each bind starts from a
        // freshly created layout.
        View dateHolder = LOG.screen.getExpandableCardLayout(context, R.layout.adapter_day_balance, R.color.white);
        bindDayView(position, dateHolder);
        return dateHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private View createUsageView(LayoutInflater inflater, UsageEntry item, boolean isLast) {
        UsageEntryViewHolder usageViewHolder = new UsageEntryViewHolder(inflater, showDuration);
        usageViewHolder.bindData(item, isLast);
        return usageViewHolder.inflatedView;
    }

    private View createTelecomView(LayoutInflater inflater, TelecomEntry item, boolean isLast) {
        TelecomEntryViewHolder telecomHolder = new TelecomEntryViewHolder(inflater);
        telecomHolder.bindData(item, isLast);
        return telecomHolder.inflatedView;
    }

    @Override
    public void onClick(View view) {
        // The isExpanded tag is written only by bindDayView and setExpandState. WAITING leaves it
        // false, so a second click while a load is pending goes back into expandOrRequest and
        // requests the entries again.
        if ( (Boolean)view.getTag(R.id.isExpanded)) // Collapse the View
            collapseTelecomEntries(view);
         else
            expandOrRequest(view, true);
    }

    private void bindDayView(int mPosition, View dateHolder) {
        DayDataItem dayData = (DayDataItem) dayDataItems.get(mPosition);
        TextView amountView = (TextView)dateHolder.findViewById(R.id.amount_text);
        TextView dateView = (TextView) dateHolder.findViewById(R.id.date_text);

        // The day's amount is its durationSec formatted as a VOICE amount.
        String amountText = AccountUtils.getSimpleAmount(AccountType.VOICE, dayData.durationSec);
        long ts = LOG.date.getDateByDateStamp(dayData.dateStamp).getTime();
        String dateText = FancyTimeFormatter.getFancyDay(ts);
        dateView.setText(dateText);
        amountView.setText(amountText);

        View expandView = dateHolder.findViewById(R.id.expand_container);
        // These tags hold the row position, the expanded flag and the whole card. Later clicks and
        // expandView can then work from the container view alone.
        expandView.setTag(R.id.position, mPosition);
        expandView.setTag(R.id.isExpanded, false);
        expandView.setTag(R.id.layout, dateHolder);
        expandView.setOnClickListener(this);

        // Only the first day is expanded at bind time; addTelecomEntries then marks it EXPANDED.
        if(mPosition == 0)
            addTelecomEntries(expandView, dayData.getTelecomEntries());
    }

    private void collapseTelecomEntries(View view) {
        // The card was stored under the layout tag by bindDayView.
        View expandedView = (View)view.getTag(R.id.layout);
        LOG.screen.collapseExpandableCardLayout(expandedView);
        setExpandState(view, "COLLAPSED");
    }

    /**
     * internalCall is true for a user click and false when expandView resumes after loading. In
     * the not-loaded branch the assertion expects true, because a resumed call reaching it would
     * start another request for the same date.
     */
    private void expandOrRequest(View view, boolean internalCall) {
        int mPosition = (Integer)view.getTag(R.id.position);
        DayDataItem dayData = (DayDataItem) dayDataItems.get(mPosition);

        if(dayData.isTelecomEntriesLoaded()) {
            Bundle bnd = new Bundle(1);
            bnd.putString("ds", dayData.dateStamp);
            activity.logAction("day_bal_exp", bnd);
            addTelecomEntries(view, dayData.getTelecomEntries());
        } else {
            LOG.asserT(internalCall, "Will go in loop as telecom entries are already loaded");

            setExpandState(view, "WAITING");

            // The view is stored before the request, so expandView can find it when loading
            // completes.
            pendingViews.put(dayData.dateStamp, view);
            dayData.requestTelecomEntries();
        }
    }

    private void addTelecomEntries(View expandView, List telecomEntries) {
        LOG.log.info("expandView {}", telecomEntries.size());
        LayoutInflater inflater = LayoutInflater.from(context);

        // Rows go into the card's inner_container, and the divider above it is made visible.
        View dateHolder = (View)expandView.getTag(R.id.layout);
        dateHolder.findViewById(R.id.card_divider).setVisibility(View.VISIBLE);
        ViewGroup holder = (ViewGroup)dateHolder.findViewById(R.id.inner_container);

        int telecomSize = telecomEntries.size(), counter = 0;

        // A day with no entries gets a single no_usage row instead of entry rows.
        if(telecomSize == 0) {
            // No Usage for the Day
            View bal_view = View.inflate(context, R.layout.item_day_balance, null);
            LOG.screen.setText(bal_view, R.id.day_balance_text, R.string.no_usage);
            holder.addView(bal_view);

        } else {
            for (TelecomEntry entry : (List<TelecomEntry>)telecomEntries) {
                counter++;
                // isLast is true only for the final entry; with 3 entries, counter reaches 3 on
                // the third, so the holders make the divider visible under the first two rows
                // only.
                boolean isLast = (counter == telecomSize ? true : false);
                addTelecomEntry(holder, entry, inflater, isLast);
            }
        }

        setExpandState(expandView, "EXPANDED");
    }

    private void addTelecomEntry(ViewGroup holder, TelecomEntry entry, LayoutInflater inflater, boolean isLast) {
        LOG.log.debug("Came to add telecom entry {}", FancyTimeFormatter.getFancyTime(entry.eventTs));

        // RECHARGE and MISC share view type 1, so getUsageViewType returns RECHARGE for both, and
        // both are drawn by TelecomEntryViewHolder.
        UsageViewType vType = UsageViewType.getUsageViewType(entry.getViewType());

        View entryView = null;

        switch (vType) {
            case USAGE:
                LOG.log.debug("childType: USAGE  lastEntry: {}", isLast);
                // A USAGE view type requires the entry to be a UsageEntry for this cast.
                entryView = createUsageView(inflater, (UsageEntry)entry, isLast);
                break;
            case RECHARGE:
            case MISC:
                LOG.log.debug("childType: RECHAGE/MISC");
                entryView = createTelecomView(inflater, entry, isLast);
                break;

            default:
                throw new IllegalArgumentException("Invalid View Type: " + vType.name());
        }

        if(entryView != null) {
            entryView.setOnClickListener(new EntryClickListener(this, entry));
            holder.addView(entryView);
        }
    }

    /**
     * COLLAPSED and EXPANDED rotate the label to 90 and -90 degrees and set the isExpanded tag.
     * WAITING shows the progress text unrotated and leaves the tag unchanged, and any other string
     * changes nothing.
     */
    private void setExpandState(View expandView, String state) {
        TextView textView = (TextView)expandView.findViewById(R.id.expand_text);

        switch (state) {
            case "COLLAPSED":
                textView.setText(R.string.expand_usage);
                textView.setRotation(90);
                expandView.setTag(R.id.isExpanded, false);
                break;
            case "EXPANDED":
                textView.setText(R.string.expand_usage);
                textView.setRotation(-90);
                expandView.setTag(R.id.isExpanded, true);
                break;
            case "WAITING":
                textView.setText(R.string.progress);
                textView.setRotation(0);
        }
    }

    /**
     * Called after a day's telecom entries have loaded: it reruns expandOrRequest with
     * internalCall false on the pending view, then removes that view from pendingViews.
     */
    public void expandView(String dateStamp) {
        View expandView = (View)pendingViews.get(dateStamp);
        LOG.asserT(expandView != null, "Unable to expand view after loading telecom entries as there is no pending group which should be expanded");
        expandOrRequest(expandView, false);
        pendingViews.remove(dateStamp);
    }

    public DayDataItem getDayDataItem(int mPosition) {
        // Returns null for any position outside 0 to size-1 instead of throwing.
        return mPosition < dayDataItems.size() && mPosition >= 0 ? (DayDataItem)dayDataItems.get(mPosition) : null;
    }

    /**
     * Replaces the list without notifying observers. maxDeduction starts at 0 and is never reset,
     * so it keeps the largest totalDeduction seen across every list set so far.
     */
    public void setDayDataItems(List dayDataItems) {
        this.dayDataItems = dayDataItems;
        for(DayDataItem item : (List<DayDataItem>)dayDataItems)
            if(item.totalDeduction > maxDeduction)
                maxDeduction = item.totalDeduction;
    }

    /**
     * The tap is logged with the entry's time, using its view type's aoi as the action name.
     * DeductionDetailActivity then opens with the tapped entry's raw JSON under dedDetailParcel
     * and, under dedListParcel, the raw JSON of every day's entries in list order.
     */
    void openDeductionDetail(TelecomEntry entry) {
        Bundle bnd = new Bundle(1);
        bnd.putLong("ts", entry.eventTs);
        activity.logAction(entry.type.aoi, bnd);

        Json dataSource = entry.getOriginalData();
        Bundle args = new Bundle();

        // Create Json Array from List
        JsonArray entriesArray = new JsonArray();
        for(DayDataItem item : (List<DayDataItem>)dayDataItems) {
            for(TelecomEntry entryItem : (List<TelecomEntry>)item.getTelecomEntries()) {
                entriesArray.add(entryItem.getOriginalData());
            }
        }
        ParcelableJsonArray parcelableJsonArray = new ParcelableJsonArray(entriesArray);

        // Create Parcelable JSON
        ParcelableJson json = new ParcelableJson(dataSource);
        args.putParcelable("dedListParcel", parcelableJsonArray);
        args.putParcelable("dedDetailParcel", json);
        LOG.ui.navigator.invokeActivity(activity, DeductionDetailActivity.class, args);
    }
}
