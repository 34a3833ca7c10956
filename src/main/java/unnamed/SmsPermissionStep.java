/*
 * Step of RechargeAdvisorDialog asking for SMS permission. Its view has one button, whose listener
 * logs the SIM and calls the owner's checkPermissions. The id "sms_perm" tags logged actions while
 * the step is shown.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class SmsPermissionStep extends StepView {
    final RechargeAdvisorDialog owner;

    SmsPermissionStep(RechargeAdvisorDialog owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    View createView(ViewGroup container) {
        View view = LayoutInflater.from(RechargeAdvisorDialog.LOG.app.getContext()).inflate(R.layout.step_mnp_sms_perm, container, false);
        view.findViewById(R.id.sd_save).setOnClickListener(new SmsPermissionClickListener(this));
        return view;
    }

    @Override
    String getTitle() {
        return owner.getString(R.string.title_sms_permission);
    }

    @Override
    String getStepId() {
        return "sms_perm";
    }
}
