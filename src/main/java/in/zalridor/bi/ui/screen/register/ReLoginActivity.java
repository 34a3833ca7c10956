/*
 * Login-again variant of the progress screen. It picks a relogin or a sync request from the stored
 * device state and follows that request's responses on the progress bar. Once the server reports
 * 100 percent, it queues the landing task.
 */
package in.zalridor.bi.ui.screen.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.mu.ds.Json;

import unnamed.AppErrorType;
import unnamed.LaunchLandingTask;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

public class ReLoginActivity extends ProgressActivity {

  private static final MuEnvironment mu = MuEnvironment.get("ReLoginActivity");

  /**
   * Id of the request started in checkLaunchState; onMuResponse handles only the responses that
   * carry it.
   */
  private int asyncId;

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    TextView regTitle = (TextView) findViewById(R.id.reg_title);
    regTitle.setText(R.string.login);

    return true;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }


  @Override
  void checkLaunchState() {
    // "notDone" is the fallback when no device state was recorded, and it leads to the sync
    // branch.
    String deviceInfo = (String) mu.app.getInitState("deviceInfo", "notDone");

    if (mu.string.equals(deviceInfo, "updateReq")) {
      asyncId = mu.ui.globalUtils.requestReLogin(this);

    } else {
        asyncId = mu.ui.globalUtils.requestSuggSync(this);
    }

    // The layout is already set by the base class, so this view lookup can run here.
    findViewById(R.id.how_it_works_btn).setVisibility(View.GONE);
  }

  @Override
  public void onMuResponse(int reqId, ResponseCode responseCode, Json response) {
    mu.log.info("In onResponse reLoginReq, asyncID = {}, responseCode = {}and response = {}", reqId,
        responseCode, response);
    if (asyncId == reqId) {
      // An app error is checked before the response code, so it takes precedence, opens the error
      // screen and ends this one.
      AppErrorType errorType = (AppErrorType) response.opt("appError");
      if (errorType != null) {
        mu.ui.navigator.startErrorActivity(this, errorType, errorType.message);
        finish();
        return;
      }
      if (responseCode != ResponseCode._SUCCESS_) {
        mu.ui.navigator.startErrorActivity(this, responseCode);
        finish();
        return;
      }
      // Both values default to 0, so a response without them holds the bar at 0. The landing task
      // is queued only when progressPercent is exactly 100.
      int progressPercent = response.optInt("progressPercent", 0);
      int newProgressPercent = response.optInt("progressPercentMax", 0);
      animateProgress(progressPercent, newProgressPercent);
      if (progressPercent == 100) {
        mu.todo.add(mu, new LaunchLandingTask(this));
      }
      return;
    }

    // Responses to any other request go on to the base class.
    super.onMuResponse(reqId, responseCode, response);
  }

  @Override
  public String getAoiScreenName() {
    return "rel";
  }
}
