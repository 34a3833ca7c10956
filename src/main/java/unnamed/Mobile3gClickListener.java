/*
 * On click, reports a switch to a mobile 3G connection through TestActivity.postConnectionChange,
 * passing the currently selected serial.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class Mobile3gClickListener implements View.OnClickListener {

  final TestActivity activity;

  public Mobile3gClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
     TestActivity.postConnectionChange(activity, ConnectionType.MOBILE, NetworkType._3G, TestActivity.getSelectedSerial(activity));
  }
}
