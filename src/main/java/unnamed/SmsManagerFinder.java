package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

/**
 * Finds the SmsManager of each SIM slot: on API 22 and later the one of the slot's subscription,
 * else the default one.
 */
final class SmsManagerFinder {

    private static final MuEnvironment env = MuEnvironment.get("SmsManagerFinder");
    private static SmsManagerFinder instance;

    private final int[] subIds = {-1, -1};

    static synchronized SmsManagerFinder getInstance() {
        if (instance == null)
            instance = new SmsManagerFinder();
        return instance;
    }

    private SmsManagerFinder() {
    }

    /**
     * Reads which subscription sits in which slot.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressWarnings("MissingPermission")
    void initSmsManager() {
        subIds[0] = -1;
        subIds[1] = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return;

        try {
            List<SubscriptionInfo> infos = SubscriptionManager.from(env.app.getContext()).getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    if (info.getSimSlotIndex() == 0 || info.getSimSlotIndex() == 1)
                        subIds[info.getSimSlotIndex()] = info.getSubscriptionId();
                }
            }
        } catch (SecurityException e) {
            env.log.warn("No permission to read subscriptions: {}", env.exception.toString(e));
        }
        env.log.info("Sms subscriptions slot0:{} slot1:{}", subIds[0], subIds[1]);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    SmsManager getSmsManager(int slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && slot >= 0 && slot < subIds.length) {
            if (subIds[slot] < 0)
                initSmsManager();
            if (subIds[slot] >= 0)
                return SmsManager.getSmsManagerForSubscriptionId(subIds[slot]);
        }
        return SmsManager.getDefault();
    }
}
