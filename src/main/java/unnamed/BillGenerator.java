package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Asks the server to mail a postpaid SIM's bill: the usage summary since startTs goes with the
 * SIM's details and the e-mail address. The server's answer goes straight to the UI's request.
 */
final class BillGenerator {

  private static final MuEnvironment env = MuEnvironment.get("BillGenerator");

  BillGenerator() {
  }

  void requestBill(int asyncReqId, String simSerial, long startTs, String emailId) {
    Json sim = env.ad.vaaduka.getVaadukaSimJsonBySerial(simSerial);
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("emailId", emailId);
    request.put("startTs", startTs);
    request.put("endTs", env.date.getTime());
    if (sim != null) {
      request.put("operator", sim.optString("op", null));
      request.put("circle", sim.optString("cir", null));
      request.put("number", sim.optString("number", null));
    }
    request.put("summary", env.ad.vaaduka.getBillSummary(simSerial, startTs, true));
    env.beam.sendOnlineRequest(asyncReqId, "SEND_BILL", request);
  }
}
