/*
 * Handles the confirm tap in RechargeOtherDialog. It turns the operator and circle names shown in
 * its views into codes, logs them, and opens RechargeBrowserActivity with those codes, the plan
 * name and any preset number. If either code is blank, it only shows a toast and the dialog stays
 * open.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;

/* package */final class OtherSimOkListener extends MuClickListener {

    final RechargeOtherDialog dialog;

    OtherSimOkListener(RechargeOtherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        String op = dialog.operatorView.getText().toString();
        String opCode = Operator.getOperatorCode(op);
        String cr = dialog.circleView.getText().toString();
        String crCode = Circle.getCircleCode(cr);

        // Both codes are required; if either is blank, nothing is logged or opened.
        if (RechargeOtherDialog.log.string.isBlank(opCode) || RechargeOtherDialog.log.string.isBlank(crCode))
            RechargeOtherDialog.log.screen.showToast(R.string.choose_operator_circle);
        else {
            Bundle metaDataBundle = new Bundle();
            metaDataBundle.putString("op", opCode);
            metaDataBundle.putString("cr", crCode);
            dialog.logAction("other_sim_ok", metaDataBundle);
            BaseActivity activity = (BaseActivity) dialog.getActivity();
            Bundle bundle = new Bundle();
            bundle.putString("op", opCode);
            bundle.putString("cr", crCode);
            if (RechargeOtherDialog.log.string.isNotBlank(dialog.presetNumber)) {
                bundle.putString("number", dialog.presetNumber);
            }

            bundle.putString("source", "adhoc");
            bundle.putBoolean("simSwitch", true);
            bundle.putString("planTag", dialog.plan.name);

            Intent intent = new Intent(activity, RechargeBrowserActivity.class);
            intent.putExtras(bundle);
            // When the host is already RechargeBrowserActivity, it is finished and the new one
            // starts without animation, so the new screen replaces it instead of stacking on top.
            if (activity instanceof RechargeBrowserActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.finish();
            }
            RechargeOtherDialog.log.ui.navigator.invokeActivity(activity, intent);

            // Moving resultCode away from 100 stops onMuDismiss from reporting a cancel to the
            // activity.
            dialog.resultCode = 0;
            dialog.dismiss();
        }
    }
}
