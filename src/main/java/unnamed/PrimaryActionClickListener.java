/*
 * Test button that runs the test activity's primary action through the static
 * TestActivity.runPrimaryAction helper.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class PrimaryActionClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public PrimaryActionClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.runPrimaryAction(this.activity);
	}
}
