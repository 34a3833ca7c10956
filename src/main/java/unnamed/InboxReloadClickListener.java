/*
 * On click, logs a reload action, clears the inbox activity's page-loaded flag, hides its content
 * view and loads the stored URL into its web view again.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.naya.InboxWebActivity;

public final class InboxReloadClickListener extends MuClickListener {

    final InboxWebActivity activity;
    final String url;

    public InboxReloadClickListener(InboxWebActivity act, String url) {
        this.activity = act;
        this.url = url;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("reload");

        InboxWebActivity.setPageLoaded(activity, false);
        InboxWebActivity.getContentView(activity).setVisibility(View.GONE);
        InboxWebActivity.getWebView(activity).loadUrl(url);
    }
}
