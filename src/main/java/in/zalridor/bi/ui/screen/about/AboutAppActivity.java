/*
 * Builds an about screen inside a collapsing toolbar. Once the base create step succeeds, two
 * cards are inflated from the same card layout and filled differently. The first card gets a logo,
 * a version line and the feedback texts, and the second gets a large privacy heading and the
 * privacy texts. Each card's action text carries a tag string and its own listener instance. The
 * static accessors give classes outside the activity the shared environment and the inherited rate
 * dialog.
 */
package in.zalridor.bi.ui.screen.about;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.AboutAppMenuClickListener;
import unnamed.FontType;
import unnamed.MuEnvironment;

public class AboutAppActivity extends BaseActivity {

  /**
   * Static and final, so getEnv and getMu hand out this same instance to the activity and its
   * listener classes.
   */
  private final static MuEnvironment mu = MuEnvironment.get("AboutAppActivity");

  // Accessors used by the listener classes
  public static MuEnvironment getEnv() {
    return mu;
  }

  /**
   * Static bridge to the rate dialog, which is inherited from the base class hierarchy.
   */
  public static void openRateDialog(AboutAppActivity activity) {
    activity.showRateDialog();
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle b, Json data) {
    // If the base create step fails, nothing is built and the failure is passed on to the caller.
    if (!super.onMuCreate(b, data)) {
      return false;
    }
    // The toolbar with its header layout is set up first and then the body layout, so the view
    // lookups below run only after both layouts exist.
    setupCollapsingToolbar(getString(R.string.title_about_app), true, R.layout.about_app_header);
    setScreen(R.layout.activity_about);

    TextView tvAboutApp = (TextView) findViewById(R.id.tv_about_app);
    TextView tvAoiTagline = (TextView) findViewById(R.id.tv_aoi_tagline);

    tvAboutApp.setText(getString(R.string.about_app));
    tvAoiTagline.setText(getString(R.string.aoi_tagline));
    ViewGroup parent = (ViewGroup) findViewById(R.id.layout_aoi_container);
    // Exactly two cards are built: index 0 is the feedback card and index 1 is the privacy card,
    // each from a fresh inflation.
    for (int i = 0; i < 2; i++) {
      View view = mu.screen.getCardLayout(this, R.layout.card_advanced, null);

      final LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.cardParent);
      // The variable names don't match their uses: key becomes the HTML-rendered primary line,
      // htmlKey the plain info line, and primaryTitle the action label.
      String key, htmlKey, primaryTitle, content;
      if (i == 0) {
        ImageView ivLogo = new ImageView(this);
        ivLogo.setImageResource(R.drawable.logo);
        // The logo is a square of 50 dp converted to pixels by the screen helper.
        int logoSize = mu.screen.dpToPx(50);
        ivLogo.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
        containerLayout.addView(ivLogo);
        TextView tvVersion = new TextView(this);
        mu.screen.setTextAppearance(tvVersion, R.style.medium_blue_gray_ellipsize_center);
        tvVersion.setText(getString(R.string.msg_version, "3.18.3"));
        tvVersion.setTypeface(FontType.RL.getTypeface(this));
        tvVersion.setGravity(Gravity.CENTER_HORIZONTAL);
        containerLayout.addView(tvVersion);
        primaryTitle = getString(R.string.feedback);
        htmlKey = getString(R.string.feedback_and_app_rate);
        key = getString(R.string.reason_to_write);
        content = "feedback";
      } else {
        // The privacy card gets only a heading, with no logo or version line.
        containerLayout.addView(createTitleView(R.string.privacy_policy));
        primaryTitle = getString(R.string.privacy);
        key = getString(R.string.read_our_privacy_policy);
        htmlKey = getString(R.string.read_more);
        content = "privacy";
      }

      TextView tvName = (TextView) view.findViewById(R.id.tvCardPrimary);
      TextView tvInfo = (TextView) view.findViewById(R.id.tvCardInfo);
      TextView tvAction = (TextView) view.findViewById(R.id.tvCardAction);

      tvName.setVisibility(View.VISIBLE);

      tvName.setText(mu.screen.fromHtml(key));
      tvInfo.setText(htmlKey);
      tvAction.setText(primaryTitle);
      // The tag tells the listener which card was tapped: "feedback" for index 0, "privacy" for
      // index 1.
      tvAction.setTag(content);
      tvAction.setOnClickListener(new AboutAppMenuClickListener(this));

      // Cards are appended in loop order, so feedback sits above privacy.
      parent.addView(view);
    }

    return true;
  }

  /**
   * Builds the privacy heading from a string resource id, at size 34 (the one-argument setTextSize
   * uses scaled pixels), in the bold font, in blue-gray and centered horizontally.
   */
  private TextView createTitleView(int privacyPolicy) {
    TextView textView = new TextView(this);
    textView.setText(privacyPolicy);
    textView.setTextSize(34);
    textView.setTextColor(mu.screen.getColor(R.color.blue_gray_600));
    textView.setTypeface(FontType.MU.getTypeface(this), Typeface.BOLD);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    return textView;
  }

  @Override
  public String getAoiScreenName() {
    return "abt";
  }

}
