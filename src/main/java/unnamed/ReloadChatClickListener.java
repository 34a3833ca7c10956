/*
 * Retry button for the chat bot page that logs the action and reloads the stored address.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;

public final class ReloadChatClickListener extends MuClickListener {

    final ChatBotActivity activity;
    final String url;

    public ReloadChatClickListener(ChatBotActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onMuClick(View view) {
        this.activity.logAction("reload");
        // Clear the flag before loading, because onPageFinished in the web view client hides the
        // page while the flag is still set.
        ChatBotActivity.setLoadFailed(this.activity, false);
        ChatBotActivity.getErrorView(this.activity).setVisibility(View.GONE);
        ChatBotActivity.getWebView(this.activity).loadUrl(this.url);
    }
}
