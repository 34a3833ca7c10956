/*
 * Click listener with an empty handler: clicks are accepted and ignored, and the stored activity
 * is not used.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class NoOpClickListener implements View.OnClickListener {

  final TestActivity activity;

  public NoOpClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
  }
}
