/*
 * Base dialog fragment for multi-step flows, in which one StepView at a time fills a shared
 * container. showStep sets the title, removes the previous step's views and adds the new one after
 * the container's disappearing animation. It records the step id in lastLoaded so every logged
 * action carries it as "page". A progress bar can be animated between values and the back key is
 * routed through dismiss. dismiss reports dismissCode to the target fragment; steps may change
 * that code from ON_DIALOG_DISMISS to ON_SMS_READ_COMPLETE.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BasicBaseActivity;

public abstract class StepDialogFragment extends MuDialogFragment {

    public static final int ON_DIALOG_DISMISS = 100;
    public static final int ON_SMS_READ_COMPLETE = 101;
    protected static final String SIM_SERIAL = "simSerial";

    /**
     * Holds the current step's view. It is set in onMuCreateView, so showStep must not be called
     * earlier.
     */
    ViewGroup container;
    private ObjectAnimator animator;
    private ProgressBar progressBar;
    protected String lastLoaded;
    private SlideDirection direction = SlideDirection.RIGHT;
    protected int dismissCode = ON_DIALOG_DISMISS;
    MuEnvironment mu4 = getMu();

    @Override
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        Dialog createdDialog = super.onMuCreateDialog(dialog, savedInstanceState);
        // Outside taps do not close the dialog. Back is handled by StepDialogKeyListener, so it
        // goes through dismiss and reports dismissCode.
        createdDialog.setCanceledOnTouchOutside(false);
        createdDialog.setOnKeyListener(new StepDialogKeyListener(this));

        return createdDialog;
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_step_dialog, container, false);
        this.container = view.findViewById(R.id.sd_step_container);
        this.progressBar = view.findViewById(R.id.sd_step_progress);
        // Starts with the right-slide transition, matching the initial RIGHT direction.
        this.container.setLayoutTransition(this.mu4.screen.getSlideTransitionRight(getActivity()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setClipToOutline(true);

        if (canShowRightIcon()) {
            mu4.screen.setText(view, R.id.sd_titleicon, this.getDialogIcon());
        } else {
            view.findViewById(R.id.sd_icon).setVisibility(View.GONE);
        }

        return view;
    }

    protected abstract String getDialogIcon();

    /**
     * Animates the bar from oldProgress to newProgress at 20 ms per point; for example, 20 to 70
     * runs for 1000 ms. A running animation is cancelled first so two animators don't drive the
     * bar at once. Callers must pass newProgress of at least oldProgress, since a negative
     * duration makes setDuration throw.
     */
    protected void setCurrentProgress(int oldProgress, int newProgress) {

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Jumps to oldProgress first, so the animation starts from a known value even if the
        // previous one was cancelled midway.
        progressBar.setProgress(oldProgress);

        animator = ObjectAnimator.ofInt(progressBar, "progress", oldProgress, newProgress);
        animator.setDuration((newProgress - oldProgress) * 20);
        animator.start();
    }

    /**
     * Restores the right-slide transition and direction if the direction was LEFT; either way the
     * step is attached the same way.
     */
    void showStep(StepView stepView) {
        if (direction == SlideDirection.LEFT) {
            container.setLayoutTransition(mu4.screen.getSlideTransitionRight(getActivity()));
            direction = SlideDirection.RIGHT;
            attachStep(stepView);
        } else {
            attachStep(stepView);
        }
    }

    /**
     * The title changes immediately, while the view swap may be delayed.
     */
    private void attachStep(StepView stepView) {
        ((BasicBaseActivity) getActivity()).logFragmentShow("stp_d_" + stepView.getStepId());
        TextView titleView = getView().findViewById(R.id.sd_title);
        titleView.setText(stepView.getTitle());

        View newView = stepView.createView(container);
        // When a step is already showing, old views are removed and the new one is added only
        // after the DISAPPEARING animation length, so the two don't animate at once. The first
        // step is added immediately.
        if (container.getChildCount() > 0) {

            // Removing from the last index down keeps the remaining indices valid.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                container.removeViewAt(i);
            }

            long delay = container.getLayoutTransition().getDuration(LayoutTransition.DISAPPEARING);
            container.postOnAnimationDelayed(new ShowViewRunnable(this, newView), delay);
        } else {
            container.addView(newView);
        }

        // Set before the delayed add runs, so actions logged in between already name the new step.
        lastLoaded = stepView.getStepId();
    }

    /**
     * Hook run by ShowViewRunnable after a delayed add, for subclasses to override. It is not
     * called when the first step is added directly.
     */
    void onStepAttached(View newView) {

    }

    @Override
    public int dialogDimension() {
        return 2;
    }

    /**
     * Wraps the action with the current step id as "page"; the two-argument overload then puts the
     * same key again.
     */
    @Override
    public void logAction(String action) {
        Bundle params = new Bundle(1);
        params.putString("page", lastLoaded);
        logAction(action, params);
    }

    @Override
    public void logAction(String action, Bundle config) {
        // A null bundle is replaced with a new one, and a caller's bundle is changed in place by
        // adding "page".
        if (config == null) {
            config = new Bundle(1);
        }
        config.putString("page", lastLoaded);
        super.logAction(action, config);
    }

    /**
     * After dismissing, it reports dismissCode to the target fragment. The cast requires a target
     * fragment of type MuFragment2 to have been set.
     */
    @Override
    public void dismiss() {
        mu4.log.trace("Came to dismiss dialog...");
        super.dismiss();
        ((MuFragment2) getTargetFragment()).onMuActivityResult(dismissCode, 0, null);
    }

    @Override
    public String getAoiScreenName() {
        return "stp";
    }

    /**
     * Inclusive range test that accepts the bounds in either order: isBetween(1, 31, 31) and
     * isBetween(31, 1, 31) are both true, and 0 is false.
     */
    final boolean isBetween(int startPoint, int endPoint, int num) {
        if (endPoint > startPoint) {
            return num >= startPoint && num <= endPoint;
        } else {
            return num >= endPoint && num <= startPoint;
        }
    }

    /**
     * Subclasses return false to hide the icon area instead of filling sd_titleicon with
     * getDialogIcon.
     */
    public boolean canShowRightIcon() {
        return true;
    }

}
