/*
 * Handles a tap on a share grid cell: closes the dialog, logs the chosen target's name, and
 * launches the matching share intent through the navigator.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import in.zalridor.bi.ui.base.BaseActivity;

import java.util.List;

final class ShareItemClickListener2 implements AdapterView.OnItemClickListener {

  final ShareUsDialog shareDialog;
  final List items;

  ShareItemClickListener2(ShareUsDialog shareDialog, List items) {
    this.shareDialog = shareDialog;
    this.items = items;
  }

  @Override
  public void onItemClick(android.widget.AdapterView<?> adapterview, View view, int i, long l) {
    shareDialog.dismiss();
    Bundle params = new Bundle(1);
    BaseActivity activity = (BaseActivity) shareDialog.getActivity();
    // Position i indexes items directly, which works because the grid's icons were built from the
    // same list in the same order.
    params.putString("app_pckg", SimCallUtils.getAoiName(((Intent) items.get(i)).getPackage()));
    shareDialog.logAction("pckg", params);
    ShareUsDialog.LOG.ui.navigator.invokeActivity(activity, (Intent) items.get(i));
  }
}
