/*
 * Test button that calls TestActivity.applyCount with a count of 2; Select30ClickListener does the
 * same with 30.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class Select2ClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public Select2ClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.applyCount(this.activity, 2);
	}
}
