/*
 * Singleton data store that only checks for and hands off partner apps. getPartnerState asks
 * toolkit.android whether a package is present, invokePlayStore passes the package name to
 * toolkit.android, and init only logs.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;
import java.util.Map;

public class RechargePaymentMonitorDefault implements DataStore {

  private static MuEnvironment toolkit = MuEnvironment.get("RechargePaymentMonitor");
  private static final RechargePaymentMonitorDefault INSTANCE = new RechargePaymentMonitorDefault();

  public static RechargePaymentMonitorDefault getDefault(MuEnvironment env) {
    return INSTANCE;
  }

  private RechargePaymentMonitorDefault() {
  }

  @Override
  public void init(Json model, boolean upgrade, boolean countChanged, boolean metaChanged) {
    toolkit.log.info("RechargePaymentMonitor init");

  }

  public boolean getPartnerState(String packageName) {
    return toolkit.android.isPackagePresent(packageName);
  }

  public void invokePlayStore(String packageName) {
    toolkit.android.invokePlayStore(packageName);
  }

  @Override
  public void deleteStaleData() {
  }

  /**
   * The store defines no categories, schemas or summaries, so these methods return null and
   * deleteStaleData does nothing.
   */
  @Override
  public Map getModelCategories() {
    return null;
  }

  @Override
  public List getSchemas() {
    return null;
  }

  @Override
  public Json getSummary(String s) {
    return null;
  }

}
