/*
 * Keeps chat pages inside the chat bot activity's WebView and drives its progress, error and
 * content views. Page start shows the progress bar. Any reported load error sets the activity's
 * load-failed flag and reveals the error view. Page finish hides the progress bar and then shows
 * or hides the WebView by that flag, which stays set until the reload button clears it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;

public final class ChatWebViewClient extends WebViewClient {

    final ChatBotActivity activity;

    private ChatWebViewClient(ChatBotActivity activity) {
        this.activity = activity;
    }

    public ChatWebViewClient(ChatBotActivity activity, FullscreenToggleListener listener) {
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation loads into the same view, and returning true tells WebView the app
        // handled it, so no outside browser opens.
        view.loadUrl(url);
        return true;
    }

    /**
     * Request-based variant called on API 24 and later; it behaves the same as the string-URL
     * version above.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideProgress();
        // onPageFinished still runs after an error, so this flag decides the outcome. The load
        // timestamp is recorded only for a load that had no error.
        if (ChatBotActivity.isLoadFailed(this.activity)) {
            ChatBotActivity.getWebView(this.activity).setVisibility(View.GONE);
        } else {
            ChatBotActivity.setLoadedTs(this.activity, ChatBotActivity.getEnv().date.getTime());
            ChatBotActivity.getWebView(this.activity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * This overload also fires for failed subresources, so one broken asset marks the whole page
     * as failed.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        super.onReceivedError(view, request, error);
        ChatBotActivity.getEnv().log.debug("onReceivedError {} {}", error.getDescription(), error.getErrorCode());
        ChatBotActivity.setLoadFailed(this.activity, true);
        ChatBotActivity.getErrorView(this.activity).setVisibility(View.VISIBLE);
    }

    /**
     * Older callback for main-page errors, covering platforms without the request-based overload
     * with the same handling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ChatBotActivity.getEnv().log.debug("onReceivedError {}", description);
        ChatBotActivity.setLoadFailed(this.activity, true);
        ChatBotActivity.getErrorView(this.activity).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }
}
