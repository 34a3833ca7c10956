/*
 * Lists the notification kinds. Each kind has a tag string, a numeric id, a dismissible flag,
 * client-string key prefixes and a channel id. fromTag finds a kind by scanning values for an
 * equal tag and throws IllegalArgumentException when none matches. buildText uses the dependent
 * key prefix for a subscriber in the dependent role when one is set, fetches the Title and Message
 * client strings, and fills in %key% placeholders from the payload.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.Set;

public enum NotiType {
  FPN("FPN", 1, true, "Fpn", null, "noti_fpn"),
  USAGE("USAGE", 6, true, "Usage", null, "noti"),
  GCM("GCM", 8, true, "Gcm", null, "noti_push"),
  DATA_FINISHED("DATA_FINISHED", 12, true, "DataFinished", null, "noti_da_finish"),
  DATA_CRITICAL("DATA_CRITICAL", 13, true, "DataCritical", null, "noti_da_cri"),
  START_NET_CRITICAL("START_NET_CRITICAL", 14, true, "StartNetCritical", null, "noti_net_cri"),
  /**
   * Kinds with a second key, such as this one, get a separate title and message for dependent
   * subscribers.
   */
  DATA_GETTING_OVER("DATA_GETTING_OVER", 15, true, "DataGettingOver", "DepDataGettingOver", "noti_da_over"),
  VOICE_GETTING_OVER("VOICE_GETTING_OVER", 16, true, "VoiceGettingOver", "DepVoiceGettingOver", "noti_vo_over"),
  DATA_THRESHOLD("DATA_THRESHOLD", 17, true, "DataThreshold", "DepDataThreshold", "noti_da_thresh"),
  DATA_DEDUCTION_MAIN("DATA_DEDUCTION_MAIN", 18, true, "DataDeductionMain", null, "noti_da_ded_main"),
  DATA_BACKGROUND_APP_WEEK("DATA_BACKGROUND_APP_WEEK", 19, true, "DataBackgroundAppWeek", null, "noti_app_week"),
  DATA_BACKGROUND_APP_NEW("DATA_BACKGROUND_APP_NEW", 20, true, "DataBackgroundAppNew", null, "noti_app_new"),
  DATA_EXPIRY("DATA_EXPIRY", 16, true, "DataExpiry", "DepDataExpiry", "noti_da_exp"),
  PACK_EXPIRY("PACK_EXPIRY", 21, true, "PackExpiry", "DepPackExpiry", "noti_pack_exp"),
  SUSPICIOUS_DEDUCTION("SUSPICIOUS_DEDUCTION", 22, true, "SuspeciousDeduction", null, "noti_susp_ded"),
  LONG_CALL("LONG_CALL", 23, true, "LongCall", null, "noti_long_call"),
  MAIN_BALANCE_STALE("MAIN_BALANCE_STALE", 24, true, "MainBalanceStale", null, "noti_main_stale"),
  /**
   * The three JIT kinds are the only ones built with dismissible set to false.
   */
  ROAMING_JIT("ROAMING_JIT", 25, false, "RoamingJit", null, "noti_roaming_jit"),
  HIGH_RATE_JIT("HIGH_RATE_JIT", 26, false, "HighRateJit", null, "noti_high_rate_jit"),
  NIGHT_DATA_JIT("NIGHT_DATA_JIT", 27, false, "NightDataJit", null, "noti_night_data_jit"),
  INTRO_RECHARGE("INTRO_RECHARGE", 31, true, "CheckRecharge", null, "noti_intro_rech"),
  NEW_DEPENDENT("NEW_DEPENDENT", 50, true, "NewDependent", null, "noti_new_dep"),
  DEPENDENT_REMOVED("DEPENDENT_REMOVED", 51, true, "DependentRemoved", null, "noti_dep_removed"),
  DEP_REMINDER("DEP_REMINDER", 52, true, "DepReminder", null, "noti_dep_remi"),
  NAYA_MESSAGE("NAYA_MESSAGE", 54, true, "NayaMessage", null, "noti_naya_msg");

  public static final MuEnvironment toolkit = MuEnvironment.get("NotiEnum");

  public final String tag;
  public final int notiId;
  final boolean dismissible;
  final String channelId;
  private final String titleKey;
  private final String dependentTitleKey;

  NotiType(String tag, int notiId, boolean dismissible, String title, String dependentTitle,
           String channelId) {
    this.tag = tag;
    this.notiId = notiId;
    this.dismissible = dismissible;
    this.titleKey = title;
    this.dependentTitleKey = dependentTitle;
    this.channelId = channelId;
  }

  static NotiType fromTag(String tag) {
    for (NotiType notiType : values())
      if (toolkit.string.equals(tag, notiType.tag)) return notiType;

    throw new IllegalArgumentException("Invalid tag to get NotiEnum");
  }

  Pair buildText(Json payload) {
    // The local copy shadows the field, so the dependent swap does not change the shared enum
    // constant.
    String titleKey = this.titleKey;
    String role = (String) toolkit.app.getGlobalSetting("connRole", null);
    if (toolkit.string.equals(role, SubscriberRole.DEPENDENT.value) &&
        toolkit.string.isNotBlank(dependentTitleKey)) titleKey = dependentTitleKey;

    // For example, DATA_EXPIRY for a dependent reads DepDataExpiryTitle and DepDataExpiryMessage;
    // for other roles it reads DataExpiryTitle and DataExpiryMessage.
    String title = toolkit.ad.master.getClientString(titleKey + "Title");
    String message = toolkit.ad.master.getClientString(titleKey + "Message");

    // Each payload key is tried as %key% in both strings; for example, a payload with pct set to
    // 80 turns %pct% into 80.
    if (payload.size() != 0) {
      for (String key : (Set<String>) payload.keySet()) {
        title = toolkit.string.replace(title, "%" + key + "%", payload.getString(key));
        message = toolkit.string.replace(message, "%" + key + "%", payload.getString(key));
      }
    }
    return Pair.create(title, message);
  }
}
