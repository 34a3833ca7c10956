/*
 * Click handler that opens the chat bot screen for the URL it was built with, but only when the
 * network is active.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;

final class ChatBotClick extends MuClickListener {

    final JioSimFragment owner;
    final String url;

    ChatBotClick(JioSimFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onMuClick(View v) {

        // When offline, it logs "cb_net_off", shows a toast and opens nothing.
        if (!JioSimFragment.mu.android.isInternetActive()) {
            owner.logAction("cb_net_off");
            JioSimFragment.mu.screen.showToast(R.string.Internet_Unavailable);
            return;
        }

        Bundle params = new Bundle();
        params.putString("url", url);
        owner.logAction("act_cb");
        JioSimFragment.mu.ui.navigator.invokeActivity(owner.activity, ChatBotActivity.class, params);
        // Once the screen is launched, the floating button is hidden and the pending task keyed by
        // chatBotTimeoutId is cancelled.
        owner.chatBotFab.setVisibility(View.GONE);
        JioSimFragment.mu.asyncBus.cancel(JioSimFragment.mu, owner.chatBotTimeoutId);

        // The engaged flag is read before it is set at the end, so the exit toast can appear only
        // from the second opening on, and only while showExitToast is true.
        final boolean isChatBotEngaged = JioSimFragment.mu.ui.uiSettings.isCbUserEngage();
        if (isChatBotEngaged && owner.showExitToast) {
            JioSimFragment.mu.screen.showToast(owner.chatBotExitToast);
        }

        JioSimFragment.mu.ui.uiSettings.setCBUserEngage();
    }
}
