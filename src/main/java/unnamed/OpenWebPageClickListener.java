/*
 * Test button that opens a fixed web page in the in-app web view screen, titled with the plans
 * string.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.bi.ui.screen.webview.WebViewActivity;

public final class OpenWebPageClickListener implements View.OnClickListener {
	
	final TestActivity activity;
	
	public OpenWebPageClickListener(final TestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
        // WebViewActivity receives the address under the url key and its heading under the title
        // key.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://goo.gl/3BBsFC");
        bundle.putString("title", this.activity.getString(R.string.plans));
        TestActivity.getEnv().ui.navigator.invokeActivity(this.activity, WebViewActivity.class, bundle);
	}
}
