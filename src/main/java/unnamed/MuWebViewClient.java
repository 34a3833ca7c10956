package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.zalridor.bi.ui.screen.webview.WebViewActivity;

/**
 * Keeps every navigation of the WebViewActivity page inside its WebView.
 */
public final class MuWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    private MuWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The second argument is not used; WebViewActivity passes null.
     */
    public MuWebViewClient(WebViewActivity activity, Object unused) {
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    /**
     * Same as above for API 24 and newer, which passes a request instead of a string.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
