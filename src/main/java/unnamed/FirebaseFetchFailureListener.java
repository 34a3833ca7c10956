/*
 * Logs a warning through the app state manager's environment when a scheduled Remote Config fetch
 * fails; the held manager is not otherwise used.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

final class FirebaseFetchFailureListener implements OnFailureListener {

    final AppStateManager stateManager;

    FirebaseFetchFailureListener(AppStateManager statemanager) {
        stateManager = statemanager;
    }

    @Override
    public void onFailure(Exception exception) {
        AppStateManager.tag.log.warn("Could not fetch new Firebase Config", exception);
    }
}
