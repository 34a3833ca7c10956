/*
 * Shows an inbox message as a web page, with share and reload buttons, a banner ad, and an
 * interstitial ad shown on leaving. onMuCreate reads the page URL, share URL, message id and
 * first-read time from the launch map, loads the page and wires up the web client, the JavaScript
 * bridge and the button listeners. Those helpers read and change this activity's views and fields
 * through the static accessors. Time on screen is measured between onMuStart and onMuStop and
 * reported with the message id and app language. Back first steps through web history, then shows
 * the interstitial if it is loaded, else finishes.
 */
package in.zalridor.bi.ui.screen.naya;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.ResponseCode;
import unnamed.InboxReloadClickListener;
import unnamed.InboxShareClickListener;
import unnamed.InboxWebViewClient;
import unnamed.MuEnvironment;
import unnamed.PlacementAdLoader;
import unnamed.ShareAppJsBridge;

public class InboxWebActivity extends BaseActivity {

  public static final String MSG_ID = "id";
  public static final String TITLE = "title";
  public static final String URL = "url";
  public static final String SHARE_URL = "shareUrl";

  public static final String FIRST_READ_TS = "firstReadTS";

  private static final MuEnvironment log = MuEnvironment.get("InboxWebActivity");

  private WebView webView;
  private View contentView;
  private View loadingView;
  private boolean pageLoaded;

  private FloatingActionButton shareButton;

  private InterstitialAd interstitialAd;

  private AdView bannerAd;

  private int msgId;

  private String inboxTag;

  private long firstReadTs;

  private long readTime;

  // Accessors used by the web client and the listeners

  public static MuEnvironment checkLaunchState() {
    // Returns the shared static environment so helpers without their own can log through it.
    return log;
  }

  public static boolean isPageLoaded(InboxWebActivity activity) {
    return activity.pageLoaded;
  }

  /**
   * Setters return the value they store so a caller can assign and use it in one expression.
   */
  public static boolean setPageLoaded(InboxWebActivity activity, boolean pageLoaded) {
    activity.pageLoaded = pageLoaded;
    return pageLoaded;
  }

  public static View getLoadingView(InboxWebActivity activity) {
    return activity.loadingView;
  }

  public static View getContentView(InboxWebActivity activity) {
    return activity.contentView;
  }

  public static WebView getWebView(InboxWebActivity activity) {
    return activity.webView;
  }

  public static FloatingActionButton getShareButton(InboxWebActivity activity) {
    return activity.shareButton;
  }

  public static long getFirstReadTs(InboxWebActivity activity) {
    return activity.firstReadTs;
  }

  public static long setFirstReadTs(InboxWebActivity activity, long firstReadTs) {
    activity.firstReadTs = firstReadTs;
    return firstReadTs;
  }

  public static int getMsgId(InboxWebActivity activity) {
    return activity.msgId;
  }

  /**
   * Lets a helper overwrite the measured read time that getAoiScreenExitState reports.
   */
  public static long setReadTime(InboxWebActivity activity, long readTime) {
    activity.readTime = readTime;
    return readTime;
  }

  @Override
  public MuEnvironment getMu() {
    return log;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public boolean onMuCreate(Bundle savedInstanceState, Json intent) {
    if (!super.onMuCreate(savedInstanceState, intent)) return false;

    // URL, share URL, message id and first-read time are read with the required getters; only the
    // tag is optional and defaults to null.
    String url = intent.getString(URL);
    String shareUrl = intent.getString(SHARE_URL);
    intent.optString(TITLE, null);
    msgId = intent.getInt(MSG_ID);
    firstReadTs = intent.getLong(FIRST_READ_TS);
    inboxTag = intent.optString("Screen.Landing.Inbox.Tag", null);

    setScreen(R.layout.activity_mu_inbox_web);

    loadingView = findViewById(R.id.inb_web__loading_prg);
    contentView = findViewById(R.id.inb_web__content);
    webView = (WebView) findViewById(R.id.inb_web__webView);
    webView.loadUrl(url);
    webView.setWebViewClient(new InboxWebViewClient(this, null));
    // Exposes the bridge to the page's JavaScript as a global object named "Android".
    webView.addJavascriptInterface(new ShareAppJsBridge(
        this,
        this), "Android");
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportMultipleWindows(true);
    // The version code is appended with no separator; for example, version code 57 gives
    // "in.zalridor.bi57".
    webSettings.setUserAgentString("in.zalridor.bi" + log.android.appVersionCode());

    shareButton = (FloatingActionButton) findViewById(R.id.inb_web__share);
    // Starts hidden; getShareButton gives other classes access to it.
    shareButton.hide();
    shareButton.setOnClickListener(new InboxShareClickListener(this, shareUrl));

    Button reloadButton = (Button) findViewById(R.id.inb_web__reloadButton);
    // Reload always targets the URL from launch, not the page currently shown.
    reloadButton.setOnClickListener(new InboxReloadClickListener(this, url));

    // May be null; the back and home handlers check for null and for a loaded ad before showing
    // it.
    interstitialAd = PlacementAdLoader.create(this, "pl_inbox_back")
        .getInterstitialForScreenCount();

    bannerAd = PlacementAdLoader.create(this, "pl_naya_item_banner").getBannerView();

    ViewGroup bannerSection = (ViewGroup) findViewById(R.id.inb_web__bnr);
    AdRequest adRequest = new AdRequest.Builder().build();
    // The banner is added only when the loader returns one, so the banner section can stay empty.
    if (bannerAd != null) {
      bannerAd.loadAd(adRequest);
      bannerSection.addView(bannerAd);
    }
    return true;

  }

  @Override
  public void onMuStart() {
    super.onMuStart();
    // While the screen is visible, readTime holds the start timestamp.
    readTime = log.date.getTime();
  }

  @Override
  public void onMuStop() {
    super.onMuStop();

    // Replaces the start timestamp with elapsed time; for example, a start at 1,000,000 and a stop
    // at 1,045,000 leaves 45,000.
    if (readTime > 0) {
      readTime = log.date.getTime() - readTime;
    }
  }

  @Override
  public void onMuDestroy() {
    // Both are released and nulled so the null check in onKeyDown holds for key events after
    // destruction.
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
  }

  @Override
  public Bundle getAoiScreenExitState() {
    // Reports the message id, app language and readTime, which is the elapsed time once onMuStop
    // has run.
    String appLanguage = (String) log.app.getInitState("language");

    Bundle bundle = new Bundle();
    bundle.putInt("naya_msg_id", this.msgId);
    bundle.putString("app_lng", appLanguage);
    bundle.putLong("read_time", this.readTime);

    return bundle;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Only the back key's down event is handled and consumed; all other keys go to the base class.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
      if (webView != null && webView.canGoBack()) {
        webView.goBack();
      } else {
        logAction("sys_bck");
        if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
        } else {
          this.finish();
        }
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onMuOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      logAction("hm_bck");

      // When an interstitial is loaded it is shown instead of the base home handling.
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
      } else {
        super.onMuOptionsItemSelected(item);
      }
    }
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode status, Json response) {
    // Failed responses go to the base class; successful ones need no handling here.
    if (status != ResponseCode._SUCCESS_) {
      super.onMuResponse(requestId, status, response);
      return;
    }
  }

  @Override
  public void logAction(String eventName) {
    // Every action logged from this screen carries the message id and app language.
    String appLanguage = (String) log.app.getInitState("language");
    Bundle bundle = new Bundle(2);
    bundle.putInt("naya_msg_id", this.msgId);
    bundle.putString("app_lng", appLanguage);

    logAction(eventName, bundle);
  }

  @Override
  public String getAoiScreenName() {
    return "inb_web";
  }
}
