/*
 * Test button that refreshes the test activity through the static TestActivity.refresh helper on
 * each click.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class RefreshClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public RefreshClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.refresh(this.activity);
	}
}
