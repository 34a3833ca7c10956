/*
 * Callback interface that receives the view of an ad once it has loaded.
 */
package unnamed;

import android.view.View;

public interface AdLoadListener {
    void onMuAdLoaded(View v);
}
