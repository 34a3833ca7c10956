/*
 * Logs "f_comment" each time the watched view gains focus on the feedback screen; losing focus
 * logs nothing.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;

public final class FeedbackFocusListener implements View.OnFocusChangeListener {
	
	final FeedbackActivity activity;
	
	public FeedbackFocusListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View focusableView, boolean isHasFocus) {
		if(isHasFocus) {
			activity.logAction("f_comment");
		}
	}
}
