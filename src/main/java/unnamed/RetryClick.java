/*
 * Click handler that triggers the same owner pull request as RefreshClick, also without logging.
 */
package unnamed;

import android.view.View;

final class RetryClick extends MuClickListener {

    final JioSimFragment owner;

    RetryClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.requestJioBalPull();
    }
}
