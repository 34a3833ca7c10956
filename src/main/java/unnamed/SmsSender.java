package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Sends a text SMS from the SIM with the given serial.
 */
final class SmsSender {

    private static final MuEnvironment env = MuEnvironment.get("SmsSender");

    /**
     * The serial of the SIM the last SMS went out from; replies are credited to it.
     */
    static String lastSerial;

    private SmsSender() {
    }

    static void sendSms(String serial, String number, String text) {
        Json sim = env.ad.doorsanchar.getSancharSimBySerial(serial);
        int slot = sim == null ? 0 : sim.optInt("SlotInt", 0);

        env.log.info("Sending sms to:{} from slot:{}", number, slot);
        SmsManagerFinder.getInstance().getSmsManager(slot).sendTextMessage(number, null, text, null, null);
        lastSerial = serial;
    }
}
