/*
 * On click, reports a loss of data connectivity through postConnectionChange, passing null for the
 * serial, while the mobile case passes the selected one.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class NoDataClickListener implements View.OnClickListener {

  final TestActivity activity;

  public NoDataClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    TestActivity.postConnectionChange(activity, ConnectionType.NO_DATA, NetworkType.NO_DATA, null);
      }
}
