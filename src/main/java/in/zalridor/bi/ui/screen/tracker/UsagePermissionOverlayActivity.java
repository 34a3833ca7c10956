/*
 * Shows an overlay that explains the usage-permission step, naming the device settings in its
 * text. It attaches OverlayDismissClick to the OK button and posts OverlayFinishRunnable2 to run
 * 7000 ms after creation.
 */
package in.zalridor.bi.ui.screen.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import unnamed.MuEnvironment;
import unnamed.OverlayDismissClick;
import unnamed.OverlayFinishRunnable2;

public class UsagePermissionOverlayActivity extends BasicBaseActivity {
  
  private static final MuEnvironment utils = MuEnvironment.get("UsagePermissionOverlayActivity");
  
  @Override
  public MuEnvironment getMu() {
    return utils;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    if (!super.onMuCreate(savedInstanceState, intentBundle))
      return false;
    
    setScreen(R.layout.usage_permission_over);
    
    String desc = getString(R.string.over_desc, getString(R.string.device_settings));
    TextView tv = (TextView) findViewById(R.id.overDesc);
    tv.setText(desc);
    
    findViewById(R.id.okGotIt).setOnClickListener(new OverlayDismissClick(this));
    
    // new Handler() binds to the calling thread's looper, and the runnable is posted whether or
    // not the button has been pressed.
    Handler handler = new Handler();
    handler.postDelayed(new OverlayFinishRunnable2(this), 7000);
    
    return true;
  }

  @Override
  public String getAoiScreenName() {
    return "usage_ovr";
  }
  
}
