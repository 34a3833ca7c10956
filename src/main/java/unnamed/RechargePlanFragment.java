/*
 * One tab of the recharge browser, showing plans for a single plan tag with a bottom sheet of
 * filter chips. Arguments built by newInstance are read back in onMuCreate. loadData requests the
 * plans for the tag, onDataLoaded keeps the returned JSON, and paintUI binds it into either an
 * empty card or a plan list plus filter sheet. selectedFilters is the shared selection: chips and
 * the listener classes edit it, and applyFilters pushes it to the adapter, the summary text and
 * the clear button. createFilterPanel can be called again to rebuild the chips from the current
 * selection.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

public final class RechargePlanFragment extends MuFragment3 {

    static final MuEnvironment mu = MuEnvironment.get("RechargeBrowserFragment");

    private String simSerial;
    private String op;
    private String cr;
    private String number;
    private String pageTitle;
    private SuggestionCategory planTag;
    private String planTagName;
    /**
     * Raw list of RechargeFilter values, in the order they were selected. That order sets the
     * summary text and the logged tags. The same list object is handed to the adapter.
     */
    List selectedFilters;
    private boolean stale;
    /**
     * Adds NEW to the initial selection once. loadPreSelFilters sets it back to false after using
     * it.
     */
    private boolean filterNew;
    private long lastTs;
    private Json plansJson;
    private RechargePlanAdapter adapter;

    /**
     * The inflated tab content, added under containerContent. Every later lookup by id, and every
     * listener, works on this view.
     */
    private View contentView;

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getPageTitle() {
        // pageTitle stays null until newInstance or onMuCreate sets it, so calling this earlier
        // fails.
        return pageTitle.toUpperCase();
    }

    @Override
    public String getFragmentTag() {
        // For example, planTagName "X" gives "Screen.RechargeBrowse.PlanTab.X".
        return "Screen.RechargeBrowse.PlanTab." + planTagName;
    }

    @Override
    public String getAoiScreenName() {
        return SimCallUtils.getAoiName(planTagName);
    }

    /**
     * Every value goes into the arguments bundle, which onMuCreate reads back. preSelFilters is
     * copied into a new ArrayList for putStringArrayList and must not be null, or the copy throws.
     */
    public static RechargePlanFragment newInstance(String simSerial, String op, String cr, String number, String pageTitle, String planTag, boolean txnStale, long lastTs, List preSelFilters, boolean filterNew) {
        Bundle b = new Bundle();
        b.putString("simSerial", simSerial);
        b.putString("op", op);
        b.putString("cr", cr);
        b.putString("number", number);
        b.putString("planTagName", planTag);
        b.putString("pageTitle", pageTitle);
        b.putBoolean("stale", txnStale);
        b.putLong("lastTs", lastTs);
        b.putStringArrayList("preSelFilters", new ArrayList(preSelFilters));
        b.putBoolean("filterNew", filterNew);

        RechargePlanFragment fragment = new RechargePlanFragment();
        fragment.setArguments(b);
        // Setting these directly lets getPageTitle, getFragmentTag and getAoiScreenName return
        // values before onMuCreate runs. onMuCreate then overwrites them from the arguments.
        fragment.pageTitle = pageTitle;
        fragment.planTagName = planTag;
        fragment.planTag = SuggestionCategory.getTag(planTag);
        fragment.op = op;
        fragment.cr = cr;
        return fragment;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);

        Bundle b = getArguments();
        mu.asserT(b != null, "Bundle Arguments null");

        simSerial = b.getString("simSerial");
        op = b.getString("op");
        cr = b.getString("cr");
        number = b.getString("number");
        planTag = SuggestionCategory.getTag(b.getString("planTagName"));
        pageTitle = b.getString("pageTitle");
        stale = b.getBoolean("stale");
        filterNew = b.getBoolean("filterNew");
        lastTs = b.getLong("lastTs");

        // planTagName becomes the name of the resolved SuggestionCategory, not the raw string that
        // was passed in.
        planTagName = planTag.name;

        // Must come after planTag and filterNew are read, because loadPreSelFilters uses both.
        loadPreSelFilters(b.getStringArrayList("preSelFilters"));
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parent = super.onMuCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching and then added by hand. The base class's view is what gets
        // returned.
        contentView = inflater.inflate(R.layout.recharge_plan_fragment_content, containerContent, false);
        containerContent.addView(contentView);

        return parent;
    }

    @Override
    public void loadData() {
        mu.log.debug("loadData {}", planTag.name);
        // The request id is kept in dataLoadReqId. The result arrives in onDataLoaded or
        // onDataLoadFailed.
        dataLoadReqId = mu.ui.rechargeMonitor.getPlansbyTag(mu, this, planTag.name, op, cr, simSerial);
    }

    @Override
    public void onDataLoaded(Json data) {
        mu.log.debug("onDataLoaded");
        // This object holds both lastRecharge and a nested taggedPlans array, which bindPlans
        // reads. paintUI needs it to be set first.
        plansJson = data.optJson("taggedPlans");
    }

    @Override
    public void paintUI() {
        mu.log.debug("paintUI");
        bindPlans(contentView);

        // For a stale transaction, the last-recharge card shows the txn_facing_issue text and its
        // staletext view is hidden.
        if (stale) {
            View cardView = contentView.findViewById(R.id.lastrchcardid);
            cardView.setVisibility(View.VISIBLE);

            TextView errorTxt = (TextView) cardView.findViewById(R.id.errorText);
            errorTxt.setText(R.string.txn_facing_issue);
            cardView.findViewById(R.id.staletext).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoadFailed(ResponseCode rc) {
        mu.screen.showToast("Could not load page data");
    }

    private void loadPreSelFilters(ArrayList preSelFilterNames) {
        selectedFilters = new ArrayList();

        // Putting NEW in first makes it lead the summary text.
        if (filterNew) {
            selectedFilters.add(RechargeFilter.NEW);
            filterNew = false;
        }

        // With no preselection, the list holds at most NEW.
        if (preSelFilterNames == null || preSelFilterNames.isEmpty())
            return;

        List<RechargeFilter> preSelFilters = RechargeFilter.toFilters(preSelFilterNames);
        for (RechargeFilter filter : preSelFilters) {
            // Preselected filters that are not available for this plan tag are dropped.
            if (RechargeFilter.isAvailableFor(planTag, filter))
                selectedFilters.add(filter);
        }
    }

    private void bindPlans(View contentView) {

        Json lastrch = plansJson.optJson("lastRecharge");
        List taggedPlans = plansJson.optNewJsonArray("taggedPlans");

        // The empty card appears only when there is neither a last recharge nor any tagged plan.
        // If either one exists, the list and filter sheet are built.
        if (lastrch == null && taggedPlans.isEmpty()) {
            ViewGroup lastRechargeViewContainer = (ViewGroup) contentView.findViewById(R.id.lastRechargeViewContainer);

            //Show info card
            showEmptyCard(lastRechargeViewContainer);
        } else {

            // Set up recycler view
            setupPlanList(contentView, planTag, lastrch, taggedPlans);

            // Set up filter layout
            ViewGroup filterContainer = (ViewGroup) contentView.findViewById(R.id.filterlayoutid);
            // Chips are bound against selectedFilters, so this depends on loadPreSelFilters having
            // run.
            View filterLayout = createFilterPanel(contentView, filterContainer);
            filterContainer.addView(filterLayout);

            updateFilterSummary(contentView);
            //clear filter button
            TextView clearFilter = (TextView) contentView.findViewById(R.id.clear_filter_btnid);
            if (selectedFilters.isEmpty()) {
                clearFilter.setVisibility(View.GONE);
            } else {
                clearFilter.setVisibility(View.VISIBLE);
            }

            // Set up bottom sheet
            View bottomSheet = contentView.findViewById(R.id.bottom_sheetid);
            bottomSheet.setVisibility(View.VISIBLE);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height of 60 dp keeps the top of the sheet visible while it is collapsed.
            behavior.setPeekHeight(mu.screen.dpToPx(60));
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // Handle click outside bottom sheet to collapse it
            View shadow = contentView.findViewById(R.id.shadowid);
            shadow.setOnClickListener(new FilterOutsideClickListener(this, behavior));

            // The shadow is passed as the callback's filterPanel, which the callback shows on
            // expand and hides on collapse.
            behavior.setBottomSheetCallback(new FilterSheetCallback2(this, shadow, contentView));

            // Handle click on filter button
            contentView.findViewById(R.id.filter_fabid).setOnClickListener(new FilterToggleClickListener(this, behavior));

            // Handle hardware back press to collapse bottom sheet instead of finishing activity
            contentView.setFocusableInTouchMode(true);
            // Key events go to the focused view, so the content view has to take focus for
            // FilterBackKeyListener to receive the back key.
            contentView.requestFocus();
            contentView.setOnKeyListener(new FilterBackKeyListener(this, behavior));

            // show tutorials
            RechargeBrowserActivity activity = (RechargeBrowserActivity) this.activity;
            activity.showTutorial();
        }
    }

    private void showEmptyCard(ViewGroup lastRechargeViewContainer) {
        View emptyCard = mu.screen.getCardLayout(getContext(), R.layout.recharge_plan_fragment_empty_card, getString(R.string.feature_unviable_heading));
        mu.screen.setText(emptyCard, R.id.text, R.string.recharge_plan_empty_msg);
        mu.screen.setText(emptyCard, R.id.btn, R.string.select_other_number);
        emptyCard.setPadding(0, mu.screen.dpToPx(5), 0, 0);

        lastRechargeViewContainer.setVisibility(View.VISIBLE);
        lastRechargeViewContainer.addView(emptyCard);
    }

    private void setupPlanList(View contentView, SuggestionCategory planTag, Json lastrch, List taggedPlans) {
        // Set up recycler view
        RechargeBrowserActivity activity = (RechargeBrowserActivity) getActivity();
        RecyclerView planList = (RecyclerView) contentView.findViewById(R.id.plans_listid);
        planList.setVisibility(View.VISIBLE);
        planList.setHasFixedSize(true);
        planList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter receives the live selectedFilters list, along with the SIM, number,
        // operator, circle, tag and lastTs values.
        adapter = new RechargePlanAdapter(activity, simSerial, number, op, cr, planTag, lastrch, taggedPlans, selectedFilters, lastTs);
        planList.setAdapter(adapter);

        // The button starts on the filter icon. The sheet callback swaps it between this and the
        // close icon.
        setFilterButtonIcon(contentView, R.string.filter_icon);
    }

    void setFilterButtonIcon(View contentView, int iconid) {
        // Set up filter button
        FloatingActionButton filterButton = (FloatingActionButton) contentView.findViewById(R.id.filter_fabid);
        // iconid is a string resource, either R.string.filter_icon or R.string.close_icon in this
        // code.
        IconDrawable icon = new IconDrawable(getContext(), "mu", iconid, 28, R.color.whiteish);
        filterButton.setImageDrawable(icon);
    }

    private void updateFilterSummary(View contentView) {
        TextView summary = (TextView) contentView.findViewById(R.id.filter_summaryid);
        // The summary shows either the "none" string or the comma-joined display names, formatted
        // through filters_format_text.
        String filterName = (String) (selectedFilters.isEmpty() ? getString(R.string.none) : buildFilterSummary());
        summary.setText(getString(R.string.filters_format_text, filterName));
    }

    View createFilterPanel(View contentView, ViewGroup container) {
        // Inflated without attaching, so the caller adds it. Each call creates new chips whose
        // state is taken from the current selection.
        View filterLayout = getActivity().getLayoutInflater().inflate(R.layout.recharge_filter_v2, container, false);
        setupFilterPanel(contentView, filterLayout);
        return filterLayout;
    }

    private void setupFilterPanel(View contentView, View filterLayout) {
        addFilterCategories(filterLayout);

        // Handle clear filters
        TextView clearFilter = (TextView) filterLayout.findViewById(R.id.clear_filter_btnid);
        // The listener holds contentView so it can apply filters and rebuild the panel inside it.
        clearFilter.setOnClickListener(new ClearFilterClickListener(this, contentView));
    }

    final void applyFilters(View contentView) {
        // Any apply marks the rch_filter tutorial as complete.
        mu.ui.uiSettings.setTutorComplete("rch_filter");
        // Collapse bottom sheet
        View bottomSheet = contentView.findViewById(R.id.bottom_sheetid);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // adapter is only set by setupPlanList, so this must not run before the plan list is
        // built.
        adapter.applyFilters(selectedFilters, true, false);
        updateFilterSummary(contentView);

        //clear filter button
        TextView clearFilter = (TextView) contentView.findViewById(R.id.clear_filter_btnid);
        if (selectedFilters.isEmpty()) {
            clearFilter.setVisibility(View.GONE);
        } else {
            clearFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters with display names A and B for op give "A, B".
     */
    private String buildFilterSummary() {
        String filters = "";
        for (int i = 0; i < selectedFilters.size(); i++) {
            RechargeFilter filter = (RechargeFilter) selectedFilters.get(i);
            filters += filter.getDisplayName(op);
            if (i < selectedFilters.size() - 1)
                filters += ", ";
        }
        return filters;
    }

    /**
     * Adds titles, rows and chips to filter panel based on data.
     *
     * @param filterLayout -> Filter layout to which categories need to be added
     */
    private void addFilterCategories(View filterLayout) {

        // Categories are added in the fixed order type, special, validity, price. A category with
        // no filters for this tag gets no row.
        List typeFilters = RechargeFilter.getFiltersForKey("type", planTag);
        List specialFilters = RechargeFilter.getFiltersForKey("special", planTag);
        List validityFilters = RechargeFilter.getFiltersForKey("validity", planTag);
        List priceFilters = RechargeFilter.getFiltersForKey("price", planTag);

        ViewGroup categoryHolder = (ViewGroup) filterLayout.findViewById(R.id.filter_v2_category_container);

        if (!typeFilters.isEmpty()) {
            addFilterCategory(categoryHolder, "type", typeFilters);
        }

        // Add Special if the list is not empty
        if (!specialFilters.isEmpty()) {
            addFilterCategory(categoryHolder, "special", specialFilters);
        }

        if (!validityFilters.isEmpty()) {
            addFilterCategory(categoryHolder, "validity", validityFilters);
        }

        if (!priceFilters.isEmpty()) {
            addFilterCategory(categoryHolder, "price", priceFilters);
        }
    }

    private void addFilterCategory(ViewGroup categoryHolder, String categoryType, List filters) {
        // Inflate row from xml and add to container
        View categoryView = LayoutInflater.from(getContext()).inflate(R.layout.recharge_filter_v2_categoryrow, categoryHolder, false);
        int resourceId;
        // Only the four keys passed by addFilterCategories reach this switch. Any other key throws
        // ResponseBugException.
        switch (categoryType) {
            case "price":
                resourceId = R.string.price;
                break;
            case "validity":
                resourceId = R.string.validity;
                break;
            case "special":
                resourceId = R.string.special;
                break;
            case "type":
                resourceId = R.string.recharge_plan_section_title;
                break;
            default:
                throw new ResponseBugException("Invalid category type : " + categoryType);
        }
        mu.screen.setText(categoryView, R.id.category_title, resourceId);

        // Add filter chips to category
        GridLayout chipHolder = (GridLayout) categoryView.findViewById(R.id.filter_v2_chip_container);
        for (Object obj : filters) {
            RechargeFilter filter = (RechargeFilter) obj;
            // Create filter chip
            TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.recharge_filter_chip, chipHolder, false);
            bindFilterChip(chip, filter);
            chipHolder.addView(chip);
        }
        categoryHolder.addView(categoryView);
    }

    private void bindFilterChip(TextView chip, RechargeFilter filter) {
        chip.setText(filter.getDisplayName(op));
        // The keyed tag holds the filter, while the plain tag holds "selected" or "unselected".
        // They are separate slots.
        chip.setTag(R.string.filter_chip_id, filter);
        // Special handling for new plans
        if (filter == RechargeFilter.NEW) {
            chip.setBackgroundResource(R.drawable.filter_chip_new);
            chip.setTextColor(mu.screen.getColorStateList(R.color.filter_chip_new_txt_color));
        }

        // Set selection status
        boolean selected = selectedFilters.contains(filter);
        if (selected) {
            // Here the list already matches, so select and deselect only set the tag and the
            // selected flag.
            selectFilterChip(chip);
        } else {
            deselectFilterChip(chip);
        }

        // Add click behaviour
        chip.setOnClickListener(new FilterChipClickListener(this, filter, chip));
    }

    void selectFilterChip(TextView chip) {
        RechargeFilter filter = (RechargeFilter) chip.getTag(R.string.filter_chip_id);
        // FilterChipClickListener reads this plain tag to decide which way to toggle.
        chip.setTag("selected");
        chip.setSelected(true);
        // The contains check stops repeated selects from adding a filter twice.
        if (!selectedFilters.contains(filter)) selectedFilters.add(filter);
    }

    void deselectFilterChip(TextView chip) {
        RechargeFilter filter = (RechargeFilter) chip.getTag(R.string.filter_chip_id);
        chip.setTag("unselected");
        chip.setSelected(false);
        // remove(Object) drops the first equal entry.
        if (selectedFilters.contains(filter)) selectedFilters.remove(filter);
    }

}
