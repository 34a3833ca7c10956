/*
 * Walks the user through turning on the accessibility service, shown as numbered step views whose
 * enabled state and colours mark progress. Xiaomi devices get a second auto-start step. Other
 * devices instead request a server list of task-killer packages and, once step one is done, show
 * which of those are installed. The OK button stays disabled and grey until advanceSteps marks
 * step one done. The killer list and step progress can arrive in either order, so the flags
 * killerAppsLoaded and stepsAdvanced let whichever comes second display the list. Static methods
 * let other classes set the request id and waiting flag, and trigger relaunch or advance.
 */
package in.zalridor.bi.ui.screen.error;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccErrorAccessibilityClickListener;
import unnamed.AccErrorOkClickListener;
import unnamed.AccessibilityConnectionListener;
import unnamed.FontType;
import unnamed.Manufacturer;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;
import unnamed.XiaomiAutoStartClickListener;

public class AccErrorActivity extends BaseActivity {

    private static final MuEnvironment mu = MuEnvironment.get("AccError");
    private AccessibilityConnectionListener stepManager
            = new AccessibilityConnectionListener(this, null);
    /**
     * Id of a request set from outside through setAccRequestId; a success response for it
     * relaunches the screen and marks step two done.
     */
    private int accRequestId;
    /**
     * Set from outside; while it is true, resuming with the service enabled restarts the app UI.
     */
    private boolean waitingForAccService;
    private int taskKillersRequestId;
    /**
     * Installed task-killer packages; created only on non-Xiaomi devices, which are the only ones
     * that request and show the list.
     */
    private List killerApps;
    /**
     * killerAppsLoaded and stepsAdvanced record the two events that must both happen before
     * showKillerApps runs.
     */
    private boolean killerAppsLoaded;
    private boolean stepsAdvanced;

    /**
     * Each static setter stores the value in the given instance and returns it unchanged.
     */
    public static int setAccRequestId(AccErrorActivity activity, int requestId) {
        activity.accRequestId = requestId;
        return requestId;
    }

    public static AccessibilityConnectionListener getStepManager(AccErrorActivity activity) {
        return activity.stepManager;
    }

    public static MuEnvironment checkLaunchState() {
        return mu;
    }

    public static boolean setWaitingForAccService(AccErrorActivity activity, boolean waiting) {
        activity.waitingForAccService = waiting;
        return waiting;
    }

    public static void triggerRelaunch(AccErrorActivity activity) {
        activity.relaunch();
    }

    public static void triggerAdvance(AccErrorActivity activity) {
        activity.advanceSteps();
    }

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getAoiScreenName() {
        return "acc_err";
    }

    /**
     * setScreen must come before the step setup, since every later findViewById looks in that
     * layout.
     */
    @Override
    public boolean onMuCreate(Bundle savedInstanceState, Json json) {
        if(!super.onMuCreate(savedInstanceState, json)) {
            return false;
        }

        setScreen(R.layout.screen_acc_error);

        if (mu.android.isDevice(Manufacturer.XIAOMI)) {
            setupXiaomiSteps();

        } else {
            // The list exists before the request is sent so the response handler can add to it.
            killerApps = new ArrayList();
            taskKillersRequestId = mu.ui.master.getGenericClientValue(mu, this,
                    "ACCESSIBILITY", "TASK_KILLERS");
            setupDefaultSteps();
        }


        Button okBtn = (Button) findViewById(R.id.btn_ok);
        // Greyed with a multiply tint to look disabled; advanceSteps enables it and tints it red.
        okBtn.setEnabled(false);
        Drawable disableBtn = okBtn.getBackground();
        disableBtn.setColorFilter(mu.screen.getColor(R.color.fade_grey), PorterDuff.Mode
                .MULTIPLY);

        okBtn.setOnClickListener(new AccErrorOkClickListener(this));

        // With the service already on (a recreation, or the relaunch once it connects), step one
        // is skipped straight away.
        if (mu.android.isAccServiceEnabled()) {
            advanceSteps();
        }

        return true;
    }

    @Override
    public void onMuResume() {
        super.onMuResume();

        // Restarts only when the service is on and a wait was flagged, so an ordinary resume with
        // the service already on does nothing here.
        if (mu.android.isAccServiceEnabled()) {

            if (waitingForAccService) {
                mu.ui.navigator.restartAppUi(this);
            }
        }
    }

    @Override
    public void onMuResponse(int requestId, ResponseCode responseCode, Json responseJson) {

        // Any failed response is passed to the base class and closes the screen, whichever request
        // it belongs to.
        if (responseCode != ResponseCode._SUCCESS_) {
            super.onMuResponse(requestId, responseCode, responseJson);
            finish();
            return;
        }

        mu.log.trace("onResponse {} {} {}", requestId, responseCode, responseJson);

        // On the accessibility response the screen relaunches itself and shows the second step as
        // done.
        if (requestId == accRequestId) {
            relaunch();
            deactivateStep(1);
            waitingForAccService = false;

        } else if (requestId == taskKillersRequestId) {
            Json taskKillerJson = responseJson.optJson("genericClientValue");
            // Only packages installed on this device are kept; for example, a list of three names
            // with one installed leaves killerApps with one entry.
            Iterable<String> packageArray = (Iterable<String>) taskKillerJson.optNewJsonArray("apps");

            for(String pkg : packageArray) {

                if(mu.android.isPackagePresent(pkg)) {
                    killerApps.add(pkg);
                }
            }

            killerAppsLoaded = true;
            // If step one is not done yet, advanceSteps shows the list once it runs.
            if (stepsAdvanced) {
                showKillerApps();
            }

        } else {
            super.onMuResponse(requestId, responseCode, responseJson);
        }

    }

    private void setupXiaomiSteps() {
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(R.string.xiaomi_service_desc);

        TextView contactTV = (TextView) findViewById(R.id.tv_contact);
        contactTV.setText(getString(R.string.keep_us_running));

        ViewGroup stepContainer = (ViewGroup) findViewById(R.id.layout_step_container);
        addStep(stepContainer, 0);
        addStep(stepContainer, 1);
        activateStep(0);
    }

    private void setupDefaultSteps() {
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(R.string.error_desc);

        TextView contactTV = (TextView) findViewById(R.id.tv_contact);
        contactTV.setText(getString(R.string.keep_us_running));

        ViewGroup stepContainer = (ViewGroup) findViewById(R.id.layout_step_container);
        addStep(stepContainer, 0);

        activateStep(0);
    }

    private void addStep(ViewGroup stepContainer, int stepIndex) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View stepView = layoutInflater.inflate(R.layout.step_incl, stepContainer, false);

        TextView stepDetailTV = (TextView) stepView.findViewById(R.id.tv_step_desc),
                stepIndexTV = (TextView) stepView.findViewById(R.id.tv_step_index),
                stepStatusTV = (TextView) stepView.findViewById(R.id.tv_status);

        // The index is also stored as the view's tag, which is how activateStep and deactivateStep
        // find the view later; step 1 also hides its pre-text.
        switch(stepIndex) {
            case 0:
                stepDetailTV.setText(getString(R.string.enable_accessibility_service));
                stepIndexTV.setText("1");
                stepView.setTag(0);
                stepView.setOnClickListener(new AccErrorAccessibilityClickListener(this));
                break;

            case 1:
                stepDetailTV.setText(getString(R.string.xiaomi_auto_start));
                stepIndexTV.setText("2");
                View preTextTV = stepView.findViewById(R.id.tv_step_pre_text);
                preTextTV.setVisibility(View.GONE);
                stepView.setTag(1);
                stepView.setOnClickListener(new XiaomiAutoStartClickListener(this));
                break;

            default:
                mu.asserT(false, "Invalid State: {}", stepIndex);
                break;
        }


        // Every step starts faded and disabled; activateStep then highlights the current one.
        stepIndexTV.setBackgroundColor(mu.screen.getColor(R.color.fade_black));
        stepStatusTV.setTextColor(mu.screen.getColor(R.color.fade_black));
        stepView.setEnabled(false);

        stepContainer.addView(stepView);
    }

    private void activateStep(int step) {
        mu.log.trace("Came to activate step {}", step);

        ViewGroup stepContainer = (ViewGroup) findViewById(R.id.layout_step_container);
        // The tag is a boxed Integer matched with equals, so the int passed here must be an index
        // given to addStep.
        View stepView = stepContainer.findViewWithTag(step);
        TextView stepIndexTV = (TextView) stepView.findViewById(R.id.tv_step_index),
                stepStatusTV = (TextView) stepView.findViewById(R.id.tv_status);

        stepIndexTV.setBackgroundColor(mu.screen.getColor(R.color.red));
        stepStatusTV.setTextColor(mu.screen.getColor(R.color.red));
        stepView.setEnabled(true);
    }

    private void deactivateStep(int step) {
        mu.log.trace("Came to deactivate step {}", step);

        ViewGroup stepContainer = (ViewGroup) findViewById(R.id.layout_step_container);
        View stepView = stepContainer.findViewWithTag(step);
        TextView stepIndexTV = (TextView) stepView.findViewById(R.id.tv_step_index),
                stepStatusTV = (TextView) stepView.findViewById(R.id.tv_status);

        stepIndexTV.setBackgroundColor(mu.screen.getColor(R.color.fade_black));
        // A finished step shows the done text in green and stops accepting taps.
        stepStatusTV.setText(R.string.done);
        stepStatusTV.setTextColor(mu.screen.getColor(R.color.green));
        stepView.setEnabled(false);
    }

    private void showKillerApps() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.battery_killer_heading));

        View killerAppTV = findViewById(R.id.tv_clear_application_settings);
        killerAppTV.setVisibility(View.GONE);

        ViewGroup container = (ViewGroup) findViewById(R.id.battery_killer_container);

        String killerAppText;

        // With no installed killers, a no-hit header is shown. Otherwise each app name is appended
        // on a new line starting with a dash, so two apps give two lines, and the result fills the
        // intro format string.
        if(killerApps.isEmpty()) {
            killerAppText = getString(R.string.battery_killer_no_hit_header);

        } else {
            String formattedAppList = "";

            for(String app : (List<String>) killerApps) {
                formattedAppList += "\n - " + boldText(mu.android.getAppName(app));
            }

            killerAppText = getString(R.string.battery_killer_intro, formattedAppList);
        }

        // Both variants are wrapped in the warning format and followed by a second row with fixed
        // text.
        String warningText = getString(R.string.battery_killer_warning, killerAppText);

        addInfoRow(container, warningText);
        addInfoRow(container, getString(R.string.infinity_killer_text));
    }

    private void addInfoRow(ViewGroup container, String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View infoRow = inflater.inflate(R.layout.info_row_incl, container, false);
        // Five dp of vertical padding, converted to pixels for the device density.
        infoRow.setPadding(0, mu.screen.dpToPx(5), 0, mu.screen.dpToPx(5));

        TextView infoTV = (TextView) infoRow.findViewById(R.id.tv_info);
        infoTV.setText(message);
        infoTV.setTextSize(18);
        infoTV.setTextColor(mu.screen.getColor(R.color.grey));
        infoTV.setTypeface(FontType.RL.getTypeface(this), Typeface.NORMAL);

        container.addView(infoRow);
    }

    private Spannable boldText(String appName) {
        SpannableStringBuilder style = new SpannableStringBuilder(appName);
        // The span runs from 0 to the name's length, covering the whole name.
        style.setSpan(new StyleSpan(Typeface.ITALIC), 0, appName.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    private void relaunch() {
        Intent intent = new Intent(this, AccErrorActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of this screen in the task
        // before that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs once step one is satisfied, either at creation when the service is already on or
     * through triggerAdvance.
     */
    private void advanceSteps() {

        deactivateStep(0);
        stepsAdvanced = true;

        // Xiaomi moves on to the auto-start step; other devices show the killer list only if it
        // has already arrived.
        if(mu.android.isDevice(Manufacturer.XIAOMI)) {
            activateStep(1);

        } else if (killerAppsLoaded) {
            showKillerApps();
        }

        Button okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setEnabled(true);
        Drawable disableBtn = okBtn.getBackground();
        disableBtn.setColorFilter(mu.screen.getColor(R.color.red), PorterDuff.Mode
                .MULTIPLY);
    }

}
