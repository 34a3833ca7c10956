/*
 * Logs a warning together with the exception when a Remote Config fetch fails. The stored parent
 * listener is not read here.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

import in.zalridor.bi.ui.screen.TestActivity;

final class RemoteConfigFailureListener implements OnFailureListener {
	
	final FetchRemoteConfigClickListener parent;
	
	RemoteConfigFailureListener(final FetchRemoteConfigClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onFailure(final Exception e) {
		TestActivity.getEnv().log.warn("Firebase Remote Config could not update", e);
	}
}
