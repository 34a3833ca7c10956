/*
 * Runnable that, when run, calls BasicBaseActivity.setExitWarned with false for the activity given
 * at construction.
 */
package unnamed;

import in.zalridor.bi.ui.base.BasicBaseActivity;

public final class ActivityRefreshTask implements Runnable {

    final BasicBaseActivity activity;

    public ActivityRefreshTask(BasicBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BasicBaseActivity.setExitWarned(activity, false);
    }

}
