/*
 * Failure callback for the remote config fetch started by the test button; it only logs a warning
 * with the exception.
 */
package unnamed;

import in.zalridor.bi.ui.screen.TestActivity;

final class RemoteConfigFailureListener implements djz {
	
	final FetchRemoteConfigClickListener parent;
	
	RemoteConfigFailureListener(final FetchRemoteConfigClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onFailure(final Exception e) {
		TestActivity.getEnv().log.warn("Firebase Remote Config could not update", e);
	}
}
