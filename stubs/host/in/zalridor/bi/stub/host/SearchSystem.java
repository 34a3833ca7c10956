// Host stand-in (stubs/host), part of the start: the phone's search system, as far as a searchable
// activity needs it. Android reads the activity's "android.app.searchable" meta-data into the
// SearchableInfo that a SearchView is given (its hint, its recent suggestions, the search intent it
// sends on a submit); Robolectric answers null, so the host reads the meta-data as Android does.
package in.zalridor.bi.stub.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@Implements(SearchManager.class)
public class SearchSystem extends ShadowSearchManager {

  @Implementation
  @Override
  protected SearchableInfo getSearchableInfo(ComponentName activity) {
    try {
      ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
          .getActivityInfo(activity, PackageManager.GET_META_DATA);
      return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(), info, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
