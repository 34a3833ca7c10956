/*
 * Runs a step dialog that first gets SMS and contacts permissions, then reads old SMS, and moves a
 * progress value through fixed steps. newInstance puts the SIM JSON and its serial into the
 * arguments, and onMuCreate reads them back. The view opens on the SMS permission step.
 * checkPermissions asks for SMS, then contacts, and starts the reading step once both are held;
 * each permission result calls it again. Responses to the read-SMS request go to the reading step,
 * and a completion-timer response moves to the completion step.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.Arrays;

public final class RechargeAdvisorDialog extends StepDialogFragment {

    /**
     * Shared environment returned by getMu and used here for logging, toasts, the event bus and
     * async work.
     */
    static final MuEnvironment LOG = MuEnvironment.get("RechargeAdvisorDialog");

    Json sim;
    String simSerial;

    @Override
    public MuEnvironment getMu() {
        return LOG;
    }

    public static RechargeAdvisorDialog newInstance(Json sim) {
        Bundle args = new Bundle();
        RechargeAdvisorDialog dialog = new RechargeAdvisorDialog();
        ParcelableJson parcelableJson = new ParcelableJson(sim);
        // The serial is also stored on its own and read back into simSerial.
        args.putString("simSerial", sim.getString("serial"));
        args.putParcelable("sim", parcelableJson);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getDialogIcon() {
        return getString(R.string.font_search);
    }

    @Override
    public void onMuCreate(Bundle iState) {
        super.onMuCreate(iState);
        Bundle args = getArguments();
        ParcelableJson parcelableJson = (ParcelableJson) args.getParcelable("sim");
        this.simSerial = args.getString("simSerial");
        this.sim = parcelableJson.toJson();
    }

    @Override
    public void onMuViewCreated(View view, Bundle savedInstanceState) {
        super.onMuViewCreated(view, savedInstanceState);
        LOG.log.debug("onMuViewCreated");
        showPage("sms_perm");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LOG.log.info("reqCode:{} perm:{} grantResult:{}", requestCode,
                LOG.array.toString(permissions), Arrays.toString(grantResults));
        PermissionGroup group = PermissionGroup.getByRequestCode(requestCode);
        // Only the first grant result is checked; an empty result array (an interrupted request)
        // changes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // When denied, the request starts over if a rationale may still be shown; otherwise
            // only a toast is shown.
            if (group.shouldShowRationale(getActivity())) {
                checkPermissions();
            }
            else {
                LOG.screen.showToast(R.string.toast_settings_open);
            }
        }
        else if (grantResults.length > 0) {
            // On grant, a Permission event naming the group is posted before the next missing
            // permission is checked.
            Json eventJson = new Json();
            eventJson.put("group", group);
            LOG.eventBus.post(LOG, "Permission.EventId", eventJson);
            checkPermissions();
        }
    }

    private void requestPermission(PermissionGroup group) {
        BasicBaseActivity baseActivity = (BasicBaseActivity) getActivity();
        // When a rationale is due, a dialog explains it first and its buttons decide. Otherwise
        // the system request goes out at once with the group's permissions and request code, and
        // onRequestPermissionsResult maps that code back to the group.
        if (group.shouldShowRationale(baseActivity)) {
            Bundle params = new Bundle(1);
            params.putString("perm_group", SimCallUtils.getAoiName(group.toString()));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setMessage(group.rationalStr)
                    .setPositiveButton(getString(R.string.proceed), new RationalePositiveListener2(this, baseActivity, params, group))
                    .setNegativeButton(getString(R.string.d_cancel), new RationaleNegativeListener2(this, baseActivity, params));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            requestPermissions(group.groupPermissions, group.reqCode);
        }
    }

     /**
      * SMS is checked before contacts, so at most one permission is requested per call; with both
      * held, the reading step starts.
      */
     final void checkPermissions() {
         if (!PermissionGroup.SMS.hasPermission()) {
             requestPermission(PermissionGroup.SMS);
         }
         else if (!PermissionGroup.CONTACTS.hasPermission()) {
            requestPermission(PermissionGroup.CONTACTS);
         }
         else {
             startSmsReading();
         }
     }

    private void startSmsReading() {
        showPage("reading_sms");
    }

    /**
     * Progress already shown; each step animates from this value to its own target.
     */
    private int progress;
    private StepView page;

    private void showPage(String page) {
        LOG.log.trace("Came to loadPage for {}", page);
        switch (page) {
            case "sms_perm":
                setCurrentProgress(progress, 60);
                progress = 60;
                this.page = new SmsPermissionStep(this);
                break;
            case "postpaid_d":
                setCurrentProgress(progress, 60);
                progress = 60;
                this.page = new BillDateStep(this, simSerial);
                break;
            case "reading_sms":
                // Reading adds 30 to the current value, e.g. 60 after the permission step gives
                // 90.
                setCurrentProgress(progress, progress + 30);
                progress += 30;
                this.page = new ReadingSmsStep(this, this);
                break;
            case "reading_comple":
                setCurrentProgress(progress, 100);
                this.page = new ReadingCompleteStep(this);
                break;
            default:
                throw new ResponseBugException("Invalid page Tag :" + page);
        }
        showStep(this.page);
    }

    protected int readOldSmsReqId;

    @Override
    protected void onMuResponse(int reqId, ResponseCode beamStatus, Json json, boolean isDialog) {
        LOG.log.trace("mu response: {}", json);
        // Failures go to the base class with isDialog forced to false, whatever the caller passed.
        if (beamStatus != ResponseCode._SUCCESS_) {
            super.onMuResponse(reqId, beamStatus, json, false);
            return;
        }

        // Responses are acted on only while the reading step is current, so any that arrive after
        // the page has moved on are ignored.
        if (reqId == readOldSmsReqId) {
            if (page instanceof ReadingSmsStep) {
                ((ReadingSmsStep) page).handleStatus(json);
            }
        }
        else if (reqId == completionTaskId) {
            if (page instanceof ReadingSmsStep) {
                showPage("reading_comple");
            }
        }
        else {
            super.onMuResponse(reqId, beamStatus, json, isDialog);
        }
    }

    final void readOldSms() {
        readOldSmsReqId = LOG.ui.rechargeMonitor.readOldSms(LOG, this);
    }

    private int completionTaskId;

    final void startCompletionTimer() {
        // Repeats at 1000 ms intervals; the id is kept so onMuResponse can recognise the timer's
        // responses.
        completionTaskId = LOG.asyncBus.setInterval(LOG, this, "HALT_COMPLETION_TASK", 1000L, 1000L);
    }
}
