/*
 * Click handler that triggers the owner fragment's pull request directly and logs nothing;
 * RetryClick behaves the same.
 */
package unnamed;

import android.view.View;

final class RefreshClick extends MuClickListener {

    final JioSimFragment owner;

    RefreshClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.requestJioBalPull();
    }
}
