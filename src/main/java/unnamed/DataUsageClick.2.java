/*
 * Logs "data_usage" and opens the fragment's data screen.
 */
package unnamed;

import android.view.View;

final class DataUsageClick extends BaseClickListener {

    SimDetailFragment fragment;

    DataUsageClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("data_usage");
        fragment.openData();
    }
}
