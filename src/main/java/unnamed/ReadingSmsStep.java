/*
 * Progress step of RechargeAdvisorDialog, shown while old SMS are read. createView builds the
 * view, resets progress to 0 and asks the callback dialog to start reading. Status updates then
 * arrive through handleStatus, which either moves the bar and coloured circles or finishes the
 * step. On done, it sets the dialog's dismiss code, swaps the progress text for the done text and
 * animates it in. The end of that animation starts the completion timer through
 * ReadingAnimationListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.mu.ds.Json;

final class ReadingSmsStep extends StepView {
    private final MuEnvironment mu = MuEnvironment.get("ReadingSmsStarted");
    final RechargeAdvisorDialog owner;
    /**
     * Assigned in createView. handleStatus and updateProgress look up views from it, so they must
     * not run before the view is created.
     */
    View rootView;

    TextView progressText;
    TextView doneText;
    /**
     * Receives the readOldSms and startCompletionTimer calls. It is passed separately from owner,
     * though both are RechargeAdvisorDialog.
     */
    RechargeAdvisorDialog callback;

    ReadingSmsStep(RechargeAdvisorDialog owner, RechargeAdvisorDialog callback) {
        super(owner);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    View createView(ViewGroup container) {
        rootView = LayoutInflater.from(mu.app.getContext()).inflate(R.layout.step_mnp_read_sms, container, false);
        doneText = rootView.findViewById(R.id.mr_tts_text);
        progressText = rootView.findViewById(R.id.mr_tts_progess_text);

        doneText.setVisibility(View.GONE);
        // Runs after the text views are found, since updateProgress writes into progressText.
        updateProgress(0);
        // Reading is started only once the views exist, so status updates have views to write
        // into.
        callback.readOldSms();
        return rootView;
    }

    @Override
    String getTitle() {
        return owner.getString(R.string.title_reading_sms);
    }

    void handleStatus(Json json) {
        boolean isDone = json.optBoolean("statusDone", false);
        mu.log.debug("Read Old Sms permission : {}", isDone);

        if (isDone) {
            // Makes the later dismiss report ON_SMS_READ_COMPLETE instead of ON_DIALOG_DISMISS to
            // the target fragment.
            owner.dismissCode = StepDialogFragment.ON_SMS_READ_COMPLETE;
            updateProgress(100);
            progressText.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);

            // Grows from zero to full size around the view's centre (pivot 0.5, 0.5 relative to
            // itself) over 2.5 s.
            Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            animation.setDuration(2500);
            doneText.setAnimation(animation);
            animation.setAnimationListener(new ReadingAnimationListener(this));
        } else {
            // A missing "progressPercent" key is treated as 0.
            int percentage = json.optInt("progressPercent", 0);
            updateProgress(percentage);
        }
    }

    /**
     * Sets the bar to percentage and picks one circle by range: 0 gives green, 1–24 red, 25–49
     * grey and 50–74 orange; from 75 upward only the bar moves. For example, 30 fills the grey
     * circle.
     */
    void updateProgress(int percentage) {

        ProgressBar progressBar = rootView.findViewById(R.id.mr_sms_progressbar);
        MuCircleView greenCircle = rootView.findViewById(R.id.mr_tts_green);
        MuCircleView orangeCircle = rootView.findViewById(R.id.mr_tts_orange);
        MuCircleView redCircle = rootView.findViewById(R.id.mr_tts_red);
        MuCircleView greyCircle = rootView.findViewById(R.id.mr_tts_grey);


        progressBar.setProgress(percentage);
        if (percentage == 0) {
            showCircle(greenCircle, owner.getString(R.string.message_sms_permission_grant_initial_state));
        } else if (percentage < 25) {
            showCircle(redCircle, owner.getString(R.string.message_sms_permission_grant_initial_state));
        } else if (percentage < 50) {
            showCircle(greyCircle, owner.getString(R.string.message_sms_permission_grant_initial_state));
        } else if (percentage < 75) {
            showCircle(orangeCircle, owner.getString(R.string.message_sms_permission_grant_initial_state));
        }
    }

    /**
     * Fills the given circle with the color_red resource and sets the progress caption to text.
     */
    private void showCircle(MuCircleView circleView, String text) {
        circleView.setFillColor(mu.screen.getColor(R.color.color_red));
        progressText.setText(text);
    }

    @Override
    String getStepId() {
        return "reading_sms";
    }

}
