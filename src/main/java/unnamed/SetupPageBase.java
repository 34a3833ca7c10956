/*
 * Base for a setup page: it holds the activity the page belongs to and requires subclasses to
 * build their view and supply a page tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import in.zalridor.bi.ui.screen.setup.ZalridorEmailActivity;

public abstract class SetupPageBase {

	final ZalridorEmailActivity activity;

	SetupPageBase(ZalridorEmailActivity activity) {
		this.activity = activity;
	}

	public abstract View createView(Context context);

	public abstract String getPageTag();

}
