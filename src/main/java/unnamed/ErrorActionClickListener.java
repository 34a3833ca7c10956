/*
 * Handles a click on an error-screen button by switching on the view's String tag, one of the
 * action tags set in AppErrorType. Each branch logs an action with the error cause attached. It
 * then does one thing: ends the process, restarts the app UI, opens the data-usage settings, the
 * Play Store, a mail draft or a URL, or shows the brightness-app dialog. A tag that no case names
 * does nothing more after the bundle is built.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.error.ErrorActivity;
import in.zalridor.mu.ds.Json;

public final class ErrorActionClickListener extends MuSingleClickListener {
	
	final ErrorActivity activity;
	
	private ErrorActionClickListener(ErrorActivity errorActivity) {
		this.activity = errorActivity;
	}

	// called from the activity; the second argument is unused
	public ErrorActionClickListener(ErrorActivity errorActivity, ErrorActivityAccess unused) {
		this(errorActivity);
	}
	
	@Override
	public void onMuSingleClick(View view) {
		// Carries the error cause into each logAction call below.
		Bundle bundle = new Bundle(1);
		bundle.putString("cause", ErrorActivity.getErrorCause(activity));

		// A view with no tag makes this switch throw NullPointerException.
		switch(((String) view.getTag())) {
			case "close_app":
				activity.logAction("close_app", bundle);
				System.exit(0);
				break;

			case "retry":
				activity.logAction("retry", bundle);
					ErrorActivity.checkLaunchState().ui.navigator.restartAppUi(activity);
				break;

			case "try later":
				activity.logAction("try_later", bundle);
				System.exit(0);
				break;
					
			case "continue":
				activity.logAction("next", bundle);
				// After an upgrade error, saves that the new-version dialog was shown before restarting the UI.
				if(AppErrorType.UPGRADE.equals(ErrorActivity.getErrorType(activity)))
					ErrorActivity.checkLaunchState().ui.uiSettings.newVersionDialogShown().save();
				ErrorActivity.checkLaunchState().ui.navigator.restartAppUi(activity);
				break;

			case "internet":
				activity.logAction("on_net", bundle);
				Intent intent = new Intent();
				// Names the settings component directly, so it opens the data-usage page rather
				// than the main settings screen.
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
				activity.startActivity(intent);
				break;
				
			case "custom":
				activity.logAction("serv_control", bundle);
				// "EMAIL" drafts a mail to addr with the given subject and body, and "URL" opens
				// addr in a viewer. Missing JSON or any other action falls through to System.exit.
				Json json = ErrorActivity.getErrorType(activity).getJson();
				if(json != null) {
					String addr = json.optString("addr", null);
					String action = json.optString("action", null);
					activity.logAction(action.toLowerCase());
					if(ErrorActivity.checkLaunchState().string.equals("EMAIL", action)) {
						String subject = json.optString("subject", null);
						String body = json.optString("body", null);
						String[] mailingArr = { addr };
						ErrorActivity.checkLaunchState().android.sendMail(mailingArr, subject, body);
						break;
						
					} else if(ErrorActivity.checkLaunchState().string.equals("URL", action)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
						activity.startActivity(intent);
						break;
					}
				}
				System.exit(0);
				break;
				
			case "playStore":
				activity.logAction("update", bundle);
				// Launch mode is set before leaving for the store. If no app can handle the market
				// link, the error is logged and the error screen stays up.
				ErrorActivity.setLaunchMode(true);
				final String appPackageName = activity.getApplicationContext().getPackageName();
				Uri uri = Uri.parse("market://details?id=" + appPackageName);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				
				try {
					activity.startActivity(i);
				} catch(ActivityNotFoundException e) {
					ErrorActivity.checkLaunchState().log.error("Exception while going to play store - {}", e);
				}
				break;
				
			case "know_more":
				activity.logAction("know_more", bundle);
				// Reached from LUX_APP_PRESENT's "know_more" action.
				ErrorActivity.triggerBrightnessDialog(activity);
				break;
		}
	}
}
