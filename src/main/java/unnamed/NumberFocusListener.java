/*
 * Logs "f_num" on the feedback activity each time the attached view gains focus; losing focus logs
 * nothing.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;

public final class NumberFocusListener implements View.OnFocusChangeListener {
    final FeedbackActivity activity;

    public NumberFocusListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.logAction("f_num");
        }
    }
}
