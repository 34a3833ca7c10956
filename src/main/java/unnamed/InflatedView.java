/*
 * Inflates a layout with no parent and tags its root view with this object, so getTag() returns
 * the holder.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

public abstract class InflatedView {

    public final View inflatedView;

    public InflatedView(LayoutInflater layoutInflator, int layoutId){
        inflatedView = layoutInflator.inflate(layoutId, null);
        inflatedView.setTag(this);
    }

}
