/*
 * On any touch of the mobile field, shows the host's extra container and returns false so the
 * field still handles the touch itself.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class MobileFieldTouchListener implements View.OnTouchListener {

    final RechargeForm form;

    MobileFieldTouchListener(RechargeForm form) {
        this.form = form;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        form.host.extraContainer.setVisibility(View.VISIBLE);
        return false;
    }
}
