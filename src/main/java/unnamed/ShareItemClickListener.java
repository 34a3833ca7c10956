/*
 * Handles a tap in a share chooser dialog: it dismisses the dialog and logs a share_msg action
 * with the tapped intent's package, mapped by SimCallUtils.getAoiName, under key app_pckg. It then
 * starts that intent through the host's navigator. The tapped position indexes the intents list
 * directly, so the list must match the adapter's order.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import in.zalridor.bi.ui.base.BaseActivity;

import java.util.List;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {

  final UiUtils host;
  final AlertDialog dialog;
  final List intents;
  final BaseActivity activity;

  ShareItemClickListener(UiUtils host, AlertDialog dialog, List intents, BaseActivity activity) {
    this.host = host;
    this.dialog = dialog;
    this.intents = intents;
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    dialog.dismiss();

    Bundle bundle = new Bundle(1);
    bundle.putString("app_pckg", SimCallUtils.getAoiName(((Intent) intents.get(position)).getPackage()));
    activity.logAction("share_msg", null, "pckg", bundle);

    host.__.ui.navigator.invokeActivity(activity, (Intent) this.intents.get(position));
  }
}
