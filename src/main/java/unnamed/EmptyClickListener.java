/*
 * Click listener whose handler does nothing; it keeps the activity passed in but never reads it.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class EmptyClickListener implements View.OnClickListener {

  final TestActivity activity;

  public EmptyClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
  }
}
