/*
 * Deferred task that adds a prepared view to a container when run; replaceView posts it so the new
 * screen is added after the old one's removal animation.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class AddViewRunnable2 implements Runnable {

    final UssdPullFragment fragment;
    final ViewGroup viewGroup;
    final View newView;

    AddViewRunnable2(UssdPullFragment usdPullFragment, ViewGroup flayout, View newUssdPullView) {
        fragment = usdPullFragment;
        viewGroup = flayout;
        newView = newUssdPullView;
    }

    @Override
    public void run() {
        viewGroup.addView(newView);
    }
}
