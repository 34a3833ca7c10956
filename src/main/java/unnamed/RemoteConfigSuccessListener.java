/*
 * After a successful Remote Config fetch, activates the fetched values on the same instance that
 * started the fetch, then logs the update.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.zalridor.bi.ui.screen.TestActivity;

final class RemoteConfigSuccessListener implements OnSuccessListener {
	
	final FetchRemoteConfigClickListener parent;
	final FirebaseRemoteConfig config;
	
	RemoteConfigSuccessListener(final FetchRemoteConfigClickListener parent, final FirebaseRemoteConfig config) {
		this.parent = parent;
		this.config = config;
	}
	
	@Override
	public void onSuccess(final Object o) {
		// The raw listener receives an Object, but the fetch task's result type is Void, so this
		// cast holds.
		onFetchedConfig((Void) o);
	}
	
	public void onFetchedConfig(final Void aVoid) {
		this.config.activateFetched();
		TestActivity.getEnv().log.info("Firebase Remote Config updated");
	}
}
