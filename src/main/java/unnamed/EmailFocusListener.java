/*
 * Logs "f_email" on the feedback activity each time the attached view gains focus; losing focus
 * logs nothing.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;

public final class EmailFocusListener implements View.OnFocusChangeListener {
    final FeedbackActivity activity;

    public EmailFocusListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.logAction("f_email");
        }
    }
}
