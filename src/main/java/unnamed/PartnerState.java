/*
 * Takes a snapshot of one partner package's install status when it is built. A missing package
 * gets version code 0, uid 0 and NOT_INSTALLED. A present package is INSTALLED when its version
 * code is at least the required one and NEED_UPDATE otherwise, for example 118 against a required
 * 120.
 */
package unnamed;

public final class PartnerState {

  PartnerState(String pkg, String appName, int reqVersionCode, String vendor) {
    this.packageName = pkg;
    this.appVersionName = appName;
    this.requiredVersionCode = reqVersionCode;
    this.vendor = vendor;
    boolean isInstalled = toolkit.android.isPackagePresent(pkg);

    if (!isInstalled) {
      this.versionCode = 0;
      uid = 0;
      this.status = InstallState.NOT_INSTALLED;
    }
    else {
      this.versionCode = toolkit.android.appVersionCode(pkg);
      uid = toolkit.ad.appMonitor.getUid(pkg);
      this.status = (versionCode >= requiredVersionCode) ? InstallState.INSTALLED : InstallState.NEED_UPDATE;
    }
  }

  final String packageName, vendor;

  final int requiredVersionCode, versionCode;

  final private String appVersionName;

  public final int uid;

  final InstallState status;

  private static final MuEnvironment toolkit = MuEnvironment.get("PartnerState");

}
