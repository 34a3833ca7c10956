package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import in.zalridor.bi.ui.reusable.customview.MuVideoEnabledWebView;

/**
 * Shows a page video fullscreen: the video view the WebView hands over goes into videoLayout, and
 * nonVideoLayout is hidden until the video leaves fullscreen. loadingView is shown while a video
 * loads.
 */
public class FullscreenVideoChromeClient extends WebChromeClient {

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;

    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener listener;

    /**
     * The WebView argument is not needed: the video views come through onShowCustomView.
     */
    public FullscreenVideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                       MuVideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(FullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second video while one is fullscreen is refused.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;

        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        if (listener != null)
            listener.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;

        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(customView);
        nonVideoLayout.setVisibility(View.VISIBLE);

        CustomViewCallback callback = customViewCallback;
        customView = null;
        customViewCallback = null;
        callback.onCustomViewHidden();

        if (listener != null)
            listener.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView == null)
            return super.getVideoLoadingProgressView();
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }
}
