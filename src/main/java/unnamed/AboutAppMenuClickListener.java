/*
 * Handles taps on the About screen by switching on the clicked view's tag. Each case logs a short
 * action code, then opens the rate dialog, the feedback screen or the privacy policy dialog
 * through the activity and its shared environment.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.about.AboutAppActivity;
import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;

public final class AboutAppMenuClickListener extends MuClickListener {
	
	final AboutAppActivity activity;
	
	public AboutAppMenuClickListener(final AboutAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMuClick(View v) {

        // The tag must be set, since toString is called on it; any tag value other than the three
        // cases does nothing.
        switch (v.getTag().toString()) {
            case "rate_app":
                activity.logAction("rate");
				// When offline, a toast is shown instead. When online, the rate dialog opens only
				// if the store package is installed, and otherwise nothing happens.
				if (AboutAppActivity.getEnv().android.isInternetActive()) {
					if (AboutAppActivity.getEnv().android.isPackagePresent("com.android.vending"))
						AboutAppActivity.openRateDialog(this.activity);
				} else {
					AboutAppActivity.getEnv().screen.showToast(R.string.internet_required_rate_app);
					return;
				}
                break;

            case "feedback":
                activity.logAction("fdb");
                AboutAppActivity.getEnv().ui.navigator.invokeActivity(activity, FeedbackActivity.class);
                break;

            case "privacy":
                activity.logAction("tnp");
                PrivacyPolicyDialog.newInstance().show(activity.getSupportFragmentManager(), "PrivacyDialog");
                break;

            default:
                break;
        }
	}
}
