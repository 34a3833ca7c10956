/*
 * A task that attaches one child view to a parent. The dialog posts it so that new content is
 * added after the old views finish animating out.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class AddViewRunnable implements Runnable {

  final MissingRatePackDialog dialog;
  final ViewGroup parent;
  final View child;

  AddViewRunnable(MissingRatePackDialog dialog, ViewGroup parent, View child) {

    this.dialog = dialog;
    this.parent = parent;
    this.child = child;
  }

  @Override
  public void run() {
    parent.addView(child);
  }

}
