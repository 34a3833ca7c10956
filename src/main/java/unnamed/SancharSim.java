package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * An active SIM as the Vaaduka side knows it, read from the "sancharSim" JSON that Doorsanchar
 * posts with its SimInserted/SimUpdated events (SimInfo.toJson()).
 */
final class SancharSim {

  final String serialNumber;
  final String serialNumberRaw;
  final String simOperator;
  final String imsi;
  final String networkOperator;
  final SimSlot slot;

  SancharSim(Json sancharSim) {
    serialNumber = sancharSim.optString("SerialNumber", null);
    serialNumberRaw = sancharSim.optString("SerialNumberRaw", null);
    simOperator = sancharSim.optString("SimOperator", null);
    imsi = sancharSim.optString("Imsi", null);
    networkOperator = sancharSim.optString("NetworkOperator", null);
    slot = SimSlot.get(sancharSim.optInt("SlotInt", 0));
  }

  Json toJson() {
    Json json = new Json();
    json.put("SerialNumber", serialNumber);
    json.put("SerialNumberRaw", serialNumberRaw);
    json.put("SimOperator", simOperator);
    json.put("NetworkOperator", networkOperator);
    json.put("Imsi", imsi);
    json.put("SlotInt", slot.id);
    return json;
  }
}
