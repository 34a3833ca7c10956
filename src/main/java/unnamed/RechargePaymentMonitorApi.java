/*
 * Singleton requester for the RechargePaymentMonitor service; getDefault ignores its argument and
 * returns the shared instance.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class RechargePaymentMonitorApi extends ApiRequester {

  private static final RechargePaymentMonitorApi INSTANCE = new RechargePaymentMonitorApi();

  public static RechargePaymentMonitorApi getDefault(MuEnvironment toolkit) {
    return INSTANCE;
  }

  private RechargePaymentMonitorApi() {
    super("RechargePaymentMonitor");
  }

  public int dummyPaymentApi(MuEnvironment toolkit, Object caller, int amount) {
    Json payload = new Json();
    payload.put("amount", amount);
    // Sends the amount as dummyPaymentApi, passing 65 * 1000L = 65000 as the last request
    // argument.
    return request(toolkit, caller, "dummyPaymentApi", payload, 65 * 1000L);

  }

}
