/*
 * Click handler that logs "post_data_ded" and then calls the owning fragment's openData.
 */
package unnamed;

import android.view.View;

final class PostDataDedClick extends MuClickListener {

    final SimDetailFragment fragment;

    PostDataDedClick(SimDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {
        this.fragment.logAction("post_data_ded");
        this.fragment.openData();
    }
}
