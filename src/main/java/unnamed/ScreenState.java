/*
 * Pull screen contract: a state name for logging plus a view builder.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

abstract class ScreenState {

    abstract String getStateName();
    abstract View createView(ViewGroup root, ViewGroup adRoot);
}
