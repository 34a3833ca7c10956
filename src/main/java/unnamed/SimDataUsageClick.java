package unnamed;

import android.view.View;

/**
 * Logs "data_usage" and opens the data screen.
 */
final class SimDataUsageClick extends MuClickListener {

    SimDetailFragment fragment;

    SimDataUsageClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("data_usage");
        fragment.openData();
    }
}
