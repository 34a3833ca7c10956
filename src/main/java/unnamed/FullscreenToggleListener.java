/*
 * Switches the chat bot window into or out of fullscreen when notified, and hides the given view
 * while fullscreen.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;

public final class FullscreenToggleListener implements FullscreenListener {

    final ChatBotActivity activity;
    final View view;

    public FullscreenToggleListener(ChatBotActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void toggledFullscreen(boolean fullscreen) {

        if (fullscreen) {
            // Changes to the window attributes take effect only once passed back through
            // setAttributes. Entering ORs in the fullscreen and keep-screen-on bits.
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(layoutParams);
            // Low-profile mode dims the system bars rather than hiding them.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            this.view.setVisibility(View.GONE);

        } else {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // Leaving clears just those two bits with AND NOT, so other window flags are
            // untouched.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(layoutParams);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            this.view.setVisibility(View.VISIBLE);
        }
    }
}
