/*
 * Opens the chat bot screen from the bill screen, passing the chat bot url in a Bundle under the
 * key "url". When there is no internet it only logs the attempt and shows a toast. After a
 * successful launch it hides the chat bot button, cancels the pending background task whose id the
 * activity holds, may show an exit toast, and marks the user as engaged.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;
import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class ChatBotOpenListener extends MuClickListener {

    final BillActivity activity;
    final String url;

    public ChatBotOpenListener(BillActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onMuClick(View v) {

        // With no connection, nothing is launched and the button and task stay as they were.
        if (BillActivity.checkLaunchState().android.isInternetActive() == false) {
            activity.logAction("cb_net_off");
            BillActivity.checkLaunchState().screen.showToast(R.string.net_off);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            activity.logAction("act_cb");
            BillActivity.checkLaunchState().ui.navigator.invokeActivity(activity, ChatBotActivity.class, bundle);

            // The button is hidden and its scheduled task is cancelled only after the chat bot
            // activity has been requested.
            BillActivity.getChatBotFab(activity).setVisibility(View.GONE);
            BillActivity.checkLaunchState().asyncBus.cancel(BillActivity.checkLaunchState(), BillActivity.getChatBotTaskId(activity));

            // This check runs before setCBUserEngage below, so it sees the engagement setting as
            // it was before this click.
            if (BillActivity.checkLaunchState().ui.uiSettings.isCbUserEngage() && BillActivity.getShowChatBotExitToast(activity)) {
                BillActivity.checkLaunchState().screen.showToast(BillActivity.getChatBotExitToast(activity));
            }
            BillActivity.checkLaunchState().ui.uiSettings.setCBUserEngage();

        }
    }
}
