/*
 * Shows a web page in a WebView, with the URL taken from the "url" option and an optional toolbar
 * title from "title". JavaScript, DOM storage and script-opened windows are enabled before the
 * page loads. The back key walks the WebView history first and finishes the activity only when
 * there is no earlier page.
 */
package in.zalridor.bi.ui.screen.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.MuEnvironment;
import unnamed.MuWebViewClient;

public class WebViewActivity extends BaseActivity {

  public static final String URL = "url";
  public static final String TITLE = "title";
  public static final MuEnvironment __ = MuEnvironment.get("WebViewActivity");

  private WebView webView;

  @Override
  public MuEnvironment getMu() {
    return __;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json opts) {
    if (!super.onMuCreate(savedInstanceState, opts)) return false;

    // The URL is required: getString checks that the key is present. The title is optional.
    String url = opts.getString(URL);
    String title = opts.optString(TITLE, null);
    // The toolbar is set up only for a non-blank title, so a page opened without one has no titled
    // toolbar from this call.
    if (__.string.isNotBlank(title)) setupToolbar(title, true);

    setScreen(R.layout.screen_web_view);

    webView = (WebView) findViewById(R.id.web_view);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportMultipleWindows(true);

    webView.setWebViewClient(new MuWebViewClient(this, null));

    webView.loadUrl(url);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Only key-down back presses are handled and consumed here. Every other key event goes to the
    // base class.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {

        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          // "sys_bck" is logged only when the back press leaves the screen, not when it steps back
          // through page history.
          logAction("sys_bck");
          finish();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public String getAoiScreenName() {
    return "web_view";
  }
}
