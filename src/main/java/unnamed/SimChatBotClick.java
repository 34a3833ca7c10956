package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;

/**
 * Opens the chat bot at url when online. Offline taps are logged as "cb_net_off" and only show a
 * toast.
 */
final class SimChatBotClick extends MuClickListener {

final SimDetailFragment fragment;
final String url;

    SimChatBotClick(SimDetailFragment fragment, String url) {

        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onMuClick(View v) {
        if(!SimDetailFragment.muInstance.android.isInternetActive()) {

            fragment.logAction("cb_net_off");
            SimDetailFragment.muInstance.screen.showToast(R.string.pls_wait_connect_net);
        } else {

            Bundle data = new Bundle();
            data.putString("url", this.url);
            fragment.logAction("act_cb");
            SimDetailFragment.muInstance.ui.navigator.invokeActivity(fragment.activity, ChatBotActivity.class, data);

            // Once the chat opens, the fab is hidden and the pending chatBotTimeoutReqId is
            // cancelled.
            fragment.chatBotFab.setVisibility(View.GONE);
            SimDetailFragment.muInstance.asyncBus.cancel(SimDetailFragment.muInstance, fragment.chatBotTimeoutReqId);
            // Checked before setCBUserEngage below, so the exit toast needs engagement from an
            // earlier tap as well as showExitToast.
            if(SimDetailFragment.muInstance.ui.uiSettings.isCbUserEngage() &&
                    fragment.showExitToast) {
                SimDetailFragment.muInstance.screen.showToast(fragment.chatBotExitToast);
            }
            SimDetailFragment.muInstance.ui.uiSettings.setCBUserEngage();
        }
    }
}
