package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;

/**
 * Link span over [start, end) of the advanced-user message. It acts only if that range still holds
 * the expected text.
 */
public final class ClickableLinkSpan extends ClickableSpan {
    final AccessibilityOverlayActivity activity;
    final String text;
    final int start;
    final int end;

    public ClickableLinkSpan(AccessibilityOverlayActivity activity, String text, int start, int end) {
        this.activity = activity;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(AccessibilityOverlayActivity.checkLaunchState().screen.getColor(R.color.primary_color));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // Rebuilds the formatted message and cuts [start, end); the indices must fit its length or
        // substring throws.
        String requestedText = activity.getResources().getString(R.string.message_advanced_user, activity.getString(R.string.aov_link)).substring(start, end);
        // If a translation moves the phrase, the texts differ and the click does nothing.
        if (this.text.equals(requestedText)) {
            AccessibilityOverlayActivity.checkLaunchState().android.invokeApp("https://www.youtube.com/watch?v=KmgIjkM47aU", null, null, null, null);
        }
    }
}
