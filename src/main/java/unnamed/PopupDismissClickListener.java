/*
 * Click listener that rereads the jsonArgs string from the saved args, removes its popup entry,
 * writes the result into the activity's current intent under jsonArgs, and dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

public final class PopupDismissClickListener extends MuClickListener {

    final BasicBaseActivity activity;
    final Bundle args;
    final AlertDialog dialog;

    public PopupDismissClickListener(BasicBaseActivity activity, Bundle args, AlertDialog dialog) {
        this.activity = activity;
        this.args = args;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        Json json = BasicBaseActivity.getMuOf(activity).string.toJson(args.getString("jsonArgs"));
        json.remove("popup");
        // Later reads of jsonArgs from this intent see the JSON without the popup entry.
        activity.getIntent().putExtra("jsonArgs", json.toString());
        dialog.dismiss();
    }

}
