/*
 * A click fetches Firebase Remote Config with a one-second cache expiration. The failure and
 * success listeners are registered against the activity, and they either log the failure or
 * activate the fetched values.
 */
package unnamed;

import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.zalridor.bi.ui.screen.TestActivity;

public final class FetchRemoteConfigClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public FetchRemoteConfigClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.fetch((long) 1)

				.addOnFailureListener(this.activity, new RemoteConfigFailureListener(this))

				.addOnSuccessListener(this.activity, new RemoteConfigSuccessListener(this, remoteConfig));

	}
}
