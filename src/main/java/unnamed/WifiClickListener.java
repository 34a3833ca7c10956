/*
 * On click, reports a switch to a Wi-Fi connection through postConnectionChange, passing null for
 * the serial as the no-data listener does.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class WifiClickListener implements View.OnClickListener {

  final TestActivity activity;

  public WifiClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
      TestActivity.postConnectionChange(activity, ConnectionType.WIFI, NetworkType.WIFI, null);
  }
}
