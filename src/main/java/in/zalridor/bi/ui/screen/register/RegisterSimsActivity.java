/*
 * SIM-registration screen built on BaseActivity rather than on the progress base, with its own
 * copy of the flashing title, testimonial banner and progress bar. A SimRegistration presenter
 * does the work and reports back through the RegistrationListener callbacks. onProgress moves the
 * bar, onSuccess opens the landing screen, onFailure opens the coach screen, and either onError
 * opens an error screen. Every outcome callback finishes this activity.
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
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.base.MuScrollableViewPager;
import in.zalridor.bi.ui.screen.coach.CoachActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;

import unnamed.AppErrorType;
import unnamed.AppLocale;
import unnamed.MuEnvironment;
import unnamed.RegistrationListener;
import unnamed.ResponseCode;
import unnamed.SimRegistration;
import unnamed.TestimonialAdapter;

public class RegisterSimsActivity extends BaseActivity implements RegistrationListener {

  private static final MuEnvironment mu = MuEnvironment.get("RegisterSimsActivity");

  /**
   * Created in onMuCreate with this activity as its listener; it drives registration and calls
   * back here.
   */
  private SimRegistration simsPresenter;

  private ProgressBar progressBar;

  private ObjectAnimator progressAnimator;

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    setContentView(R.layout.activity_banner_progress);
    // Here checkLaunchState only starts the title flash. The title text is set further down on the
    // same view.
    checkLaunchState();
    setupBanner();

    progressBar = (ProgressBar) findViewById(R.id.progressbar);
    animateProgress(0, 10);

    TextView regTitle = (TextView) findViewById(R.id.reg_title);
    regTitle.setText(R.string.app_init_sims_register);

    // The presenter starts only after progressBar is assigned, so any progress it reports through
    // onProgress finds the bar in place.
    simsPresenter = new SimRegistration(this);
    simsPresenter.init();

    return true;
  }

  /**
   * Restarts the bar at currentPercent and animates 1200 ms per percent; for example, 30 to 40
   * takes 12 seconds. At 90 percent or above, the bar is only set.
   */
  private void animateProgress(int currentPercent, int newPercent) {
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

  private void checkLaunchState() {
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

  @Override
  public void onSuccess() {
    mu.ui.navigator.invokeActivity(this, LandingActivity.class);
    finish();
  }


  @Override
  public void onFailure() {
    mu.ui.navigator.invokeActivity(this, CoachActivity.class);
    finish();
  }

  @Override
  public void onError(ResponseCode responseCode) {
    mu.ui.navigator.startErrorActivity(this, responseCode);
    finish();
  }

  @Override
  public void onError(AppErrorType errorType) {
    mu.ui.navigator.startErrorActivity(this, errorType, errorType.message);
    finish();
  }

  @Override
  public void onProgress(int currentPercent, int newPercent) {
    animateProgress(currentPercent, newPercent);
  }

  @Override
  public String getAoiScreenName() {
    return "reg_sim";
  }

  @Override
  public void onMuLocaleChange(AppLocale currentLocale, AppLocale updateLocale) {
  }
}
