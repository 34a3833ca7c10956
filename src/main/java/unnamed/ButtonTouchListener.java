package unnamed;

import android.view.MotionEvent;
import android.view.View;

import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;

public final class ButtonTouchListener implements View.OnTouchListener {
    final FeedbackActivity activity;

    public ButtonTouchListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // keep the parent from intercepting touch events while the view is touched
        if (view.getId() == R.id.edt_feedback) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking drops the pointer index bits, so this compares against the plain action
            // code.
            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // let the parent intercept touch events again once the finger is lifted
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
