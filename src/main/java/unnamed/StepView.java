/*
 * Base for one dialog step; it supplies its view, title and id to the StepDialogFragment that
 * hosts it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public abstract class StepView {
    final StepDialogFragment host;

    protected StepView(StepDialogFragment host) {
        this.host = host;
    }

    abstract View createView(ViewGroup container);
    abstract String getTitle();
    abstract String getStepId();
}
