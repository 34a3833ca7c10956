/*
 * Handles a choice in the sort dialog: it dismisses the dialog, maps the chosen index to a sort
 * code for the adapter and a name for logging, re-sorts the list, then logs a d_sort action with
 * that name.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;

public final class SortClickListener implements DialogInterface.OnClickListener {

    final AppDataDetailActivity activity;

    public SortClickListener(AppDataDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        int sortOrderBy;
        String orderBy;
        // Index 0 sorts by data (code 2), 1 by time (code 3) and 2 by recency (code 1); the order
        // of choices in the dialog has to match these cases.
        switch (which) {
            case 0:
                orderBy = "data";
                sortOrderBy = 2;
                break;

            case 1:
                orderBy = "time";
                sortOrderBy = 3;
                break;

            case 2:
                orderBy = "recency";
                sortOrderBy = 1;
                break;

            default:
                // Any other index throws after the dialog has already been dismissed, so no sort
                // or log happens.
                throw new ResponseBugException("Invalid Order by selection");
        }

        AppDataDetailActivity.getAdapter(activity).sortBy(sortOrderBy);
        Bundle extras = new Bundle(1);
        extras.putString("order", orderBy);
        activity.logAction("d_sort", extras);
    }
}
