/*
 * Underlined link inside the coach screen's terms text that opens the privacy policy dialog when
 * tapped.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import in.zalridor.bi.ui.screen.coach.CoachActivity;

public final class TermsClickableSpan extends ClickableSpan {

    final CoachActivity activity;
    final String text;
    final int start;
    final int end;

    public TermsClickableSpan(CoachActivity activity, String text, int start, int end) {

        this.activity = activity;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        this.activity.logAction("tnp");
        PrivacyPolicyDialog policyDialog = PrivacyPolicyDialog.newInstance();
        String string = this.activity.getResources().getString(R.string.accept_t_and_c, this.activity.getString(R.string.privacy_policy));
        // Every click logs, but the dialog opens only if the stored text equals the [start, end)
        // slice of the formatted accept-terms string. Both indexes must fall inside that string,
        // or substring throws. For example, a span built on exactly the privacy policy words
        // matches and opens the dialog.
        if (text.equals(string.substring(start, end))) {
            policyDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.dialog_privacy_policy_tag));
        }
    }
}
