/*
 * Object registered with a WebView so the inbox page can call sharesApp from JavaScript, which
 * shows the share dialog. Only methods annotated with JavascriptInterface are reachable from the
 * page.
 */
package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

import in.zalridor.bi.ui.screen.naya.InboxWebActivity;

/**
 * Javascript interface exposing {@code sharesApp()} to the inbox web page.
 */
public final class ShareAppJsBridge {

  final InboxWebActivity activity;

  Context context;

  public ShareAppJsBridge(final InboxWebActivity activity, final Context context) {
    this.activity = activity;
    this.context = context;
  }

  @JavascriptInterface
  public void sharesApp() {
    ShareUsDialog.newInstance("dtl_daily").show(activity.getSupportFragmentManager(), activity.getString(R.string.share_us_dialog));
  }
}
