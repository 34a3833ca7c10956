/*
 * Keeps every link inside the inbox WebView and drives InboxWebActivity's loading state through
 * its static accessors. Each page start shows the progress bar and each finish hides it. Only the
 * first finish that sees the page still unloaded records the read time, shows the share button,
 * marks the message read and posts a read event. The error callbacks set the page as loaded, so a
 * finish that comes after a main-frame error skips that first-read work.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import in.zalridor.bi.ui.screen.naya.InboxWebActivity;
import in.zalridor.mu.ds.Json;

/**
 * Helper class for {@link InboxWebActivity} to hold various {@link android.webkit.WebViewClient} lifecycle methods.
 */
public final class InboxWebViewClient extends WebViewClient {

  final InboxWebActivity activity;

  private InboxWebViewClient(InboxWebActivity activity) {
    this.activity = activity;
  }

  public InboxWebViewClient(InboxWebActivity activity, InboxShareClickListener inboxShareClickListener) {
    this(activity);
  }

  /**
   * Each URL is loaded into the same view and true is returned, so navigation never leaves this
   * WebView.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    view.loadUrl(request.getUrl().toString());
    return true;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favIcon) {
    super.onPageStarted(view, url, favIcon);
    showProgress();
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    hideProgress();
    // Once the page is marked loaded, later finishes only hide the loading view.
    if (InboxWebActivity.isPageLoaded(activity))
      InboxWebActivity.getLoadingView(activity).setVisibility(View.GONE);

    else {
      InboxWebActivity.setPageLoaded(activity, true);
      InboxWebActivity.setReadTime(activity, InboxWebActivity.checkLaunchState().date.getTime());
      InboxWebActivity.getLoadingView(activity).setVisibility(View.GONE);
      InboxWebActivity.getShareButton(activity).show();
      // Long.MIN_VALUE means no first-read time yet, so the first-read timestamp is set and saved
      // only once per activity.
      if (InboxWebActivity.getFirstReadTs(activity) == Long.MIN_VALUE) {
        InboxWebActivity.setFirstReadTs(activity, InboxWebActivity.checkLaunchState().date.getTime());
        InboxWebActivity.checkLaunchState().ui.globalUtils.setNayaFirstReadTS(InboxWebActivity.checkLaunchState(), activity, InboxWebActivity.getFirstReadTs(activity));
      }
      InboxWebActivity.checkLaunchState().ui.uiSettings.setInboxMessageRead(InboxWebActivity.getMsgId(activity));
      Json content = new Json();
      content.put("UiEvent.NayaMessageRead.Id", InboxWebActivity.getMsgId(activity));
      InboxWebActivity.checkLaunchState().eventBus.post(InboxWebActivity.checkLaunchState(), "UiEvent.NayaMessageRead.EventId", content);
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    InboxWebActivity.checkLaunchState().log.debug("onReceivedError {} {}", error.getDescription(), error.getErrorCode());
    // Sub-resource errors are only logged; only a main-frame failure marks the page loaded and
    // shows the content view.
    if (!request.isForMainFrame())
      return;
    InboxWebActivity.setPageLoaded(activity, true);
    InboxWebActivity.getContentView(activity).setVisibility(View.VISIBLE);
  }

  /**
   * This older overload has no request to check, so every error it reports is treated as a
   * main-frame failure.
   */
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    InboxWebActivity.checkLaunchState().log.debug("onReceivedError {}", description);
    InboxWebActivity.setPageLoaded(activity, true);
    InboxWebActivity.getContentView(activity).setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    ((ProgressBar) activity.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
  }

  private void showProgress() {
    ((ProgressBar) activity.findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
  }
}
