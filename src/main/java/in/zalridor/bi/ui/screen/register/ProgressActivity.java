/*
 * Base screen for the registration flow: it shows a flashing title, an auto-scrolling testimonial
 * banner and a progress bar, then hands control to the subclass through checkLaunchState once
 * those views exist. Subclasses report progress back through animateProgress, which restarts the
 * bar from one percentage and moves it toward another.
 */
package in.zalridor.bi.ui.screen.register;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.base.MuScrollableViewPager;
import in.zalridor.mu.ds.Json;

import unnamed.AppLocale;
import unnamed.MuEnvironment;
import unnamed.TestimonialAdapter;

abstract public class ProgressActivity extends BasicBaseActivity {

  private MuEnvironment mu;

  private ProgressBar progressBar;

  private ObjectAnimator progressAnimator;

  /**
   * mu comes from getMu(), so a subclass that returns its own static environment, as the shown
   * subclasses do, supplies it here.
   */
  public ProgressActivity() {
    super();
    mu = getMu();
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    setContentView(R.layout.activity_banner_progress);

    startTitleAnimation();
    setupBanner();

    progressBar = (ProgressBar) findViewById(R.id.progressbar);
    // The bar starts at 0 and creeps toward 10 percent while the subclass's first request is
    // pending.
    animateProgress(0, 10);

    // Called last so that the layout, title and bar are all in place before the subclass starts
    // its request.
    checkLaunchState();
    return true;
  }

  /**
   * Each call first cancels any running animation and sets the bar to currentPercent. The
   * animation runs 1200 ms per percent, so 0 to 10 takes 12 seconds. From 90 percent upward the
   * bar is only set, and nothing animates toward newPercent.
   */
  void animateProgress(int currentPercent, int newPercent) {
    if (progressAnimator != null && progressAnimator.isRunning()) {
      progressAnimator.cancel();
    }

    progressBar.setProgress(currentPercent);

    if (currentPercent < 90) {
      progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", currentPercent, newPercent);
      progressAnimator.setDuration((newPercent - currentPercent) * 1200);
      progressAnimator.start();
    }
  }

  private void startTitleAnimation() {
    TextView textView = (TextView) findViewById(R.id.reg_title);
    Context context = mu.app.getContext();
    Animation hyperSpaceJump = AnimationUtils.loadAnimation(context, R.anim.flash);
    textView.startAnimation(hyperSpaceJump);
  }

  private void setupBanner() {
    MuScrollableViewPager viewPager = (MuScrollableViewPager) findViewById(R.id.reg_slider);
    TestimonialAdapter testimonialAdapter = new TestimonialAdapter(this);
    viewPager.setAdapter(testimonialAdapter);
    viewPager.setInterval(5 * 1000); // 5 seconds
    viewPager.startAutoScroll();
  }

  abstract void checkLaunchState();

  @Override
  public void onMuLocaleChange(AppLocale currentLocale, AppLocale updateLocale) {
  }

}
