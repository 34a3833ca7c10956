/*
 * Logs "xiaomi_sec" and opens a vendor security center's auto-start management screen by explicit
 * class name. Before leaving, it stores on the activity the id returned by the receiver's
 * third-party init. After starting the screen, it marks the activity as waiting for the
 * accessibility service.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import in.zalridor.bi.ui.screen.error.AccErrorActivity;

public final class XiaomiAutoStartClickListener extends MuClickListener {
	
	final AccErrorActivity activity;
	
	public XiaomiAutoStartClickListener(AccErrorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onMuClick(View view) {
		activity.logAction("xiaomi_sec");
		AccErrorActivity.setAccRequestId(activity,
				AccErrorActivity.checkLaunchState().ui.receiver.initForThirdParty(AccErrorActivity.checkLaunchState(), activity));
		
		Intent intent = new Intent();
		intent.setClassName( "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" );
		activity.startActivity(intent);
		AccErrorActivity.setWaitingForAccService(activity, true);
	}
}
