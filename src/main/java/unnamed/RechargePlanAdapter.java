/*
 * Builds a mixed RecyclerView list from a fixed set of plans and a current filter list. The rows
 * are an optional offer header with an action row, an optional expiry title, then plan headers and
 * plan rows or an empty-state row. The constructor copies plans and filters, then builds rows
 * either directly or through applyFilters. applyFilters recomputes filteredPlans from allPlans,
 * clears items and rebuilds them with buildItems, optionally calling notifyDataSetChanged.
 * getItemViewType reports each row's viewType, and onCreateViewHolder picks a layout and holder
 * for it. onBindViewHolder then casts the row back to its item class by holder type, so every
 * RowItem subclass must stay paired with its view type and holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

final class RechargePlanAdapter extends RecyclerView.Adapter {

  final static MuEnvironment log = MuEnvironment.get("RechargePlanAdapter");

  /**
   * Rows in display order; buildItems only appends, so every rebuild clears this list first.
   */
  private List<RowItem> items;
  /**
   * Copy of the constructor's plans; only read afterwards, and it is the source every filter pass
   * starts from.
   */
  private List<Json> allPlans;
  /**
   * Plans that pass all filter keys come first; with showAll the failing ones are appended after
   * them.
   */
  private List<Json> filteredPlans;
  // How many plans at the end of filteredPlans match no filter (shown with showAll).
  private int unmatchedCount;
  /**
   * When non-null and non-empty, buildItems adds an offer header followed by one action row for
   * it.
   */
  private Json offerJson;

  /**
   * The constructor stores a copy, but applyFilters stores the caller's list by reference.
   */
  private List<RechargeFilter> filters;

  private String phoneNumber;
  private String operatorCode;
  private String circleCode;
  private String productCode;
  private boolean quickRecharge;
  /**
   * OTHERS switches buildItems to grouping plans by SMS, roaming and other tags.
   */
  private SuggestionCategory category;

  /**
   * Long.MIN_VALUE means no expiry is known, and no expiry title row is added.
   */
  private long expiryTime;
  private RechargeBrowserActivity activity;

  RechargePlanAdapter(RechargeBrowserActivity activity, String phoneNumber, String operatorCode,
      String circleCode, String productCode, SuggestionCategory category, Json offerJson,
      List<Json> plans, List<RechargeFilter> filters, long expiryTime) {
    this.activity = activity;
    this.phoneNumber = phoneNumber;
    this.operatorCode = operatorCode;
    this.circleCode = circleCode;
    this.productCode = productCode;
    this.category = category;
    this.items = new ArrayList<>();
    this.filteredPlans = new ArrayList<>(plans);
    this.allPlans = new ArrayList<>(plans);
    this.offerJson = offerJson;
    // Taken from the activity rather than from a constructor argument.
    this.quickRecharge = activity.isQuickRecharge();
    this.expiryTime = expiryTime;
    this.filters = new ArrayList<>(filters);
    log.log.trace("PlanFilters {}", log.collection.toString(this.filters));
    // With no filters, filteredPlans already equals allPlans, so rows are built directly and
    // unmatchedCount stays 0.
    if (this.filters.isEmpty()) {
      buildItems();
      return;
    }
    // Filtering runs without notifying, since this builds the first list; showAll true keeps
    // non-matching plans listed after the matching ones.
    applyFilters(this.filters, false, true);
  }

  /**
   * Appends to items without clearing; callers must clear items before calling it again, or rows
   * are duplicated.
   */
  private void buildItems() {
    if (this.offerJson != null && !this.offerJson.isEmpty()) {
      this.items.add(new HeaderItem(this, log.screen.getString(R.string
          .offer_for_you), null));
      this.items.add(new ActionItem(this, this.offerJson));
    }

    if (this.expiryTime != Long.MIN_VALUE) {
      String expiryInfo = activity.getResources().getString(R.string.recharge_expiry_info,
          FancyTimeFormatter.getFancyDateTime(expiryTime));
      this.items.add(new TitleItem(this, expiryInfo));
    }

    // With no plans at all, only the offer and expiry rows appear: no header and no empty-state
    // row.
    if (this.allPlans.isEmpty()) {
      return;
    }

    if (this.category == SuggestionCategory.OTHERS) {
      // allPlans is non-empty here, so filteredPlans can only be empty after applyFilters ran with
      // showAll false and nothing matched; the header then reads 0 out of the total.
      if (this.filteredPlans.isEmpty()) {
        String title = log.screen.getString(R.string.num_out_of, this.filteredPlans.size(), this
            .allPlans.size());
        this.items.add(new HeaderItem(this, title, null));
        this.items.add(new EmptyItem(this, log.screen.getString(R.string.no_recharge_plan),
            log.screen.getString(R.string.suggest_change_search)));
      } else {

        List<Json> smsPlans = new ArrayList<>();
        List<Json> roamingPlans = new ArrayList<>();
        List<Json> miscPlans = new ArrayList<>();

        // Each plan lands in exactly one group; SMS is tested before ROAMING, so a plan tagged
        // with both counts as SMS. These totals over allPlans feed the headers in both branches
        // below.
        for (Json p : this.allPlans) {
          JsonArray tagsJson = p.optStringList("tags");
          if (log.string.equalsAny(RechargeTag.SMS.name(), tagsJson)) {
            smsPlans.add(p);
            continue;
          }

          if (log.string.equalsAny(RechargeTag.ROAMING.name(), tagsJson)) {
            roamingPlans.add(p);
            continue;
          }

          miscPlans.add(p);
        }

        // Each non-empty group gets a header with its count, e.g. 3 SMS, 0 roaming and 5 other
        // plans give two headers, so 10 rows in all.
        if (this.filters.isEmpty()) {
          if (!smsPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_plans, smsPlans.size(),
                RechargeTag.SMS.getValue());
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : smsPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }

          if (!roamingPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_plans, roamingPlans.size(),
                RechargeTag.ROAMING.getValue());
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : roamingPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }

          if (!miscPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_plans, miscPlans.size(), log
                .screen.getString(R.string.misc));
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : miscPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }
        } else {

          List<Json> filteredSMSPlans = new ArrayList<>();
          List<Json> filteredRoamingPlans = new ArrayList<>();
          List<Json> filteredMiscPlans = new ArrayList<>();

          // The same tag split, applied to filteredPlans. Each header shows the group's filtered
          // count against its total from allPlans. When showAll is set, filteredPlans also holds
          // the unmatched plans, so those are included in the counts. Within a group, matched
          // plans come before unmatched ones because filteredPlans keeps that order.
          for (Json p : this.filteredPlans) {
            JsonArray tagsJson = p.optStringList("tags");
            if (log.string.equalsAny(RechargeTag.SMS.name(), tagsJson)) {
              filteredSMSPlans.add(p);
              continue;
            }

            if (log.string.equalsAny(RechargeTag.ROAMING.name(), tagsJson)) {
              filteredRoamingPlans.add(p);
              continue;
            }

            filteredMiscPlans.add(p);
          }

          if (!filteredSMSPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_out_of, filteredSMSPlans.size(),
                smsPlans.size(), RechargeTag.SMS.getValue());
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : filteredSMSPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }

          if (!filteredRoamingPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_out_of, filteredRoamingPlans
                .size(), roamingPlans.size(), RechargeTag.ROAMING.getValue());
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : filteredRoamingPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }

          if (!filteredMiscPlans.isEmpty()) {
            String title = log.screen.getString(R.string.num_tag_out_of, filteredMiscPlans.size
                (), miscPlans.size(), log.screen.getString(R.string.misc));
            this.items.add(new HeaderItem(this, title, null));
            for (Json p : filteredMiscPlans) {
              this.items.add(new PlanItem(this, p));
            }
          }

        }


      }

    } else {

      // Outside OTHERS, plans are not grouped: one header, then every plan.
      if (this.filters.isEmpty()) {
        String title = log.screen.getString(R.string.num_plans, this.allPlans.size());
        this.items.add(new HeaderItem(this, title, null));
      } else {
        // Unmatched plans appended by showAll are subtracted from the count. For example, 10 plans
        // where 4 match with showAll gives filteredPlans of size 10 and unmatchedCount of 6, so
        // the header reads 4 out of 10.
        String title = log.screen.getString(R.string.num_out_of, this.filteredPlans.size()
            - this.unmatchedCount, this.allPlans.size());
        this.items.add(new HeaderItem(this, title, null));
      }

      if (this.filteredPlans.isEmpty()) {
        this.items.add(new EmptyItem(this, log.screen.getString(R.string.no_recharge_plan),
            log.screen.getString(R.string.suggest_change_search)));
      } else {
        // Includes the unmatched tail, with no separate header between matched and unmatched
        // plans.
        for (Json p : this.filteredPlans) {
          this.items.add(new PlanItem(this, p));
        }
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view;
    RecyclerView.ViewHolder vh = null;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // viewType comes from getItemViewType; the action row reuses the plan layout but binds through
    // SuggestedPlanHolder.
    switch (viewType) {

      case RowItem.VIEW_TYPE_PLAN:
        view = inflater.inflate(R.layout.child_plan_with_tags, parent, false);
        vh = new PlanWithTagsHolder(this.activity, view);
        break;

      case RowItem.VIEW_TYPE_ACTION:
        view = inflater.inflate(R.layout.child_plan_with_tags, parent, false);
        vh = new SuggestedPlanHolder(this.activity, view);
        break;

      case RowItem.VIEW_TYPE_HEADER:
        view = inflater.inflate(R.layout.child_info_view, parent, false);
        vh = new InfoViewHolder(this, view);
        break;

      case RowItem.VIEW_TYPE_EMPTY:
        view = inflater.inflate(R.layout.child_detail_view, parent, false);
        vh = new DetailViewHolder(this, view);
        break;

      case RowItem.VIEW_TYPE_TITLE:
        view = inflater.inflate(R.layout.child_title_view, parent, false);
        vh = new TitleViewHolder(this, view);
        break;

      default:
        // A view type outside the five known ones throws instead of returning a null holder.
        throw new ResponseBugException("Invalid View type : " + viewType);
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // Dispatch is by holder class, and each cast of items.get(position) relies on
    // onCreateViewHolder having paired that row's view type with this holder.
    if (holder instanceof InfoViewHolder) {
      InfoViewHolder infoHolder = (InfoViewHolder) holder;
      HeaderItem infoItem = (HeaderItem) this.items.get(position);
      infoHolder.bindInfo(infoItem.text, infoItem.detail);
      return;
    }

    if (holder instanceof PlanWithTagsHolder) {
      PlanWithTagsHolder planHolder = (PlanWithTagsHolder) holder;
      PlanItem item = (PlanItem) this.items.get(position);

      planHolder.bindWithTags(this.phoneNumber, this.circleCode, this.productCode, this
          .operatorCode, item.plan, this.quickRecharge, this.category, this.filters);

      // The divider is hidden on the last row and before any non-plan row, so each plan group ends
      // without one. The first test short-circuits, so position + 1 is never read past the end.
      if (position == (getItemCount() - 1) || !(this.items.get(position + 1) instanceof PlanItem)) {
        planHolder.divider.setVisibility(View.INVISIBLE);
      } else {
        planHolder.divider.setVisibility(View.VISIBLE);
      }

      return;
    }

    if (holder instanceof SuggestedPlanHolder) {
      SuggestedPlanHolder suggestedHolder = (SuggestedPlanHolder) holder;
      ActionItem item = (ActionItem) this.items.get(position);
      // Action rows get the category but not the filter list.
      suggestedHolder.bindSuggested(this.phoneNumber, this.circleCode, this.productCode, this
          .operatorCode, item.json, this.quickRecharge, this.category);
      return;
    }

    if (holder instanceof TitleViewHolder) {
      TitleViewHolder titleHolder = (TitleViewHolder) holder;
      TitleItem titleItem = (TitleItem) this.items.get(position);
      titleHolder.bindTitle(titleItem.title);
      return;
    }

    if (holder instanceof DetailViewHolder) {
      DetailViewHolder detailHolder = (DetailViewHolder) holder;
      EmptyItem item = (EmptyItem) this.items.get(position);
      detailHolder.bindDetail(item.message, item.title);
      return;
    }

  }

  // Plans matching the filters come first; with showAll the rest follow after them.
  void applyFilters(List<RechargeFilter> filters, boolean notify, boolean showAll) {
    // Stored before the early return, so later binds always pass the latest filters to plan rows.
    this.filters = filters;

    this.filteredPlans.clear();
    if (filters.isEmpty()) {
      this.filteredPlans = new ArrayList<>(allPlans);
      this.items.clear();
      buildItems();
      if (notify) {
        notifyDataSetChanged();
      }
      return;
    }

    // Filters are split by key. Any filter within a key is enough, but a plan must pass every key
    // that has filters. For example, type filters {A, B} with price filter {P} keep a plan whose
    // type is A or B and whose price matches P; a key with no filters is skipped.
    List<RechargeFilter> typeFilters = RechargeFilter.filterByKey("type", this.category, filters);
    List<RechargeFilter> specialFilters = RechargeFilter.filterByKey("special", this.category, filters);
    List<RechargeFilter> validityFilters = RechargeFilter.filterByKey("validity", this.category, filters);
    List<RechargeFilter> priceFilters = RechargeFilter.filterByKey("price", this.category, filters);
    List<Json> nonPriorityPlans = new ArrayList<>();
    for (Json plan : this.allPlans) {
      if (!typeFilters.isEmpty()) {
        if (!matchesAnyFilter(plan, typeFilters)) {
          // Because of continue, a failing plan is added to nonPriorityPlans once, at the first
          // key it fails; without showAll it is dropped.
          if (showAll) {
            nonPriorityPlans.add(plan);
          }

          continue;
        }
      }

      if (!specialFilters.isEmpty()) {
        if (!matchesAnyFilter(plan, specialFilters)) {
          if (showAll) {
            nonPriorityPlans.add(plan);
          }

          continue;
        }
      }

      if (!validityFilters.isEmpty()) {
        if (!matchesAnyFilter(plan, validityFilters)) {
          if (showAll) {
            nonPriorityPlans.add(plan);
          }

          continue;
        }
      }

      if (!priceFilters.isEmpty()) {
        if (!matchesAnyFilter(plan, priceFilters)) {
          if (showAll) {
            nonPriorityPlans.add(plan);
          }

          continue;
        }
      }

      this.filteredPlans.add(plan);
    }

    // Recorded so buildItems can subtract the appended tail from the matched count in its header.
    this.unmatchedCount = nonPriorityPlans.size();
    if (!nonPriorityPlans.isEmpty()) {
      this.filteredPlans.addAll(nonPriorityPlans);
    }

    this.items.clear();
    buildItems();
    if (notify) {
      notifyDataSetChanged();
    }
  }

  /**
   * An empty list returns false; callers only pass non-empty lists, so an unused key never rejects
   * a plan.
   */
  private boolean matchesAnyFilter(Json json, List<RechargeFilter> filters) {

    for (RechargeFilter filter : filters) {
      if (RechargeFilter.matches(json, filter)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Each row carries its own view type, so header, plan, action, title and empty rows can be
    // mixed in any order.
    RowItem item = this.items.get(position);
    return item.viewType;
  }


}
