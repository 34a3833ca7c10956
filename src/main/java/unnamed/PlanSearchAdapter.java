/*
 * Shows a flat list of plan Json objects, one row per plan, each bound into a PlanWithTagsHolder
 * with the phone number, operator, circle and product codes fixed at construction. Every row uses
 * the same layout. setPlans swaps the backing list without notifying, so the caller must call a
 * notify method afterwards for the RecyclerView to redraw.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.screen.recharge.RechargePlanSearchActivity;
import in.zalridor.mu.ds.Json;

import java.util.Collections;
import java.util.List;

public final class PlanSearchAdapter extends RecyclerView.Adapter {

  private String phoneNumber;
  private String operatorCode;
  private String circleCode;
  private String productCode;
  private boolean quickRecharge;
  /**
   * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it must
   * be non-null.
   */
  private List<Json> plans;

  final RechargePlanSearchActivity searchActivity;
  private RechargePlanSearchActivity rechargeActivity;

  public PlanSearchAdapter(RechargePlanSearchActivity searchActivity, RechargePlanSearchActivity
      rechargeActivity, String
      phoneNumber, String operatorCode, String circleCode, String productCode, List<Json>
      rechargePlans, boolean quickRecharge) {
    super();

    this.searchActivity = searchActivity;
    this.rechargeActivity = rechargeActivity;
    this.phoneNumber = phoneNumber;
    this.operatorCode = operatorCode;
    this.circleCode = circleCode;
    this.productCode = productCode;
    this.quickRecharge = quickRecharge;
    this.plans = rechargePlans;
  }

  /**
   * Replaces the list shown; the caller notifies the adapter.
   */
  public static List setPlans(PlanSearchAdapter adapter, List plans) {
    // Returns the same list it was given, so the caller can use the result in the same expression.
    adapter.plans = plans;
    return plans;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
        .child_plan_with_tags, parent, false);
    // The holder receives rechargeActivity, not searchActivity.
    return new PlanWithTagsHolder(this.rechargeActivity, view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    PlanWithTagsHolder planHolder = (PlanWithTagsHolder) holder;
    // No category and an empty filter list are passed, so rows are bound without any filter
    // context.
    planHolder.bindWithTags(this.phoneNumber, this.circleCode,
        this.productCode, this.operatorCode, this.plans.get(position), this.quickRecharge, null,
        Collections.<RechargeFilter>emptyList());

    // The last row hides its divider; INVISIBLE keeps the row's height unchanged, unlike GONE.
    if (position == (getItemCount() - 1)) {
      planHolder.divider.setVisibility(View.INVISIBLE);
    } else {
      planHolder.divider.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return plans.size();
  }
}
