/*
 * Catalog of plan tags: each constant ties a raw tag id to a display label, a priority, an
 * optional plan category and a selectable flag. Static lookups scan values() for a matching id and
 * return null or -1 when none matches, and getValue and getAccountType build on getTag.
 * getFinalRechargeTags and getTagIdsForCategory decide which raw tags a plan keeps under a
 * suggestion category.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public enum RechargeTag {

  /**
   * Ids equal the constant names except for FTT, FTT_PLUS and the three DATA constants; matching
   * plan tags with name(), as RechargePlanAdapter does for SMS and ROAMING, relies on that
   * equality.
   */
  PROMO("PROMO", "Promo", 0, PlanCategory.TOPUP, true),
  TOPUP("TOPUP", "Top up", 0, PlanCategory.TOPUP, true),
  FTT("FULLTT", "Full TT", 0, PlanCategory.TOPUP, true),
  FTT_PLUS("FULLTT+", "Full TT +", 0, PlanCategory.TOPUP, true),
  DATA_2G("2G", "2G", 0, PlanCategory.DATA, true),
  DATA_3G("3G", "3G", 0, PlanCategory.DATA, true),
  DATA_4G("4G", "4G", 0, PlanCategory.DATA, true),
  RATE_CUTTER("RATE_CUTTER", "Rate", 0, PlanCategory.RATE_CUTTER, true),
  VOICE("VOICE", "Voice", 0, PlanCategory.VOICE, true),
  SMS("SMS", "SMS", 0, PlanCategory.SMS, true),
  ROAMING("ROAMING", "Roaming", 0, PlanCategory.ROAMING, true),
  OTHER("OTHER", "Other", 0, null, true),
  ISD("ISD", "ISD", 0, null, true),
  LOCAL("LOCAL", "Local", 0, PlanCategory.RATE_CUTTER, true),
  STD("STD", "STD", 0, PlanCategory.RATE_CUTTER, true),
  INNET("INNET", "Innet", 0, PlanCategory.RATE_CUTTER, true),
  OFFNET("OFFNET", "Offnet", 0, PlanCategory.RATE_CUTTER, true),
  NIGHT("NIGHT", "Night", 0, PlanCategory.DATA, true),
  /**
   * The last three are the only non-selectable tags, so getFinalRechargeTags keeps them under any
   * category.
   */
  VALIDITY("VALIDITY", "Validity", 0, null, false),
  BLACKBERRY("BLACKBERRY", "Blackberry", 0, null, false),
  FRC("FRC", "FRC", 0, null, false);

  private static final MuEnvironment log = MuEnvironment.get("RechargeTag");
  private String tagId;
  private String displayValue;
  /**
   * Every constant sets priority 0.
   */
  private int priority;
  private PlanCategory suggestionCategory;
  private boolean selectable;

  RechargeTag(String id, String value, int priority, PlanCategory suggestionCategory,
              boolean selectable) {
    this.tagId = id;
    this.displayValue = value;
    this.priority = priority;
    this.suggestionCategory = suggestionCategory;
    this.selectable = selectable;
  }

  /**
   * Goes through the static getValue, so INNET and OFFNET labels depend on the phone number.
   */
  public String getDisplayName(String phoneNumber) {
    return RechargeTag.getValue(phoneNumber, this.tagId);
  }

  public String getId() {
    return this.tagId;
  }

  public String getValue() {
    return displayValue;
  }

  /**
   * Unknown ids give null; INNET and OFFNET labels come from MobileOperator for the given number,
   * and every other tag gives its fixed label.
   */
  public static String getValue(String phoneNumber, String tag) {

    RechargeTag rechargeTag = RechargeTag.getTag(tag);
    if (rechargeTag == null) {
      return null;
    }

    switch (rechargeTag) {

      case INNET:
        return MobileOperator.getInnetTag(phoneNumber);

      case OFFNET:
        return MobileOperator.getOffnetTag(phoneNumber);

      default:
        return rechargeTag.displayValue;
    }
  }

  /**
   * Since every priority is 0, this returns 0 for any known id and -1 for an unknown one.
   */
  public static int getPriority(String id) {
    for (RechargeTag tag : RechargeTag.values()) {
      if (log.string.equals(tag.tagId, id)) {
        return tag.priority;
      }
    }

    return -1;
  }

  /**
   * Linear scan over values(); returns the constant whose id equals the given one, or null.
   */
  public static RechargeTag getTag(String id) {
    for (RechargeTag tag : RechargeTag.values()) {
      if (log.string.equals(tag.tagId, id)) {
        return tag;
      }
    }

    return null;
  }

  public PlanCategory getSuggestionCategory() {
    return this.suggestionCategory;
  }

  /**
   * Maps a raw tag to an account type; unknown ids and tags without a case here, such as LOCAL,
   * NIGHT or FRC, give null.
   */
  public static AccountType getAccountType(String tag) {
    RechargeTag rechargeTag = RechargeTag.getTag(tag);
    if (rechargeTag == null) {
      return null;
    }

    switch (rechargeTag) {

      case PROMO:
        return AccountType.TT;

      case VOICE:
        return AccountType.VOICE;

      case TOPUP:
      case FTT:
      case FTT_PLUS:
        return AccountType.MAIN;

      case DATA_2G:
      case DATA_3G:
      case DATA_4G:
        return AccountType.DATA;

      case RATE_CUTTER:
        return AccountType.RATE;

      case ROAMING:
        return AccountType.ROAMING;

      case SMS:
        return AccountType.SMS;

      default:
        return null;
    }
  }

  /**
   * Tags in the category's list are kept, unknown ids are dropped, non-selectable tags are kept,
   * and selectable tags from other categories are dropped and set the flag. E.g. DATA with 3G,
   * SMS, FRC and XYZ gives 3G and FRC with true. A null category returns rawTags as it is, with
   * false.
   */
  public static Pair<List<String>, Boolean> getFinalRechargeTags(SuggestionCategory
                                                                   suggestionCategory, List<String>
                                                                   rawTags) {
    List<String> finalTags = new ArrayList<>();
    boolean selectable = false;

    if (suggestionCategory == null) {
      return Pair.create(rawTags, selectable);
    }

    List<String> categoryTags = RechargeTag.getTagIdsForCategory(suggestionCategory);

    for (String rawTag : rawTags) {

      if (log.string.equalsAny(rawTag, categoryTags)) {
        finalTags.add(rawTag);
        continue;
      }

      RechargeTag tag = RechargeTag.getTag(rawTag);
      if (tag == null) {
        continue;
      }

      if (!tag.selectable) {
        finalTags.add(rawTag);
        continue;
      }

      selectable = true;
    }

    return Pair.create(finalTags, selectable);
  }

  /**
   * A category with no case here yields an empty list, which leaves only the non-selectable tags
   * in getFinalRechargeTags.
   */
  private static List<String> getTagIdsForCategory(SuggestionCategory suggestionCategory) {
    List<String> categoryTags = new ArrayList<>();

    switch (suggestionCategory) {

      case TOPUP:
        categoryTags.add(RechargeTag.PROMO.tagId);
        categoryTags.add(RechargeTag.TOPUP.tagId);
        categoryTags.add(RechargeTag.FTT.tagId);
        categoryTags.add(RechargeTag.FTT_PLUS.tagId);
        break;

      case DATA:
        categoryTags.add(RechargeTag.DATA_2G.tagId);
        categoryTags.add(RechargeTag.DATA_3G.tagId);
        categoryTags.add(RechargeTag.DATA_4G.tagId);
        break;

      case CALLING:
        categoryTags.add(RechargeTag.RATE_CUTTER.tagId);
        categoryTags.add(RechargeTag.VOICE.tagId);
        categoryTags.add(RechargeTag.LOCAL.tagId);
        categoryTags.add(RechargeTag.STD.tagId);
        categoryTags.add(RechargeTag.INNET.tagId);
        categoryTags.add(RechargeTag.OFFNET.tagId);
        break;

      case OTHERS:
        categoryTags.add(RechargeTag.SMS.tagId);
        categoryTags.add(RechargeTag.ROAMING.tagId);
        categoryTags.add(RechargeTag.OTHER.tagId);
        categoryTags.add(RechargeTag.ISD.tagId);
        categoryTags.add(RechargeTag.NIGHT.tagId);
        categoryTags.add(RechargeTag.VALIDITY.tagId);
        categoryTags.add(RechargeTag.BLACKBERRY.tagId);
        categoryTags.add(RechargeTag.FRC.tagId);
        break;
    }

    return categoryTags;
  }
}
