/*
 * Plan categories, each carrying a string resource id for its display name.
 */
package unnamed;

public enum PlanCategory {
	DATA(R.string.name_plan_category_data),
	TOPUP(R.string.name_plan_category_topup),
	VOICE(R.string.name_plan_category_voice),
	RATE_CUTTER(R.string.name_plan_category_rate_cutter),
	SMS(R.string.name_plan_category_sms),
  ROAMING(R.string.name_plan_category_roaming),
  POINTS(R.string.name_plan_category_points);

  public int strIdName;

	PlanCategory(int strIdName) {
    this.strIdName = strIdName;
	}


	/**
	 * A null account type or a null sugCategory gives null. Otherwise sugCategory must match a
	 * constant name exactly, since valueOf throws IllegalArgumentException on any other string.
	 */
	public static PlanCategory fromAccountType(AccountType accountType) {
		if(accountType != null && accountType.sugCategory != null) {
			return PlanCategory.valueOf(accountType.sugCategory);
		}

		return null;
	}

	public static PlanCategory fromAccountType(String accountTypeStr) {
		return fromAccountType(AccountType.getType(accountTypeStr));
	}
}
