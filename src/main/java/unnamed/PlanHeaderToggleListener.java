/*
 * Toggles the plan details panel of RechargePlanDetailsActivity when its header is clicked. It
 * keeps the expand icon, the plan text's line limit and the header title in step with the panel.
 * Each click first rewrites the header title, then flips the panel between GONE and VISIBLE and
 * logs which way it went.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.bi.ui.screen.rechargepay.RechargePlanDetailsActivity;

public final class PlanHeaderToggleListener extends MuClickListener {

    final RechargePlanDetailsActivity activity;
    final RelativeLayout detailsLayout;

    public PlanHeaderToggleListener(RechargePlanDetailsActivity activity, RelativeLayout detailsLayout) {
        this.activity = activity;
        this.detailsLayout = detailsLayout;
    }

    @Override
    public void onMuClick(View view) {
        MuTextView header = (MuTextView) activity.findViewById(R.id.header);
        String operatorName = Operator.getUiOperatorName(RechargePlanDetailsActivity.getOpCode(activity));
        String title = activity.getString(R.string.plan_details_with_op, operatorName);
        header.setText(title);

        // Only GONE counts as collapsed, so a panel left INVISIBLE is treated as expanded and gets
        // collapsed by this click.
        if (detailsLayout.getVisibility() == View.GONE) {
            detailsLayout.setVisibility(View.VISIBLE);
            RechargePlanDetailsActivity.getExpandIcon(activity).setRotation(-90);
            // When expanded, the plan text shows in full with no line cap or ellipsis; when
            // collapsed, it is cut to 4 lines ending in an ellipsis.
            RechargePlanDetailsActivity.getPlanTextView(activity).setMaxLines(Integer.MAX_VALUE);
            RechargePlanDetailsActivity.getPlanTextView(activity).setEllipsize(null);

            activity.logAction("hdr_exp");
            // The last-check refresh runs only on expand, never on collapse.
            RechargePlanDetailsActivity.refreshLastCheck(activity);

        } else {

            detailsLayout.setVisibility(View.GONE);
            RechargePlanDetailsActivity.getExpandIcon(activity).setRotation(90);
            RechargePlanDetailsActivity.getPlanTextView(activity).setMaxLines(4);
            RechargePlanDetailsActivity.getPlanTextView(activity).setEllipsize(TextUtils.TruncateAt.END);

            activity.logAction("hdr_col");
        }
    }
}
