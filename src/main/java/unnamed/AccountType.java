/*
 * Enumerates balance account kinds. Each kind carries a display value, two lookup names, unit and
 * icon resource ids, three priority numbers, a rupee flag and a suggestion category string.
 * Lookups by value or by parser name fall back to MAIN, and getPlanTag maps each kind to a
 * SuggestionCategory.
 */
package unnamed;

import java.util.List;

public enum AccountType {
	/**
	 * Arguments in order are value, parserName, panditName, unitId, iconId, view, notification and
	 * recharge priorities, rupee flag and suggestion category. RATE and ROAMING share every field
	 * except their names and category.
	 */
	MAIN("MAIN", "main", "MA", R.string.rs, R.string.icon_mu_wallet, 10, 3, 4, true, "TOPUP"),
	DATA("DATA", "data", "DA", R.string.mb, R.string.icon_mu_mobiledata, 9, 8, 10, false, "DATA"),
	DT("DATA-TIME", "datatime", "DT", R.string.unit_secs, R.string.icon_mu_mobiledata, 8, 7, 9, false, "DATA"),
	TT("TT", "talktime", "TT", R.string.rs, R.string.icon_mu_call, 7, 6, 8, true, "TOPUP"),
	VOICE("VOICE", "voice", "VO", R.string.unit_secs, R.string.icon_mu_call, 6, 5, 7, false, "VOICE"),
	SMS("SMS", "sms", "SM", R.string.msgs, R.string.icon_mu_sms, 5, 4, 5, false, "SMS"),
	RATE("RATE", "rate", "RA", R.string.rs, R.string.icon_mu_call, 1, 2, 6, false, "RATE_CUTTER"),
	ROAMING("ROAMING", "roaming", "RO", R.string.rs, R.string.icon_mu_call, 1, 2, 6, false, "ROAMING"),
	POINT("POINT", "point", "PO", R.string.points, R.string.icon_mu_points, 7, 7, 9, false, "POINT");

	public final String value;
	public final String parserName;
	public final String panditName;
	public final int unitId;
	public final int iconId;
	public final int viewPriority;
	public final int notiPriority;
	public final int rechPriority;
	public final boolean isRupeeAccount;
	public final String sugCategory;

	AccountType(String value, String parserName, String panditName, int unitId, int iconId, int viewPriority, int notiPriority,
			int rechPriority, boolean isRupeeAccount, String sugCategory) {
		this.value = value;
		this.parserName = parserName;
		this.panditName = panditName;
		this.unitId = unitId;
		this.iconId = iconId;
		this.viewPriority = viewPriority;
		this.notiPriority = notiPriority;
		this.rechPriority = rechPriority;
		this.isRupeeAccount = isRupeeAccount;
		this.sugCategory = sugCategory;
	}

	/**
	 * Matches value exactly and case-sensitively. Unknown or null input returns MAIN rather than
	 * null, so a miss looks the same as a real MAIN; for example "DATA" gives DATA but "data"
	 * gives MAIN.
	 */
	public static AccountType getType(String value) {
		for (AccountType at : AccountType.values())
			if (at.value.equals(value))
				return at;

		return MAIN;
	}

	/**
	 * Uses the same MAIN fallback as getType but matches against parserName, so "datatime" yields
	 * DT.
	 */
	public static AccountType getTypeParserName(String parserName) {
		for (AccountType at : AccountType.values())
			if (at.parserName.equals(parserName))
				return at;

		return MAIN;
	}

	public SuggestionCategory getPlanTag(List subtypes) {
		switch (this) {
		case MAIN:
		case TT:
		case RATE:
		case ROAMING:
		case SMS:
		case VOICE:
		case DATA:
		case DT:
			// DATA and DT map to DATA, VOICE and RATE to CALLING, SMS to OTHERS, and MAIN, TT and
			// ROAMING to TOPUP.
			return this == DATA || this == DT ? SuggestionCategory.DATA
					: this == VOICE || this == RATE ? SuggestionCategory.CALLING
							: this == SMS ? SuggestionCategory.OTHERS : SuggestionCategory.TOPUP;
		case POINT:
			return SuggestionCategory.BASE;
		}

		return null;
	}
}
