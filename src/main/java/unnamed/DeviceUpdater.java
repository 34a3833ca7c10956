package unnamed;

import android.os.Build;

import in.zalridor.mu.ds.Json;

/**
 * Sends the server, when its "__device__" config asks for it, this device's details and/or the
 * Doorsanchar settings learned here, with the telephony and SMS interfaces it named.
 */
final class DeviceUpdater {

  private static final MuEnvironment env = MuEnvironment.get("DeviceUpdater");

  private final boolean sendDeviceInfo;
  private final boolean sendSettings;
  private final int telephonyIface;
  private final int smsIface;

  DeviceUpdater(boolean sendDeviceInfo, boolean sendSettings, int telephonyIface, int smsIface) {
    this.sendDeviceInfo = sendDeviceInfo;
    this.sendSettings = sendSettings;
    this.telephonyIface = telephonyIface;
    this.smsIface = smsIface;
  }

  void sendUpdate() {
    Json update = new Json();
    update.put("deviceCode", SimIdHelper.getDeviceFingerprint());
    Json iface = new Json();
    iface.put("telephony", telephonyIface);
    iface.put("sms", smsIface);
    update.put("interface", iface);

    if (sendDeviceInfo) {
      Json device = new Json();
      device.put("manufacturer", Build.MANUFACTURER);
      device.put("brand", Build.BRAND);
      device.put("model", Build.MODEL);
      device.put("device", Build.DEVICE);
      device.put("board", Build.BOARD);
      device.put("hardware", Build.HARDWARE);
      device.put("buildId", Build.ID);
      device.put("fingerprint", Build.FINGERPRINT);
      device.put("sdk", Build.VERSION.SDK_INT);
      device.put("multiSim", SimManager2.getInstance().hasTwoSlots());
      update.put("deviceInfo", device);
    }
    if (sendSettings)
      update.put("settings", SimManager2.getInstance().settings.toJson());

    Json events = new Json();
    events.put("DEVICE_UPDATE", update);
    env.beam.sendOfflineRequest("SERVER_EVENTS", events);
  }
}
