/*
 * Shows an inbox of JSON messages split into a capped pinned list and a time-sorted main list,
 * with an optional tag filter in a bottom sheet. loadData issues a request, onDataLoaded stores
 * the response fields, and paintUI partitions the messages and then renders them.
 * refreshFilterViews re-applies the tag filter to the existing adapter, without building a new
 * one. The fragment listens for an init-state event, which reloads when the language type changes,
 * and a message-read event, which redraws the list. Ad start, stop and destroy calls follow the
 * lifecycle callbacks, and selecting the screen records the newest publish time as last seen.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.landing.LandingSwipeRefreshLayout;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class InboxFragment extends MuFragment3 implements SwipeRefreshLayout.OnRefreshListener {

  @Override
  public Bundle getAoiScreenExitState() {

    int totalMsgWhileExit = -1;
    if (this.messages != null && !this.messages.isEmpty()) {
      totalMsgWhileExit = this.messages.size();
    } else {
      mu.dataBug("INBOX_FRAGMENT_AOI_EXIT_STATE", "Naya msg items null");
    }

    Bundle extraInfo = new Bundle(2);
    extraInfo.putString("lng_code", (String) mu.app.getInitState("nayaLanguage", ""));
    extraInfo.putInt("msg_count", totalMsgWhileExit);

    return extraInfo;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public String getPageTitle() {
    return mu.screen.getString(R.string.pg_nay_t);
  }

  @Override
  public String getFragmentTag() {
    return "Screen.Landing.Inbox.Tag";
  }

  @Override
  public String getAoiScreenName() {
    return "inb";
  }

  /**
   * Static, so every instance of this fragment shares one environment.
   */
  static final MuEnvironment mu = MuEnvironment.get("InboxFragment");
  private LandingSwipeRefreshLayout swipeRefresh;
  /**
   * canRefresh comes from the server response and gates swipe-refresh. refreshPending tells the
   * next renderList to load an ad.
   */
  private boolean canRefresh, refreshPending;
  /**
   * pinItemCount caps the pinned list. lastSeenReqId lets onMuResponse recognise the reply to the
   * last-seen write.
   */
  private int pinItemCount, lastSeenReqId;
  /**
   * messages and pinned are the partitioned sources. The shown lists are their filtered views and
   * are the same list objects when no tag is selected.
   */
  private List<Json> messages, pinned, shownPinned, shownMessages;
  private InboxListAdapter adapter;
  private ScrollLogListener scrollLogListener;
  private String language;
  /**
   * Defaults to Long.MIN_VALUE when the response omits it, and is handed to the adapter.
   */
  private long firstReadTs;

  private List categories;
  /**
   * Not cleared by onDataLoaded, so a reload keeps the current tag filter. selectTag and
   * deselectTag change it.
   */
  List<String> selectedTags = new ArrayList<>();

  private List lngCodes;

  ViewGroup inboxView;

  public InboxFragment() {
  }

  public static InboxFragment newInstance() {
    InboxFragment inboxFragment = new InboxFragment();
    return inboxFragment;
  }

  @Override
  public void onMuCreate(Bundle state) {

    super.onMuCreate(state);
    // Paired with the unsubscribe in onMuDestroy, so this subscription spans the whole fragment
    // lifetime, not just the view.
    mu.eventBus.subscribe(this, "INIT_STATE");
  }

  @Override
  public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = super.onMuCreateView(inflater, container, savedInstanceState);
    // Inflated against containerContent with attachToRoot false and added explicitly below. The
    // method returns the base class view, not this one.
    this.inboxView = (ViewGroup) inflater.inflate(R.layout.fragment_inbox, containerContent, false);
    this.swipeRefresh = inboxView.findViewById(R.id.swipe_refresh);
    this.swipeRefresh.setColorSchemeResources(R.color.cA6);
    this.swipeRefresh.setOnRefreshListener(this);
    this.containerContent.addView(inboxView);

    return view;
  }

  @Override
  public void onMuStart() {
    super.onMuStart();

    if (adapter != null)
    adapter.startAdTimer();
  }

  @Override
  public void onMuStop() {

    if (adapter != null)
    adapter.stopAdTimer();

    super.onMuStop();
  }

  @Override
  public void onMuViewCreated(View view, Bundle savedInstanceState) {

    super.onMuViewCreated(view, savedInstanceState);
    // Tied to the view lifetime and removed in onMuDestroyView. onDataLoadFailed also removes it.
    mu.eventBus.subscribe(this, "UiEvent.NayaMessageRead.EventId");

  }

  @Override
  public void onMuDestroyView() {

    if (adapter != null)
      adapter.destroyAd();

    mu.eventBus.unsubscribe(this, "UiEvent.NayaMessageRead.EventId");
    super.onMuDestroyView();
  }

  @Override
  public void onMuDestroy() {

    mu.eventBus.unsubscribe(this, "INIT_STATE");
    super.onMuDestroy();
  }

  @Override
  public void onRefresh() {

    // The spinner is cleared at once whether or not a reload is allowed. When refresh is disabled
    // only a toast is shown.
    swipeRefresh.setRefreshing(false);
    if (canRefresh) {
      loadData();
      refreshPending = true;
    } else {
      mu.screen.showToast(R.string.try_again_later);
    }
  }

  @Override
  protected void onMuEvent(String eventId, Json eventData) {

    switch (eventId) {
      case "INIT_STATE":

        // Does nothing until onDataLoaded has set language. It reloads only when the new naya
        // language, "en" if absent, maps to a different AppLocale type than the loaded one.
        if (mu.string.isNotBlank(language)) {

          eventData = eventData.optNewJson("INIT_STATE_JSON");
          AppLocale type1 = AppLocale.getType(language),
              type2 = AppLocale.getType(eventData.optString("nayaLanguage", "en"));

          if (type1 != type2) {
            loadData();
          }
        }

        break;

      case "UiEvent.NayaMessageRead.EventId":
        if (adapter != null)
          adapter.notifyDataSetChanged();
        break;

      default:
        super.onMuEvent(eventId, eventData);
        break;
    }
  }

  @Override
  protected void onMuResponse(int reqId, ResponseCode code, Json respData, boolean isDialog) {

    if (code != ResponseCode._SUCCESS_) {

      // Failures always go to the base handler, with isDialog forced to true.
      super.onMuResponse(reqId, code, respData, true);
    } else {

      // A successful last-seen write is only logged. Other successful responses, such as the data
      // load, go to the base handler.
      if (reqId == lastSeenReqId) {
        mu.log.trace("Last seen publishTs set successfully");
      } else {
        super.onMuResponse(reqId, code, respData, isDialog);
      }
    }
  }

  @Override
  public void loadData() {

    this.dataLoadReqId = mu.ui.umbrella.getNayaFragmentData(mu, this);
  }

  @Override
  public void onDataLoaded(Json response) {

    // Each load replaces these fields. Only pinItemCount is read with getInt and no default,
    // unlike the optional reads around it.
    Json nayaFragData = response.optJson("nayaFragmentData");
    this.messages = nayaFragData.optNewJsonArray("nayaMessages");
    this.canRefresh = nayaFragData.optBoolean("canRefresh", false);
    this.firstReadTs = nayaFragData.optLong("firstReadTs", Long.MIN_VALUE);
    this.lngCodes = nayaFragData.optStringList("lngCodes");
    this.pinItemCount = nayaFragData.getInt("pinItemCount");
    this.categories = nayaFragData.optNewJsonArray("categories");

    this.language = (String) mu.app.getInitState("nayaLanguage");

    // Runs on the raw message list, before paintUI removes future-dated and pinned items.
    mu.ui.uiSettings.resetInboxSettings(this.messages);
  }

  @Override
  public void paintUI() {

    // Partitioning must come first, because renderList and filterByTags read pinned.
    partitionMessages();
    renderList();
  }

  @Override
  public void onDataLoadFailed(ResponseCode responseCode) {

    mu.dataBug("NAYA_PAGE_DATA_LOAD_FAILED", "ResponseCode:{}", responseCode.getAoiName());
    // After a failed load, message-read events no longer reach this fragment.
    mu.eventBus.unsubscribe(this, "UiEvent.NayaMessageRead.EventId");
  }

  @Override
  public void onMuSelect() {

    // Relies on paintUI having run: pinned is read below.
    if (adapter != null)
      adapter.loadAd();
    // When every message was pinned or dropped as future-dated, nothing is written as last seen.
    if (this.messages.isEmpty())
      return;

    // Takes the first item of the sorted non-pinned list as the top message.
    long topMsgPubTime = this.messages.get(0).getLong("publishTS");
    this.lastSeenReqId = mu.ui.globalUtils.setNayaLastSeenPubTS(mu, this, topMsgPubTime);

    // Uses the larger of the top non-pinned and the first pinned publish time, with -1 when
    // nothing is pinned. The stored value only moves up: with a top message of 1000, a pinned one
    // of 1500 and a stored 1200, 1500 is stored.
    long topPinnedMsgPubTime = this.pinned.isEmpty() ? -1 : this.pinned.get(0).getLong("publishTS");
    if (topMsgPubTime > topPinnedMsgPubTime) {
      topPinnedMsgPubTime = topMsgPubTime;
    }

    if (mu.ui.uiSettings.getLatestNayaPubTs() < topPinnedMsgPubTime) {
      mu.ui.uiSettings.setLatestNayaPubTs(topPinnedMsgPubTime);
    }
  }

  // ------------------- private methods ------------------- //

  // drops messages published in the future and moves up to pinItemCount pinned ones into their own list
  private void partitionMessages() {

    // pinned is rebuilt on every call, while messages is edited in place.
    this.pinned = new ArrayList<>();
    for (Iterator<Json> i = this.messages.iterator(); i.hasNext(); ) {
      Json item = i.next();
      // A missing publishTS becomes Long.MIN_VALUE, which is never in the future, so such items
      // are kept.
      long pubTs = item.optLong("publishTS", Long.MIN_VALUE);
      if (pubTs > mu.date.getTime()) {
        i.remove();
        continue;
      }
      if (!item.optBoolean("pinned", false)) {
        continue;
      }
      // Once the cap is reached, later items are still checked for a future time but not pinned.
      // With a cap of 0 or less, every pinned item is taken.
      if (this.pinItemCount > 0 && this.pinned.size() >= this.pinItemCount) {
        continue;
      }
      this.pinned.add(item);
    }
    // Pinned items leave the main list. With a cap of 2 and pinned items A, B and C in that order,
    // A and B are pinned and C stays among the regular messages.
    this.messages.removeAll(this.pinned);
    Collections.sort(this.messages, new PublishTimeComparator(this));
  }

  private void filterByTags() {
    // With no tags selected, the shown lists point at the source lists themselves, with no copy.
    if (selectedTags.isEmpty()) {
      shownMessages = messages;
      shownPinned = pinned;
    } else {
      shownPinned = new ArrayList<>();
      // An item is kept if it carries any one of the selected tags. With x and y selected, an item
      // tagged only y is shown.
      for (Json item : pinned) {
        JsonArray itemTaggs = item.optNewJsonArray("tags");
        for (String filterTag : selectedTags) {
          if (itemTaggs.contains(filterTag)) {
            shownPinned.add(item);
            break;
          }
        }
      }
      shownMessages = new ArrayList<>();
      for (Json item : messages) {
        JsonArray itemTaggs = item.optNewJsonArray("tags");
        for (String filterTag : selectedTags) {
          if (itemTaggs.contains(filterTag)) {
            shownMessages.add(item);
            break;
          }
        }
      }
    }
  }


  private void renderList() {

    RecyclerView recyclerView = this.inboxView.findViewById(R.id.naya_list);
    TextView emptyFeed = this.inboxView.findViewById(R.id.empty_feed);

    filterByTags();

    // The early return leaves the old adapter, scroll listener and filter sheet untouched.
    if (shownMessages.isEmpty() && shownPinned.isEmpty()) {

      emptyFeed.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      return;
    }

    emptyFeed.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);

    // The old adapter's ad is stopped and destroyed before it is replaced, so two adapters never
    // run ads at once.
    if (adapter != null) {
      adapter.stopAdTimer();
      adapter.destroyAd();
    }
    adapter = new InboxListAdapter(this, shownMessages, shownPinned, this.firstReadTs, this.activity);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);

    // This is the only place refreshPending is cleared, so an ad loads once after each allowed
    // swipe-refresh.
    if (this.refreshPending) {
      this.refreshPending = false;
      adapter.loadAd();
    }

    // Removing the previous listener keeps repeated renders from stacking scroll listeners.
    if (scrollLogListener != null)
      recyclerView.removeOnScrollListener(scrollLogListener);
    scrollLogListener = new ScrollLogListener(this);
    recyclerView.addOnScrollListener(scrollLogListener);

    // With no categories from the server, the filter sheet and its controls are never set up.
    if (categories.isEmpty()) {
      return;
    }

    View bottomSheet = inboxView.findViewById(R.id.filter_sheet_bottom);
    bottomSheet.setVisibility(View.VISIBLE);
    final BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomSheet);
    sheetBehavior.setPeekHeight(mu.screen.dpToPx(60));
    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    ViewGroup sheetContent = inboxView.findViewById(R.id.sheet_content);
    View sheetView = buildTagSheet(inboxView, sheetContent);
    // Replaces any sheet content left by an earlier render.
    sheetContent.removeAllViews();
    sheetContent.addView(sheetView);
    updateTagSummary(inboxView);
    setFabIcon(inboxView, R.string.ic_fab_status_close);

    View overlay = inboxView.findViewById(R.id.overlay);
    overlay.setOnClickListener(new OutsideClickCollapser(this, sheetBehavior));

    sheetBehavior.setBottomSheetCallback(new FilterSheetCallback(this, overlay));

    View fabFilter = inboxView.findViewById(R.id.fab_filter);
    fabFilter.setOnClickListener(new FilterToggleClick(this, sheetBehavior));

    // The view must hold focus for BackKeyListener to receive key events.
    inboxView.setFocusableInTouchMode(true);
    inboxView.requestFocus();
    inboxView.setOnKeyListener(new BackKeyListener(this, sheetBehavior));
  }


  /**
   * Collapses the sheet, re-filters, and pushes the new lists into the existing adapter through
   * setItems. The sheet and the summary are looked up in the view passed in, while the list and
   * the empty label come from the field.
   */
  void refreshFilterViews(View inboxView) {
    final BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(inboxView.findViewById(R.id.filter_sheet_bottom));
    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    RecyclerView recyclerView = this.inboxView.findViewById(R.id.naya_list);
    TextView emptyFeed = this.inboxView.findViewById(R.id.empty_feed);

    filterByTags();

    if (shownMessages.isEmpty() && shownPinned.isEmpty()) {
      emptyFeed.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      emptyFeed.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter.setItems(shownMessages, shownPinned, true);
    }
    updateTagSummary(inboxView);

    TextView clearTags = inboxView.findViewById(R.id.clear_filter);
    if (selectedTags.isEmpty()) {
      clearTags.setVisibility(View.GONE);
    } else {
      clearTags.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the "all" string when nothing is selected, otherwise the joined tag names.
   */
  private void updateTagSummary(View inboxView) {
    String title = selectedTags.isEmpty() ?
        getString(R.string.all) : joinSelectedTags();
    TextView tagSummary = inboxView.findViewById(R.id.tag_summary);
    tagSummary.setText(getString(R.string.recent_items_for_tags, title));
  }

  /**
   * Joins with a comma and a space and no trailing separator: a and b give "a, b".
   */
  private String joinSelectedTags() {
    String selectedString = "";
    for (int i = 0; i < selectedTags.size(); i++) {
      selectedString += selectedTags.get(i);
      if (i < selectedTags.size() - 1) {
        selectedString += ", ";
      }
    }
    return selectedString;
  }

  View buildTagSheet(View view, ViewGroup sheetContent) {

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View contentView = inflater.inflate(R.layout.sheet_filter_tags, sheetContent, false);

    ViewGroup tf1ParentContainer = contentView.findViewById(R.id.tf1_list);

    //tagCategoryView-------------------------------------------------------
    View tagCategoryView = LayoutInflater.from(getContext()).inflate(R.layout.tag_category, tf1ParentContainer, false);
    // The category name header is hidden, so the sheet shows a single flat grid of tag chips.
    tagCategoryView.findViewById(R.id.tf_name).setVisibility(View.GONE);
    GridLayout tagContainer = tagCategoryView.findViewById(R.id.tag_container);

    // Each category is cast to String, so categories must hold strings only.
    for (Object category : categories) {
      TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_box, tagContainer, false);
      bindTagChip(tagView, (String) category);
      tagContainer.addView(tagView);
    }
    tf1ParentContainer.addView(tagCategoryView);
    //-----------------------------------------------------------------------

    TextView clearTags = contentView.findViewById(R.id.clear_filter);
    if (selectedTags.isEmpty()) {
      clearTags.setVisibility(View.GONE);
    } else {
      clearTags.setVisibility(View.VISIBLE);
    }
    // The click handler gets the outer view passed to this method, not the inflated sheet.
    clearTags.setOnClickListener(new ClearFilterClick(this, view));
    return contentView;
  }

  private void bindTagChip(TextView tagView, String category) {
    tagView.setText(category);
    // The category is kept under a keyed tag, which the plain setTag calls in selectTag and
    // deselectTag don't overwrite.
    tagView.setTag(R.string.tag_identifier, category);
    if (selectedTags.contains(category)) {
      selectTag(tagView);
    } else {
      deselectTag(tagView);
    }
    tagView.setOnClickListener(new TagToggleClick(this, category, tagView));
  }

  /**
   * Marks the chip selected and adds its category to selectedTags once, without duplicates.
   */
  void selectTag(TextView button) {
    String tagName = (String) button.getTag(R.string.tag_identifier);
    button.setTag("selected");
    button.setSelected(true);
    if (!selectedTags.contains(tagName)) {
      selectedTags.add(tagName);
    }
  }

  /**
   * The reverse of selectTag: clears the selected state and removes the category if present.
   */
  void deselectTag(TextView button) {
    String tagName = (String) button.getTag(R.string.tag_identifier);
    button.setTag("unselected");
    button.setSelected(false);
    if (selectedTags.contains(tagName)) {
      selectedTags.remove(tagName);
    }
  }

  void setFabIcon(View view, int iconId) {
    FloatingActionButton fab = view.findViewById(R.id.fab_filter);
    fab.setImageDrawable(new IconDrawable(getContext(), "mu", iconId, 28, R.color.white));
  }

}
