/*
 * Shows the app update screen. On create it reads two text keys from version config, asks
 * `getClientString` for each, and keeps the returned ints. Successful responses whose request id
 * matches one of them fill the header or paragraph text. Any other response goes to the base
 * activity. The skip button is wired to `UpdateSkipClick`.
 */
package in.zalridor.bi.ui.screen.update;

import android.os.Bundle;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.MuEnvironment;
import unnamed.ResponseCode;
import unnamed.UpdateSkipClick;

public class UpdateAppActivity extends BaseActivity {

  private static final MuEnvironment logger = MuEnvironment.get("UpdateAppActivity");

  /**
   * These two ints come from `getClientString` and are compared with `requestId` in `onMuResponse`
   * to tell which text a response carries.
   */
  private int doneTitleStringId;
  private int doneTextStringId;

  public static MuEnvironment checkLaunchState() {
    return logger;
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json opts) {
    // If base setup reports failure, return false before any views or requests are touched.
    if (!super.onMuCreate(savedInstanceState, opts)) return false;

    setScreen(R.layout.activity_update_app);

    // The config values are cast to `String`, so a value of any other type throws
    // `ClassCastException` here.
    String doneTitleStringIdKey = (String) logger.app.getVersionConfig("updateDoneTitle");
    String doneTextStringIdKey = (String) logger.app.getVersionConfig("updateDoneText");
    doneTitleStringId = logger.ui.master.getClientString(logger, this, doneTitleStringIdKey);
    doneTextStringId = logger.ui.master.getClientString(logger, this, doneTextStringIdKey);

    ((TextView) findViewById(R.id.btnSkip)).setOnClickListener(new UpdateSkipClick(this));
    return true;
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode rc, Json response) {
    // Only a successful response for one of the two stored request ids is handled here; failures
    // and other ids fall through to the base class.
    if (rc == ResponseCode._SUCCESS_ && logger.object.equalsAny(requestId, doneTitleStringId, doneTextStringId)) {
      String menuTitleString = response.optString("clientString", null);
      // When the response has no `clientString`, a local resource is used instead: the title
      // request falls back to `home_title_default` and the text request to `updateText`.
      if (menuTitleString == null) menuTitleString = getString(doneTitleStringId == requestId ?
          R.string.home_title_default : R.string.updateText);
      if (requestId == doneTitleStringId) {
        ((TextView)findViewById(R.id.txth1)).setText(menuTitleString);
      } else if (requestId == doneTextStringId) {
        ((TextView)findViewById(R.id.txtp)).setText(menuTitleString);
      } else {
        super.onMuResponse(requestId, rc, response);
      }
    } else {
      super.onMuResponse(requestId, rc, response);
    }
  }

  @Override
  public String getAoiScreenName() {
    return "upd";
  }
}
