/*
 * Test button that calls TestActivity.applyCount with a count of 30; Select2ClickListener does the
 * same with 2.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class Select30ClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public Select30ClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.applyCount(this.activity, 30);
	}
}
