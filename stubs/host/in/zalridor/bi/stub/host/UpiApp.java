// Host stand-in (stubs/host), part of the start: a UPI payment app installed on the phone. It
// answers the upi://pay links that apps send it for a result, as a UPI app does, with the
// transaction's status in the result's "response" and "Status" extras; no payment is ever made, so
// every payment it answers is not paid (Status FAILURE).
package in.zalridor.bi.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

final class UpiApp {

  static final String PACKAGE = "in.upi.payapp";
  static final ComponentName PAY = new ComponentName(PACKAGE, PACKAGE + ".PayActivity");

  private UpiApp() {}

  /** Installs the app, with its pay screen taking the upi scheme's VIEW links. */
  static void install(Application app) {
    PackageInfo info = new PackageInfo();
    info.packageName = PACKAGE;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = PACKAGE;
    shadowOf(app.getPackageManager()).installPackage(info);
    // Its launcher icon, a plain square.
    shadowOf(app.getPackageManager()).setApplicationIcon(PACKAGE, new ColorDrawable(Color.rgb(30, 136, 229)));
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(PAY);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("upi");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(PAY, filter);
  }

  /** What the pay screen gives back for a pay link: the payment was not made. */
  static Intent answer(Intent payLink) {
    Uri link = payLink.getData();
    String ref = link == null ? null : link.getQueryParameter("tid");
    String response = "txnId=&responseCode=ZD&Status=FAILURE&txnRef=" + (ref == null ? "" : ref);
    return new Intent().putExtra("response", response).putExtra("Status", "FAILURE");
  }
}
