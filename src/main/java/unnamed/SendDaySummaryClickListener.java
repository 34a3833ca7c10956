/*
 * Test button that asks the shared global utilities to send today's day summary, passing the test
 * activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class SendDaySummaryClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public SendDaySummaryClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.getEnv().ui.globalUtils.sendTodayDaySummary(this.activity);
	}
}
