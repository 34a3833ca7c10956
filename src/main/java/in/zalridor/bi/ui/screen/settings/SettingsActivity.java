/*
 * Builds a paged settings screen with a general page first, then one page per active SIM, and
 * opens on the page for the SIM serial passed in the launch arguments. The same SIM list is used
 * to pick the start page and to build the pages, so page i+1 always matches list entry i.
 */
package in.zalridor.bi.ui.screen.settings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasePagerActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.GeneralSettingsFragment;
import unnamed.MuEnvironment;
import unnamed.SimSettingsFragment;

public class SettingsActivity extends BasePagerActivity {

  public static final MuEnvironment __ = MuEnvironment.get("SettingsActivity");

  public static final String SIM_SERIAL = "simSerial";

  @Override
  public MuEnvironment getMu() {
    return __;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json jsonArg) {
    if (!super.onMuCreate(savedInstanceState, jsonArg)) {
      return false;
    }

    // This argument is optional; when it is absent it is null, the search is skipped, and the
    // screen opens on page 0.
    String simSerial = jsonArg.optString(SIM_SERIAL, null);
    setupToolbar(getString(R.string.stt_ttl), true);

    int defaultPage = 0;
    List<Json> simDataList = __.ui.uiState.getActiveVaadukaSims();
    if (__.string.isNotBlank(simSerial)) {
      for (int i = 0; i < simDataList.size(); i++) {
        Json simData = simDataList.get(i);
        String mSerial = simData.getString("serial");
        if (__.string.equals(simSerial, mSerial)) {
          // The offset is one because page 0 is the general fragment, so the SIM at list index 1
          // opens as page 2.
          defaultPage = i + 1;
          break;
        }
      }
    }
    setScreen(buildPages(simDataList), false, defaultPage);
    ViewPager pager = (ViewPager) findViewById(R.id.vp_pager);
    // Keeps up to two pages on each side of the current one alive instead of rebuilding them on
    // every swipe.
    pager.setOffscreenPageLimit(2);
    return true;
  }

  /**
   * Page order must stay general first, then the SIMs in list order, or the start page worked out
   * in onMuCreate points at the wrong SIM.
   */
  private List buildPages(List<Json> simList) {
    List pageList = new ArrayList();
    GeneralSettingsFragment generalFragment = new GeneralSettingsFragment();

    pageList.add(generalFragment);

    for (Json simData : simList) {
      SimSettingsFragment myFragment = SimSettingsFragment.newInstance(simData.optString("serial", null));
      pageList.add(myFragment);
    }

    return pageList;
  }

  @Override
  public String getAoiScreenName() {
    return "stt";
  }
}
