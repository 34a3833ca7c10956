/*
 * Dialog fragment that lists the apps found running from a server-supplied package list. When its
 * view is created, it requests the "LUX_APPS"/"PACKAGES" client value and keeps the transaction
 * id. When a successful response with that id arrives, it reads the "luxapps" array, keeps the
 * packages whose service is running, and shows their labels in the formatted message. The OK
 * button has its own listener.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

public final class BrightnessAppDialog extends MuDialogFragment {

	public static final MuEnvironment __ = MuEnvironment.get("BrightnessAppDialog");

	public static BrightnessAppDialog newInstance() {
		return new BrightnessAppDialog();
	}
	
	private View view;
	/**
	 * Lets onMuResponse tell this dialog's reply from other transactions.
	 */
	private int requestId;
	
	@Override
	public MuEnvironment getMu() {
		return __;
	}
	
	@Override
	public View onMuCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {
		view = inflator.inflate(R.layout.dialog_brightness, container);
		requestId = __.ui.master.getGenericClientValue(__, this, "LUX_APPS", "PACKAGES");
		
		TextView okBtn = (TextView) view.findViewById(R.id.brightness_ok);
		okBtn.setOnClickListener(new BrightnessOkClickListener(this));
		return view;
	}
	
	/**
	 * Joins the labels of running packages with ", " and drops the trailing separator only if
	 * something was added. Example: running packages labelled A and B give "A, B". A package that
	 * PackageManager cannot find shows as "(unknown)". If none are running, an empty string goes
	 * into the message.
	 */
	private String buildAppList(JsonArray appArray) {
		String appsList = "";
		boolean foundData = false;
		for(String packageName : (Iterable<String>) appArray) {
			if(__.android.isAppsServiceRunning(packageName)) {
				PackageManager packageManager = __.app.getContext().getPackageManager();
				ApplicationInfo appInfo = null;
				try {
					appInfo = packageManager.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException ignore) {
				}
				String appLabel = (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");
				appsList += appLabel + ", ";
				foundData = true;
			}
		}
		return getString(R.string.lux_applist_message, foundData ? appsList.substring(0, appsList.length() - 2) : appsList);
	}
	
	@Override
	protected void onMuResponse(int tranId, ResponseCode response,  Json data, boolean isDialog) {
		// Anything else, including failures, goes to the default handling with isDialog passed as
		// false.
		if(response == ResponseCode._SUCCESS_ && requestId == tranId) {
			// The package names sit under genericClientValue, in the luxapps array.
			JsonArray appList = data.optJson("genericClientValue").optNewJsonArray("luxapps");
			TextView appsText = (TextView) view.findViewById(R.id.apps_list);
			appsText.setText(buildAppList(appList));
		} else {
			super.onMuResponse(tranId, response, data, false);
		}
	}
	
	@Override
	public String getAoiScreenName() {
		// Name of this screen, returned through getAoiScreenName.
		return "d_bright";
	}
}
