/*
 * Provides direct-share targets to the system chooser, and always returns an empty list, so it
 * never offers any.
 */
package in.zalridor.bi.ui.utils;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.service.chooser.ChooserTargetService;

import java.util.ArrayList;
import java.util.List;

public class MuChooserTargetService extends ChooserTargetService {
	@Override
	public List onGetChooserTargets(ComponentName targetActivityName,
	                                IntentFilter matchedFilter) {
    return new ArrayList();
  }
}
