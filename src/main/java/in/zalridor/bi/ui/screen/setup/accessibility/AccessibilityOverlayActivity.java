/*
 * Shows a short-lived overlay that explains the accessibility step. The title text differs on
 * Samsung devices, and the close icon gets an OverlayCloseListener. The body string embeds the
 * link phrase, and that phrase becomes a tappable ClickableLinkSpan. An OverlayFinishRunnable is
 * posted to run 7 seconds after creation.
 */
package in.zalridor.bi.ui.screen.setup.accessibility;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import java.text.BreakIterator;
import java.util.Locale;

import unnamed.ClickableLinkSpan;
import unnamed.Manufacturer;
import unnamed.MuEnvironment;
import unnamed.OverlayCloseListener;
import unnamed.OverlayFinishRunnable;

public class AccessibilityOverlayActivity extends BasicBaseActivity {

  private static final MuEnvironment mu = MuEnvironment.get("AccOverlayActivity");

  public static MuEnvironment checkLaunchState() {
    return mu;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json jsonArg) {
    if (!super.onMuCreate(savedInstanceState, jsonArg)) {
      return false;
    }

    setScreen(R.layout.activity_acc_overlay);

    TextView txtTitle = (TextView) findViewById(R.id.txt_title);
    String title = mu.android.isDevice(Manufacturer.SAMSUNG) ? getString(R.string.aov_smsg_title) : getString(R.string.aov_title);
    txtTitle.setText(title);

    View imgClose = findViewById(R.id.img_close);
    imgClose.setOnClickListener(new OverlayCloseListener(this));

    TextView txtBody = (TextView) findViewById(R.id.txt_body);
    String textLink = getString(R.string.aov_link);
    String bodyText = getResources().getString(R.string.aov_body_text, textLink);
    // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps.
    txtBody.setMovementMethod(LinkMovementMethod.getInstance());
    txtBody.setText(bodyText, TextView.BufferType.SPANNABLE);

    // The cast holds because the text was set with BufferType.SPANNABLE on the line above.
    Spannable s = (Spannable) txtBody.getText();
    BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);

    iterator.setText(bodyText);
    int start = 0;
    int end = bodyText.length();

    // If the link phrase is missing from the formatted body, the span covers the whole body. For
    // example, a 40-character body with the link at index 25, length 10, gives a span of 25 to 35.
    if (bodyText.contains(textLink)) {
      start = bodyText.indexOf(textLink);
      end = start + textLink.length();
    }

    ClickableSpan clickSpan = createLinkSpan(bodyText.substring(start, end), start, end);

    s.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    Handler handler = new Handler();
    // The Handler is created on the main thread, so the runnable runs there 7000 ms after
    // creation, whether or not the user closed the overlay first.
    handler.postDelayed(new OverlayFinishRunnable(this), 7000);

    return true;
  }

  @Override
  public void onMuBackPressed() {
    super.onMuBackPressed();
  }

  private ClickableSpan createLinkSpan(final String text, final int start, final int end) {
    return new ClickableLinkSpan(this, text, start, end);
  }

  @Override
  public String getAoiScreenName() {
    return "acc_ovr";
  }
}
