/*
 * Maps suggestion categories to their display string resources and to AccountType values.
 * getTag(String) returns the constant whose name matches, or null when none matches.
 */
package unnamed;

public enum SuggestionCategory {

  TOPUP("TOPUP", R.string.topup_suggestion), DATA("DATA",
      R.string.data_suggestion), CALLING("CALLING",
      R.string.calling_suggestion), BASE("BASE",
      R.string.basepack_suggestion), OTHERS("OTHERS",
      R.string.others_subscription_suggestion);

  /**
   * Holds the same text as the constant's identifier, and getTag(String) matches against it.
   */
  public final String name;
  private final int valResId;

  SuggestionCategory(String name, int resId) {
    this.name = name;
    this.valResId = resId;
  }

  public int getValResId() {
    return valResId;
  }

  private static final MuEnvironment toolkit = MuEnvironment.get("SuggestionCategory");

  public static SuggestionCategory getTag(String name) {
    for (SuggestionCategory type : SuggestionCategory.values())
      if (toolkit.string.equals(type.name, name))
        return type;
    return null;
  }

  /**
   * Account types map in pairs: DT and DATA give DATA, TT and MAIN give TOPUP, ROAMING and SMS
   * give OTHERS, and RATE and VOICE give CALLING. POINT gives BASE, and any type not listed gives
   * OTHERS.
   */
  public static SuggestionCategory getTag(AccountType type) {

    SuggestionCategory category = TOPUP;
    switch (type) {
      case DT:
      case DATA: {
        category = SuggestionCategory.DATA;
      }
      break;
      case TT:
      case MAIN: {
        category = SuggestionCategory.TOPUP;
      }
      break;
      case ROAMING:
      case SMS: {
        category = SuggestionCategory.OTHERS;
      }
      break;
      case RATE:
      case VOICE: {
        category = SuggestionCategory.CALLING;
      }
      break;
      case POINT:
        category = SuggestionCategory.BASE;
        break;
      default:
        category = SuggestionCategory.OTHERS;
    }

    return category;

  }
}
