/*
 * Handles a successful Remote Config fetch started by the Adrishya side's scheduled task: it
 * activates the fetched values on the manager's shared FirebaseRemoteConfig and logs three of
 * them.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;

final class FirebaseFetchSuccessListener implements OnSuccessListener
{
    final AppStateManager stateManager;

    FirebaseFetchSuccessListener(AppStateManager statemanager)
    {
        stateManager = statemanager;
    }

    @Override
    public void onSuccess(Object obj) {
        // The raw listener interface passes an untyped result, which is cast to Void here.
        onConfigFetched((Void) obj);
    }

    public void onConfigFetched(Void result)
    {
        AppStateManager.tag.log.info("New Firebase config fetched");
        stateManager.firebaseConfig.activateFetched();
        String packages = stateManager.firebaseConfig.getString("AppSummary_Packages");
        String statsLevel = stateManager.firebaseConfig.getString("AppSummary_SubmitStatsLevel");
        boolean isAppLevelEnabled = stateManager.firebaseConfig.getBoolean("DataMeter_AppLevelTrackingOn");
        AppStateManager.tag.log.error("FirebaseConfig appLevelDetails:{} statsLevel:{}, packages:{}", isAppLevelEnabled, statsLevel, packages);
    }

}
