package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose HTML5 videos can go fullscreen. The fullscreen switch itself is done by
 * unnamed.FullscreenVideoChromeClient, set with setWebChromeClient.
 */
public class MuVideoEnabledWebView extends WebView {

  public MuVideoEnabledWebView(Context context) {
    super(context);
  }

  public MuVideoEnabledWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MuVideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
