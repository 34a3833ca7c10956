/*
 * Device-registration variant of the progress screen, working in two phases. The registration
 * request's responses drive the progress bar, and at 100 percent a RegisterDeviceTask is queued. A
 * handshake event then triggers a request for the LUX_APPS list. When that list returns, the
 * screen goes to landing if none of those apps is running, or to an error screen if one is, and it
 * closes either way.
 */
package in.zalridor.bi.ui.screen.register;

import android.os.Bundle;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import unnamed.AppErrorType;
import unnamed.MuEnvironment;
import unnamed.RegisterDeviceTask;
import unnamed.ResponseCode;

public class RegisterDeviceActivity extends ProgressActivity {

  private static final MuEnvironment mu = MuEnvironment.get("RegisterDeviceActivity");

  private int registerAsyncId;
  /**
   * Id of the generic client value request, written by onMuEvent or through
   * setGenericValueAsyncId.
   */
  private int genericValueAsyncId;

  /**
   * Returns the id it stores, so a caller can record it and use it in one expression.
   */
  public static int setGenericValueAsyncId(RegisterDeviceActivity activity, int asyncId) {
    activity.genericValueAsyncId = asyncId;
    return asyncId;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {
    if (!super.onMuCreate(savedInstanceState, intentJson)) {
      return false;
    }

    TextView regTitle = (TextView) findViewById(R.id.reg_title);
    regTitle.setText(R.string.register_device);

    return true;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  void checkLaunchState() {
    registerAsyncId = mu.ui.globalUtils.requestRegister(this);
  }

  @Override
  public void onMuResponse(int reqId, ResponseCode responseCode, Json response) {
    mu.log.info("In onResponse regReq, asyncID = {}, responseCode = {}and response = {}", reqId,
        responseCode, response);
    if (registerAsyncId == reqId) {
      // As on the relogin screen, an app error takes precedence over the response code. Missing
      // percentages default to 0.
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
      int progressPercent = response.optInt("progressPercent", 0);
      int newProgressPercent = response.optInt("progressPercentMax", 0);
      animateProgress(progressPercent, newProgressPercent);
      if (progressPercent == 100) {
        mu.todo.add(mu, new RegisterDeviceTask(this));
      }
      return;

    } else if (genericValueAsyncId == reqId) {
      Json genericClientValue = response.optJson("genericClientValue");
      JsonArray apps = new JsonArray();
      // A missing genericClientValue leaves the list empty, so no app is found running and landing
      // follows.
      if (genericClientValue != null) {
        apps = genericClientValue.optNewJsonArray("luxapps");
      }

      AppErrorType appErrorType = findRunningLuxApp(apps);
      if (appErrorType == null) {

        mu.ui.navigator.invokeActivity(this, LandingActivity.class);
      } else {
        mu.ui.navigator.startErrorActivity(this, appErrorType, appErrorType.message);
      }

      finish();
      return;
    }

    super.onMuResponse(reqId, responseCode, response);
  }

  @Override
  public void onMuEvent(String type, Json params) {
    if (mu.string.equals(type, "HandshakePayload.EventId")) {
      // Unsubscribing first means later handshake events no longer reach this activity, so they do
      // not repeat the value request.
      mu.eventBus.unsubscribe(this, "HandshakePayload.EventId");
      genericValueAsyncId = mu.ui.master.getGenericClientValue(mu, this, "LUX_APPS",
          "PACKAGES");
    } else {
      super.onMuEvent(type, params);
    }
  }

  /**
   * Returns LUX_APP_PRESENT for the first listed app whose service is running. It returns null
   * when the list is empty or none of the apps is running.
   */
  private AppErrorType findRunningLuxApp(JsonArray apps) {
    for (String appName : (Iterable<String>) apps) {
      if (mu.android.isAppsServiceRunning(appName)) {
        return AppErrorType.LUX_APP_PRESENT;
      }
    }

    return null;
  }

  @Override
  public String getAoiScreenName() {
    return "reg_dev";
  }
}
