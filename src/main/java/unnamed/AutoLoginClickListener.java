/*
 * Test-screen button handler: each click writes an info log line and then calls
 * AutoLogin.beamIt(), passing nothing from the view or the activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class AutoLoginClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public AutoLoginClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		TestActivity.getEnv().log.info("TestActivity trying autologin");
		AutoLogin.beamIt();
	}
}
