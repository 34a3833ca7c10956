/*
 * Hosts a chat page in a video-capable web view. The address comes from the launch data under the
 * "url" key and is loaded with JavaScript, DOM storage and script-opened windows enabled. A
 * fullscreen chrome client moves between the normal layout and the video layout and reports each
 * toggle to a listener that also holds the header view. The page client, toggle listener and
 * reload button reach the activity's fields through static getters and setters. Visible time is
 * measured: start stores a timestamp, stop turns it into an elapsed duration, and the exit state
 * reports it as "read_time".
 */
package in.zalridor.bi.ui.screen.chatbot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuVideoEnabledWebView;
import in.zalridor.mu.ds.Json;

import unnamed.ChatWebViewClient;
import unnamed.FullscreenToggleListener;
import unnamed.FullscreenVideoChromeClient;
import unnamed.MuEnvironment;
import unnamed.ReloadChatClickListener;

public class ChatBotActivity extends BaseActivity {

  /**
   * Key in the launch data that holds the page address.
   */
  public final static String URL = "url";

  private final static MuEnvironment mu = MuEnvironment.get("ChatBotActivity");

  private MuVideoEnabledWebView webView;
  private boolean fullscreen;
  /**
   * Set by the page client when a load fails, cleared by the reload button.
   */
  private boolean loadFailed;
  /**
   * Found in onMuCreate and handed out by getErrorView.
   */
  private View customViewContainer;
  /**
   * Holds a start timestamp while the screen is visible and an elapsed duration after stop;
   * setLoadedTs can overwrite it from outside.
   */
  private long readTimeMillis;

  // Accessors used by the listener and client classes
  public static long setLoadedTs(ChatBotActivity activity, long readTimeMillis) {
    // Each setter returns the value it stored, so callers can assign and test in one expression.
    activity.readTimeMillis = readTimeMillis;
    return readTimeMillis;
  }

  public static View getErrorView(ChatBotActivity activity) {
    return activity.customViewContainer;
  }

  public static boolean isLoadFailed(ChatBotActivity activity) {
    return activity.loadFailed;
  }

  public static boolean setLoadFailed(ChatBotActivity activity, boolean loadFailed) {
    activity.loadFailed = loadFailed;
    return loadFailed;
  }

  public static MuEnvironment getEnv() {
    return mu;
  }

  public static boolean setFullscreen(ChatBotActivity activity, boolean fullscreen) {
    activity.fullscreen = fullscreen;
    return fullscreen;
  }

  public static MuVideoEnabledWebView getWebView(ChatBotActivity activity) {
    return activity.webView;
  }

  public static boolean isFullscreen(ChatBotActivity activity) {
    return activity.fullscreen;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public boolean onMuCreate(Bundle b, Json data) {
    if (!super.onMuCreate(b, data)) {
      return false;
    }
    setScreen(R.layout.activity_chat_bot);
    setupToolbar(getString(R.string.title_chat_bot), true);

    final View headerView = findViewById(R.id.chat_bot_header);
    final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
    ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
    customViewContainer = findViewById(R.id.view_custom_container);
    final String url = data.getString(URL);
    View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
    webView = (MuVideoEnabledWebView) findViewById(R.id.web_view);
    // The chrome client gets both layouts, the loading view and the web view, so it can swap them
    // when a video goes fullscreen.
    FullscreenVideoChromeClient fullscreenVideoChromeClient = new FullscreenVideoChromeClient(nonVideoLayout,
      videoLayout, loadingView, webView);
    fullscreenVideoChromeClient.setOnToggledFullscreen(new FullscreenToggleListener(this, headerView));

    webView.loadUrl(url);
    webView.setWebViewClient(new ChatWebViewClient(this, null));
    webView.setWebChromeClient(fullscreenVideoChromeClient);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    // With multiple windows supported, window requests from page script go to the chrome client's
    // window-creation callback instead of replacing the current page.
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportMultipleWindows(true);
    Button btReload = (Button) findViewById(R.id.bt_chat_reload);
    // The reload listener keeps the original URL, so a reload returns to the start page and not to
    // wherever the page navigated.
    btReload.setOnClickListener(new ReloadChatClickListener(this, url));
    return true;
  }

  @Override
  public Bundle getAoiScreenExitState() {
    Bundle bundle = new Bundle();
    // This is the elapsed duration if stop already ran, otherwise the raw start timestamp.
    bundle.putLong("read_time", readTimeMillis);
    return bundle;
  }

  @Override
  public void onMuStart() {
    super.onMuStart();
    // Each start resets the timer, so only the latest visible span is measured.
    readTimeMillis = mu.date.getTime();
  }

  @Override
  public void onMuStop() {
    super.onMuStop();
    // The duration is computed only when a positive time is stored; for example, a start at 10000
    // and a stop at 25000 leave 15000.
    if (readTimeMillis > 0) {
      readTimeMillis = mu.date.getTime() - readTimeMillis;
    }
  }

  @Override
  public String getAoiScreenName() {
    return "cht_bot";
  }
}
