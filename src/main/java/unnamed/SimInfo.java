package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * One SIM slot as Doorsanchar reads it from the telephony layer. toJson() is the "sancharSim"
 * JSON of the Doorsanchar.Sim* events, which SancharSim reads back on the Vaaduka side.
 */
final class SimInfo {

  /**
   * Hashed serial (SimIdHelper.hashSerial); blank for an empty slot.
   */
  String serialNumber;
  String rawSerial;
  String simOperator;
  String subscriberId;
  String networkOperator;
  int slot;
  int subId;
  long subIdBySlot;
  /**
   * For an empty slot: 0 while none was ever seen, 1 once a SIM was removed.
   */
  int state;

  /**
   * An empty slot.
   */
  SimInfo(int state, int slot) {
    this.state = state;
    this.slot = slot;
    this.subId = -1;
    this.subIdBySlot = -1;
  }

  SimInfo(String rawSerial, String serialNumber, int slot, int subId, String simOperator, String subscriberId, long subIdBySlot) {
    this.rawSerial = rawSerial;
    this.serialNumber = serialNumber;
    this.slot = slot;
    this.subId = subId;
    this.simOperator = simOperator;
    this.subscriberId = subscriberId;
    this.subIdBySlot = subIdBySlot;
  }

  void setNetworkOperator(String networkOperator) {
    this.networkOperator = networkOperator;
  }

  /**
   * When no SIM operator code was read, it is the IMSI's MCC and MNC: its first digits, as many as
   * the network operator code has (5 when that is unknown).
   */
  Json toJson() {
    String operator = simOperator;
    int codeLength = networkOperator != null && networkOperator.length() >= 5 ? networkOperator.length() : 5;
    if ((operator == null || "-1".equals(operator)) && subscriberId != null && subscriberId.length() >= codeLength)
      operator = subscriberId.substring(0, codeLength);
    Json json = new Json();
    json.put("SerialNumber", serialNumber);
    json.put("SerialNumberRaw", rawSerial);
    json.put("SimOperator", operator);
    json.put("NetworkOperator", networkOperator);
    json.put("Imsi", subscriberId);
    json.put("SlotInt", slot);
    return json;
  }

  @Override
  public String toString() {
    return "SimInfo" + toJson();
  }
}
