/*
 * Decides whether the user still needs the email setup screen or can go straight to the landing
 * screen. On create it asks the recharge monitor to read old SMS. It also requests the
 * AccessibilitySetup experiment value if none is stored yet, and binds the container view. Each
 * start reads the stored emailId. If it is blank, the email setup page is built into the
 * container; otherwise the landing activity opens and this one finishes. A successful response to
 * the experiment request is logged and then saved in the UI settings.
 */
package in.zalridor.bi.ui.screen.setup;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;

import unnamed.EmailSetupPage;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;
import unnamed.SetupPageBase;

public class ZalridorEmailActivity extends BaseActivity {

  public static final MuEnvironment __ = MuEnvironment.get("ZalridorEmailActivity");
  private SetupPageBase page;
  private ViewGroup container;
  /**
   * Holds the request code returned by the experiment lookup, which onMuResponse compares against.
   * It stays 0 when a stored value made the lookup unnecessary.
   */
  private int experimentRequestCode;

  public static void openLandingFor(ZalridorEmailActivity activity) {
    activity.openLanding();
  }

  @Override
  public MuEnvironment getMu() {
    return __;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json jsonArg) {
    if (!super.onMuCreate(savedInstanceState, jsonArg)) {
      return false;
    }

    __.ui.rechargeMonitor.readOldSms(__, this);

    String accSetupExpVal = __.ui.uiSettings.getAccessibilitySetupExpVal();
    // The lookup runs only while no experiment value is stored, because a successful response
    // saves one in onMuResponse.
    if (__.string.isBlank(accSetupExpVal)) {
      experimentRequestCode = __.ui.master.getExperimentValue(__, this, "AccessibilitySetup");
    }

    setScreen(R.layout.activity_setup);
    // onMuStart and checkLaunchState both use container, and Android runs onStart only after
    // onCreate has returned.
    container = (ViewGroup) findViewById(R.id.rl_container);
    return true;
  }

  @Override
  public void onMuStart() {
    super.onMuStart();
    String emailId = (String) __.app.getGlobalSetting("emailId", null);
    // A blank or missing emailId shows the email page; any stored value skips to landing, which
    // also finishes this activity.
    if (__.string.isBlank(emailId)) {
      loadPage("PG_INP_SYS_EML");
    } else {
      openLanding();
    }
    // The transition affects only view changes made after this call, so a page added earlier in
    // this same start appears without the slide.
    container.setLayoutTransition(__.screen.getSlideTransitionRight(this));
  }


  @Override
  public void onMuResponse(int requestCode, ResponseCode resCode, Json json) {
    // Failed responses go to the base class unexamined; only successes are matched against the
    // experiment request.
    if (resCode != ResponseCode._SUCCESS_) {
      super.onMuResponse(requestCode, resCode, json);
      return;
    }

    if (requestCode == experimentRequestCode) {
      __.log.trace("Received response for Acc Setup Experiment {}", json);
      String experimentValue = json.getString("experimentValue");
      // A missing value is reported and not stored, so the settings value stays blank and the next
      // onMuCreate requests it again.
      if (__.string.isBlank(experimentValue)) {
        __.dataBug("EXPERIMENT_NOT_FOUND", "AccessibilitySetup");
        return;
      }

      // Checkpoint logging for the experiment value received
      Bundle bundle = new Bundle(1);
      bundle.putString("config", experimentValue);
      logConfig("stp", bundle);

      __.ui.uiSettings.setAccessibilitySetupExpVal(experimentValue);
      return;
    }

    // Successful responses to any other request are still handled by the base class.
    super.onMuResponse(requestCode, resCode, json);
  }

  private void setTitleAndSubtitle(String title, String subtitle) {
    TextView txtTitle = (TextView) findViewById(R.id.txt_title);
    TextView txtSubtitle = (TextView) findViewById(R.id.txt_subtitle);

    txtTitle.setText(title);
    txtSubtitle.setText(subtitle);
  }

  /**
   * The tag is only logged; every call builds an EmailSetupPage with the fixed setup title and
   * subtitle.
   */
  private void loadPage(String fragmentTag) {
    __.log.debug("Came to load page {}", fragmentTag);
    page = new EmailSetupPage(this);
    setTitleAndSubtitle(getString(R.string.stp_ttl), getString(R.string.stp_sub_ttl));
    checkLaunchState();
  }

  private void checkLaunchState() {
    // Clearing first means a repeated onMuStart replaces the page instead of stacking a second
    // copy.
    container.removeAllViews();
    container.addView(page.createView(this));
    logFragmentShow(page.getPageTag());
  }

  private void openLanding() {
    __.ui.navigator.invokeActivity(this, LandingActivity.class);
    finish();
  }

  @Override
  public String getAoiScreenName() {
    return "mac";
  }
}
