/*
 * Holds one balance account for a SIM serial and decides which balance figure is best and whether
 * the account is still usable. It can be built from parser JSON, from a user entry, or from
 * explicit fields, and each path sets valueType and the timestamps differently. Most setters that
 * change data also bump refreshTs. mergeFrom folds an older active copy into a newly built one,
 * using per-operator DATA_BM config. toSerialString and fromSerialString round-trip the state as
 * JSON, toOperatorJson builds a JSON with operator, circle and serial keyed by parserName, and
 * toJson gives a descriptive snapshot.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class VaadukaAccount implements SerialStringable {

	/**
	 * Shared environment handle; this class uses its date clock, its string and collection
	 * helpers, and its ad.master configuration lookups.
	 */
	private static final MuEnvironment log = MuEnvironment.get("VaadukaAccount");

	private String simSerial;
	private AccountType accountType = AccountType.MAIN;
	private String accName;
	/**
	 * parsedBalance comes from parsed input or is derived from the pack figures, while
	 * estimatedBalance is set separately and wins in getBestBalance when it is at least -1.
	 */
	private Double parsedBalance;
	private Double estimatedBalance;
	private Double deduction;
	private Double packSize;
	private Double packUsed;
	private Double expiry;
	/**
	 * createTs survives merges and refreshTs is bumped by most setters. lastParseTs only moves on
	 * construction, on a matching-expiry merge, or on load.
	 */
	private long createTs;
	private long refreshTs;
	private long lastParseTs;
	private String decorated;
	private ParseSource source = ParseSource.USSD_MSG;
	private List subtypes = new ArrayList();
	/**
	 * Becomes PARSED, USER_ENTERED or ESTIMATED depending on the construction path or a call to
	 * setEstimatedBalance; BLANK remains only for a bare instance.
	 */
	private ValueSource valueType = ValueSource.BLANK;
	private String pullEntryKey;
	private boolean unHealthy;
	private int rechargeValue;
	private Rate rate;
	private Json planJson;
	private String benefit;
	private boolean mergedBals;

	/**
	 * Stamps all three timestamps with the current time; the parse constructor chains here and
	 * then restamps them.
	 */
	private VaadukaAccount() {
		refreshTs = log.date.getTime();
		createTs = log.date.getTime();
		lastParseTs = log.date.getTime();
	}

	/**
	 * Builds an account from parser JSON. The type is resolved by parserName, so an unrecognised
	 * type becomes MAIN, absent numbers stay null, and valueType is PARSED. With no balance but
	 * packSize 1024 and packUsed 300, parsedBalance becomes 724. Expiry and subtypes go through
	 * their setters so the day-start adjustment and lowercase sorting apply.
	 */
	private VaadukaAccount(String simSerial, Json json, String decorated, ParseSource source) {
		this();

		this.simSerial = simSerial;
		this.accountType = AccountType.getTypeParserName(json.getString("type"));
		this.parsedBalance = json.optDouble("balance", null);
		this.deduction = json.optDouble("deduction", null);
		this.packSize = json.optDouble("packSize", null);
		this.packUsed = json.optDouble("packUsed", null);
		this.mergedBals = json.optBoolean("mergedBals", false);
		this.createTs = log.date.getTime();
		this.refreshTs = log.date.getTime();
		this.lastParseTs = log.date.getTime();

		this.decorated = decorated;
		this.source = source;
		this.valueType = ValueSource.PARSED;

		// derive the balance from pack size and usage when none was parsed
		if (this.parsedBalance == null && this.packSize != null && this.packUsed != null)
			this.parsedBalance = this.packSize - this.packUsed;

		this.setExpiry(json.optDouble("expiry", null));
		this.setSubtypes(json.optStringList("subtypes"));
		this.accName = json.optString("accName", null);
	}

	/**
	 * Same as the parse constructor above but also records the key; parse picks this overload only
	 * when the key is non-blank.
	 */
	private VaadukaAccount(String simSerial, Json json, String decorated, ParseSource source, String pullEntryKey) {
		this(simSerial, json, decorated, source);

		this.pullEntryKey = pullEntryKey;
	}

	/**
	 * Does not chain to the no-arg constructor, so all three timestamps come from createTs.
	 */
	private VaadukaAccount(String simSerial, AccountType accountType, String subtype, long expiryTs, int rcValue, long createTs) {
		this.simSerial = simSerial;
		this.accountType = accountType;

		// All four amounts get -Double.MAX_VALUE, so getBestBalance is negative and isUsable's
		// balance check fails. That stops only if the type is RATE, the subtypes include
		// unlimited, or an estimate of at least -1 is set later.
		this.parsedBalance = this.deduction = this.packSize = this.packUsed = -Double.MAX_VALUE;

		this.createTs = createTs;
		this.refreshTs = createTs;
		this.lastParseTs = createTs;

		this.decorated = null;
		this.source = ParseSource.USER_INPUT;
		this.valueType = ValueSource.USER_ENTERED;
		this.rechargeValue = rcValue;

		List temp = new ArrayList();

		// A blank subtype leaves the list empty, so only the type value remains in getKey.
		if (log.string.isNotBlank(subtype))
			temp.add(subtype);

		// Goes through setExpiry, so a value that falls exactly at the start of a day is moved
		// back by one.
		this.setExpiry((double) expiryTs);
		this.setSubtypes(temp);
	}

	/**
	 * Copies every field as given, marks valueType PARSED and sets all three timestamps to
	 * createTs. estimatedBalance, accName, pullEntryKey, unHealthy and mergedBals keep their
	 * defaults.
	 */
	private VaadukaAccount(String simSerial, long createTs, AccountType accountType, Double parsedBalance, Double deduction,
			List subtypes, Double packSize, Double packUsed, String decorated, ParseSource source, Double expiryTs, int rcValue,
			Rate rate_, Json planJson, String benefit_) {
		this.simSerial = simSerial;
		this.accountType = accountType;
		this.parsedBalance = parsedBalance;
		this.deduction = deduction;
		this.packSize = packSize;
		this.packUsed = packUsed;

		this.createTs = createTs;
		this.refreshTs = createTs;
		this.lastParseTs = createTs;

		this.decorated = decorated;
		this.source = source;
		this.valueType = ValueSource.PARSED;
		this.rechargeValue = rcValue;
		this.rate = rate_;
		this.planJson = planJson;
		this.benefit = benefit_;

		this.setExpiry(expiryTs);
		this.setSubtypes(subtypes);
	}

	static VaadukaAccount newUserEntered(String simSerial, AccountType atype, String subtype, long expiryTs, int rcValue) {
		return new VaadukaAccount(simSerial, atype, subtype, expiryTs, rcValue, log.date.getTime());
	}

	/**
	 * Returns null for null json; a blank pullEntryKey leaves that field null.
	 */
	static VaadukaAccount parse(String simSerial, Json json, String decorated, ParseSource source, String pullEntryKey) {
		if (json == null)
			return null;

		return log.string.isNotBlank(pullEntryKey) ? new VaadukaAccount(simSerial, json, decorated, source, pullEntryKey)
				: new VaadukaAccount(simSerial, json, decorated, source);
	}

	static VaadukaAccount fromFields(String simSerial, long createTs, AccountType accountType, Double parsedBalance, Double deduction,
			List subtypes, Double packSize, Double packUsed, String decorated, ParseSource source, Double expiryTs, int rcValue,
			Rate rate, Json planJson, String benefit) {
		return new VaadukaAccount(simSerial, createTs, accountType, parsedBalance, deduction, subtypes, packSize, packUsed, decorated,
				source, expiryTs, rcValue, rate, planJson, benefit);
	}

	/**
	 * Unlimited accounts report Double.MAX_VALUE. Otherwise only parsedBalance is returned,
	 * ignoring estimates and pack figures, so the result may be null.
	 */
	Double getUsableBalance() {
		if (this.isUnlimited())
			return Double.MAX_VALUE;

		return this.parsedBalance;
	}

	/**
	 * Tries estimatedBalance, then parsedBalance, then packSize minus packUsed, and returns null
	 * if none exists. An estimate below -1 is skipped: -0.5 is returned, but -2 falls through to
	 * parsedBalance.
	 */
	Double getBestBalance() {
		if (this.estimatedBalance != null && this.estimatedBalance >= -1)
			return this.estimatedBalance;

		if (this.parsedBalance != null)
			return this.parsedBalance;

		if (this.packSize != null && this.packUsed != null)
			return this.packSize - this.packUsed;

		return null;
	}

	long getRefreshTs() {
		return this.refreshTs;
	}

	/**
	 * Also marks the value ESTIMATED; parsedBalance is left as it was.
	 */
	void setEstimatedBalance(Double balance) {
		this.estimatedBalance = balance;
		this.valueType = ValueSource.ESTIMATED;
		this.refreshTs = log.date.getTime();
	}

	/**
	 * A null expiry is ignored. An expiry equal to the start of its own day, as getBeginningOfDay
	 * reports it, is reduced by one, so it sits just before that boundary and belongs to the
	 * previous day.
	 */
	void setExpiry(Double expiryTs) {
		if (expiryTs == null)
			return;

		this.expiry = expiryTs;
		this.refreshTs = log.date.getTime();

		if (log.date.getBeginningOfDay(expiryTs.longValue()) == expiryTs)
			this.expiry -= 1d;
	}

	void setUnHealthy(boolean unHealthy) {
		this.unHealthy = unHealthy;
		this.refreshTs = log.date.getTime();
	}

	void setPackSize(Double packSize) {
		if (packSize == null)
			return;

		this.packSize = packSize;
		this.refreshTs = log.date.getTime();
	}

	/**
	 * Replaces the list with a new one holding each entry lowercased and sorted, so getKey and
	 * equals ignore input order and case. Entries must be non-null Strings. Null or empty input
	 * clears the list without touching refreshTs.
	 */
	final void setSubtypes(Collection subtypes) {
		this.subtypes = new ArrayList();

		if (subtypes == null || subtypes.size() == 0)
			return;

		for (String subtype : (Collection<String>) subtypes)
			this.subtypes.add(subtype.toLowerCase());

		Collections.sort(this.subtypes);
		this.refreshTs = log.date.getTime();
	}

	void setPullEntryKey(String pullEntryKey) {
		this.pullEntryKey = pullEntryKey;
		this.refreshTs = log.date.getTime();
	}

	/**
	 * Joins the type value with the sorted subtypes; DATA with subtypes 4G and Night gives
	 * DATA|4g|night.
	 */
	String getKey() {
		String str = log.collection.join(this.subtypes, "|");
		return this.accountType.value + ((str != null) ? "|" + str : "");
	}

	Double getDeduction() {
		return this.deduction;
	}

	/**
	 * Returns -1 when no expiry is set.
	 */
	long getExpiryMillis() {
		return (this.expiry != null) ? this.expiry.longValue() : -1;
	}

	AccountType getAccountType() {
		return this.accountType;
	}

	boolean hasSubtypes() {
		return this.subtypes.size() != 0;
	}

	/**
	 * Returns true as soon as one subtype is not the 2G, 3G or 4G network type string; an empty
	 * list gives false.
	 */
	boolean hasNonGenerationSubtype() {
		for (String subtype : (List<String>) this.subtypes)
			if (!log.string.equalsAnyIgnoreCase(subtype, NetworkType._2G.type, NetworkType._3G.type, NetworkType._4G.type))
				return true;

		return false;
	}

	List getSubtypes() {
		return this.subtypes;
	}

	boolean isActive() {
		return this.isUsable(false);
	}

	/**
	 * RATE skips the balance check. Other types need a non-null, non-negative best balance, and
	 * zero passes only with allowZero or for MAIN. A positive expiry already in the past fails
	 * even for unlimited accounts, while an expiry of zero or below counts as none. Unlimited then
	 * overrides a failed balance check.
	 */
	boolean isUsable(boolean allowZero) {
		Double balance = this.getBestBalance();
		boolean balCheck = true;

		// rate accounts carry no balance to check
		if (this.accountType != AccountType.RATE) {
			if (balance == null)
				balCheck = false;
			else if (balance < 0)
				balCheck = false;
			else if (!allowZero && balance == 0 && this.accountType != AccountType.MAIN)
				balCheck = false;
		}

		if (this.expiry != null)
			if (this.expiry > 0)
				if (this.expiry < log.date.getTime())
					return false;

		if (this.isUnlimited())
			return true;

		return balCheck;
	}

	boolean isUnlimited() {
		// Checks, ignoring case, whether any subtype is "unlimited".
		return log.string.equalsAnyIgnoreCase("unlimited", this.subtypes);
	}

	/**
	 * Writes the type by parserName rather than value. noPackMessages is true only for DATA
	 * accounts whose operator has no data-pack USSD in master config.
	 */
	Json toOperatorJson(String operator, String circle, String serial) {
		Json json = new Json();

		boolean noPackMessages = this.accountType == AccountType.DATA && !log.ad.master.hasDataPackUssd(operator);

		json.put("serial", serial);
		json.put("operator", operator);
		json.put("circle", circle);
		json.put("noPackMessages", noPackMessages);
		json.put("type", this.accountType.parserName);
		json.put("accName", this.accName);
		json.put("balance", this.parsedBalance);
		json.put("deduction", this.deduction);
		json.put("expiry", this.expiry);
		json.put("subtypes", this.subtypes);
		json.put("mergedBals", this.mergedBals);

		return json;
	}

	@Override
	public String toSerialString() {
		Json json = new Json();

		json.put("simSerial", this.simSerial);
		json.put("accountType", this.accountType.value);
		json.put("accName", this.accName);
		json.put("parsedBalance", this.parsedBalance);
		json.put("estimatedBalance", this.estimatedBalance);
		json.put("deduction", this.deduction);
		json.put("packSize", this.packSize);
		json.put("packUsed", this.packUsed);
		json.put("expiry", this.expiry);
		json.put("createTs", this.createTs);
		json.put("refreshTs", this.refreshTs);
		json.put("lastParseTs", this.lastParseTs);
		json.put("decorated", this.decorated);
		json.put("source", this.source != null ? this.source.value : null);
		json.put("valueType", this.valueType != null ? this.valueType.value : null);
		json.put("subtypes", this.subtypes);
		json.put("pullEntryKey", this.pullEntryKey);
		json.put("unHealthy", this.unHealthy);
		json.put("rechargeValue", this.rechargeValue);
		json.put("rate", this.rate);
		json.put("planJson", this.planJson);
		json.put("benefit", this.benefit);
		json.put("mergedBals", this.mergedBals);

		return json.toString();
	}

	@Override
	public void fromSerialString(String strValue) {
		// A missing createTs or refreshTs becomes Long.MIN_VALUE, and a missing rechargeValue
		// becomes Integer.MIN_VALUE.
		Json json = log.string.toJson(strValue);

		this.simSerial = json.optString("simSerial", null);
		this.accountType = AccountType.getType(json.optString("accountType", null));
		this.accName = json.optString("accName", null);
		this.parsedBalance = json.optDouble("parsedBalance", null);
		this.estimatedBalance = json.optDouble("estimatedBalance", null);
		this.deduction = json.optDouble("deduction", null);
		this.packSize = json.optDouble("packSize", null);
		this.packUsed = json.optDouble("packUsed", null);
		this.createTs = json.optLong("createTs", Long.MIN_VALUE);
		this.refreshTs = json.optLong("refreshTs", Long.MIN_VALUE);

		// Read after refreshTs, so a record without lastParseTs takes the loaded refreshTs.
		this.lastParseTs = json.optLong("lastParseTs", this.refreshTs);
		this.decorated = json.optString("decorated", null);
		this.source = ParseSource.get(json.optString("source", null));
		this.valueType = ValueSource.get(json.optString("valueType", null));
		this.pullEntryKey = json.optString("pullEntryKey", null);
		this.unHealthy = json.optBoolean("unHealthy", false);
		this.rechargeValue = json.optInt("rechargeValue", Integer.MIN_VALUE);
		this.rate = (Rate) json.opt("rate", Rate.class);
		this.planJson = json.optJson("planJson");
		this.benefit = json.optString("benefit", null);
		this.mergedBals = json.optBoolean("mergedBals", false);

		// These setters run last, so a stored expiry is adjusted again. The loaded refreshTs is
		// replaced with the current time whenever an expiry or non-empty subtypes are present.
		this.setExpiry(json.optDouble("expiry", null));
		this.setSubtypes(json.optStringList("subtypes"));
	}

	@Override
	public String toString() {
		return "VaadukaAccount{" + "simSerial:" + this.simSerial + ", name:" + this.accName + ", type:" + this.accountType
				+ ", subtypes:" + this.subtypes + ", parsedBalance:" + this.parsedBalance + ", estimatedBalance:"
				+ this.estimatedBalance + ", deduction:" + this.deduction + ", packSize:" + this.packSize + ", packUsed:"
				+ this.packUsed + ", expiry:" + this.expiry + ", createTs:" + this.createTs + ", refreshTs:" + this.refreshTs
				+ ", lastParseTs:" + this.lastParseTs + ", decorated:" + this.decorated + ", source:" + this.source + ", key:'"
				+ this.getKey() + "', active:" + this.isActive() + ", pullEntryKey:" + this.pullEntryKey + ", unHealthy:"
				+ this.unHealthy + ", rcValue:" + this.rechargeValue + ", rate:" + this.rate + ", planJson:" + this.planJson
				+ ", benefit:" + this.benefit + ", mergedBals:" + this.mergedBals + '}';
	}

	/**
	 * A descriptive snapshot that adds the derived key, isActive, isUnlimited and bestBalance.
	 * Unlike toSerialString, it puts enums as objects and leaves out deduction.
	 */
	public Json toJson() {
		Json json = new Json();

		json.put("key", this.getKey());
		json.put("simSerial", this.simSerial);
		json.put("accName", this.accName);
		json.put("accountType", this.accountType);
		json.put("isActive", this.isActive());
		json.put("isUnlimited", this.isUnlimited());
		json.put("decorated", this.decorated);
		json.put("bestBalance", this.getBestBalance());
		json.put("parsedBalance", this.parsedBalance);
		json.put("packSize", this.packSize);
		json.put("packUsed", this.packUsed);
		json.put("estimatedBalance", this.estimatedBalance);
		json.put("expiry", this.expiry);
		json.put("createTs", this.createTs);
		json.put("refreshTs", this.refreshTs);
		json.put("lastParseTs", this.lastParseTs);
		json.put("source", this.source);
		json.put("valueType", this.valueType);
		json.put("pullEntryKey", this.pullEntryKey);
		json.put("unHealthy", this.unHealthy);
		json.put("subtypes", this.subtypes);
		json.put("rechargeValue", this.rechargeValue);
		json.put("benefit", this.benefit);
		json.put("rate", this.rate);
		json.put("planJson", this.planJson);
		json.put("mergedBals", this.mergedBals);

		return json;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || this.getClass() != o.getClass())
			return false;

		VaadukaAccount that = (VaadukaAccount) o;

		if (this.accountType != that.accountType)
			return false;
		if (!this.subtypes.equals(that.subtypes))
			return false;
		if (this.createTs != that.createTs)
			return false;
		if (this.lastParseTs != that.lastParseTs)
			return false;
		if (this.rechargeValue != that.rechargeValue)
			return false;
		if (!this.simSerial.equals(that.simSerial))
			return false;
		if (this.rate != null ? !this.rate.equals(that.rate) : that.rate != null)
			return false;
		if (this.benefit != null ? !this.benefit.equals(that.benefit) : that.benefit != null)
			return false;
		if (this.decorated != null ? !this.decorated.equals(that.decorated) : that.decorated != null)
			return false;
		if (this.parsedBalance != null ? !this.parsedBalance.equals(that.parsedBalance) : that.parsedBalance != null)
			return false;
		if (this.estimatedBalance != null ? !this.estimatedBalance.equals(that.estimatedBalance) : that.estimatedBalance != null)
			return false;
		if (this.packSize != null ? !this.packSize.equals(that.packSize) : that.packSize != null)
			return false;
		if (this.packUsed != null ? !this.packUsed.equals(that.packUsed) : that.packUsed != null)
			return false;
		if (this.expiry != null ? !this.expiry.equals(that.expiry) : that.expiry != null)
			return false;
		if (this.accName != null ? !this.accName.equals(that.accName) : that.accName != null)
			return false;
		if (this.source != that.source)
			return false;
		if (this.unHealthy != that.unHealthy)
			return false;
		return this.valueType == that.valueType;
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares (unHealthy is left out), so equal
		// accounts still hash alike; simSerial must be non-null.
		int result = this.simSerial.hashCode();
		result = 31 * result + this.accountType.hashCode();
		result = 31 * result + this.subtypes.hashCode();
		result = 31 * result + (this.accName != null ? this.accName.hashCode() : 0);
		result = 31 * result + (this.decorated != null ? this.decorated.hashCode() : 0);
		result = 31 * result + (this.parsedBalance != null ? this.parsedBalance.hashCode() : 0);
		result = 31 * result + (this.estimatedBalance != null ? this.estimatedBalance.hashCode() : 0);
		result = 31 * result + (this.packSize != null ? this.packSize.hashCode() : 0);
		result = 31 * result + (this.packUsed != null ? this.packUsed.hashCode() : 0);
		result = 31 * result + (this.expiry != null ? this.expiry.hashCode() : 0);
		result = 31 * result + (int) (this.createTs ^ (this.createTs >>> 32));
		result = 31 * result + (int) (this.lastParseTs ^ (this.lastParseTs >>> 32));
		result = 31 * result + (this.source != null ? this.source.hashCode() : 0);
		result = 31 * result + (this.valueType != null ? this.valueType.hashCode() : 0);
		result = 31 * result + this.rechargeValue;
		result = 31 * result + (this.rate != null ? this.rate.hashCode() : 0);
		result = 31 * result + (this.benefit != null ? this.benefit.hashCode() : 0);
		return result;
	}

	/**
	 * Carries state from an earlier account into this one, but only when the old account is
	 * non-null and active. It takes the old createTs, unions the subtypes, and fills expiry and
	 * pullEntryKey only where this account lacks them.
	 */
	void mergeFrom(VaadukaAccount oldAcc, boolean parsedMessage) {
		if (oldAcc == null || !oldAcc.isActive())
			return;

		this.createTs = oldAcc.createTs;

		this.setSubtypes(log.collection.union(this.subtypes, oldAcc.subtypes));

		if (oldAcc.expiry != null && this.expiry == null)
			this.setExpiry(oldAcc.expiry);

		if (log.string.isBlank(this.pullEntryKey) && log.string.isNotBlank(oldAcc.pullEntryKey))
			this.setPullEntryKey(oldAcc.pullEntryKey);

		// Expects a SimModel for this serial, since its operator and circle select the DATA_BM
		// config.
		SimModel simModel = SimManager.getInstance().findSimModel(this.simSerial);
		String operator = simModel.getOperator();
		String circle = simModel.getCircle();

		Json dataBmConfig = log.ad.master.getGenericClientValue("VAADUKA_CONFIG", "DATA_BM", operator, circle);
		boolean useForUpdate = dataBmConfig.optBoolean("useForUpdate", false);

		// When true, the old pack figures overwrite these even if the old ones are null.
		boolean priorParsedMessage = parsedMessage && !useForUpdate;

		if (priorParsedMessage || oldAcc.packSize != null && this.packSize == null)
			this.packSize = oldAcc.packSize;

		if (priorParsedMessage || oldAcc.packUsed != null && this.packUsed == null)
			this.packUsed = oldAcc.packUsed;

		// With matching expiries (both null or equal), the old balances, both timestamps and the
		// decorated text are restored, which also undoes the refreshTs bump from setExpiry above.
		// Otherwise only a missing parsedBalance is filled from the old one; if the old one had
		// none, a missing estimate is filled instead.
		if (priorParsedMessage && ((oldAcc.expiry == null && this.expiry == null) || (oldAcc.expiry != null && oldAcc.expiry.equals(this.expiry)))) {
			this.parsedBalance = oldAcc.parsedBalance;
			this.estimatedBalance = oldAcc.estimatedBalance;
			this.refreshTs = oldAcc.refreshTs;
			this.lastParseTs = oldAcc.lastParseTs;
			this.decorated = oldAcc.decorated;
		} else if (oldAcc.parsedBalance != null && this.parsedBalance == null)
			this.parsedBalance = oldAcc.parsedBalance;
		else if (this.parsedBalance == null && oldAcc.estimatedBalance != null && this.estimatedBalance == null)
			this.estimatedBalance = oldAcc.estimatedBalance;
	}
}
