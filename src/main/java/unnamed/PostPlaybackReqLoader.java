/*
 * Screen state named "post_play_req" that inflates the post-playback dialog. It starts a refresh
 * animation on its status text and returns the view. It uses the application context from its
 * static MuEnvironment instead of an activity.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class PostPlaybackReqLoader extends ScreenState {

    private static final MuEnvironment LOG = MuEnvironment.get("PostPlaybackReqLoader");


    @Override
    String getStateName() {
        return "post_play_req";
    }


    @Override
    public View createView(ViewGroup muroot, ViewGroup dataroot) {
        Context appcontext = LOG.app.getContext();
        LayoutInflater inflater = LayoutInflater.from(appcontext);
        // With attachToRoot false, muroot only supplies layout parameters; the view comes back
        // unattached.
        View v = inflater.inflate(R.layout.muukha_ussd_dialog_post_playback, muroot, false);
        TextView statusUpdateByRequest = v.findViewById(R.id.muukha_ussd_status_update_text_post_request);
        // The animation starts as soon as the view is built.
        ViewAnimations.startRefreshAnimation(LOG.app.getContext(), statusUpdateByRequest);
        return v;
    }
}
