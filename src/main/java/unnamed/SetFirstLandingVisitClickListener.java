/*
 * Test button that overwrites the firstLandingVisitTs global setting with the date helper's
 * beginning of the day 2 days back.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class SetFirstLandingVisitClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public SetFirstLandingVisitClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.getEnv().app.setGlobalSetting("firstLandingVisitTs", TestActivity.getEnv().date.getBeginningOfBackDay(2));
	}
}
