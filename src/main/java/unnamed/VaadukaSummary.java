/*
 * Builds and stores one daily money summary per SIM serial and date stamp, saved as a UModel under
 * the key "serial|dateStamp". createSummary totals that day's monetary MAIN and TT events into
 * duration, deduction, recharge and misc credit and debit figures. It takes the balance from the
 * latest event, or from the previous day's summary when there are no events, and may then replace
 * it with the matching account's best balance. toModelJson and the json constructor write and read
 * the stored form, save also posts a short event form, and deletesummary bulk-deletes old
 * summaries.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import unnamed.TableSchema.Operator;

class VaadukaSummary extends UModel {

  public static final String CATEGORY = "Summary";

  private static final int VERSION = 1;

  private static final String ACCOUNT_TYPE = "accountType";
  private static final String ACCOUNT_KEY = "accountKey";
  private static final String DATE_STAMP = "dateStamp";
  private static final String SIM_SERIAL = "simSerial";
  private static final String RECHARGE = "recharge";
  private static final String DAY_DED_DOUBLE = "dayDed";
  private static final String BALANCE_DOUBLE = "balance";
  private static final String DURATION_SEC = "durationSec";
  private static final String MISC_CREDIT = "miscCredit";
  private static final String MISC_DEBIT = "miscDebit";
  private static final String VALUE_TYPE = "valueType";

  private static final MuEnvironment env = MuEnvironment.get(CATEGORY);

  private String simSerial;
  private AccountType accountType;
  private String accountKey;
  private String dateStamp;
  private int duration;
  private Double balance;
  private double deduction, recharge, miscCredit, miscDebit;
  private ValueSource valueType;

  static VaadukaSummary createSummary(String sim, String dateStamp) {

    // Both arguments must be non-blank, since the serial and date stamp form the primary key and
    // the day window.
    env.asserT(env.string.isNotBlank(sim) && env.string.isNotBlank(dateStamp),
        "Invalid Args ser:{} ds:{}", sim, dateStamp);

    Date date = env.date.getDateByDateStamp(dateStamp);
    long start = date.getTime();
    // The query window is [start, end), from the date's time up to one added day, so an event
    // exactly at end belongs to the next day.
    long end = env.date.addDay(date, 1);
    int dur = 0;
    Double bal = null;
    double ded = 0, rechg = 0, miscC = 0, miscD = 0;
    AccountType accountType = AccountType.MAIN;
    String accountName = AccountType.MAIN.value;
    ValueSource valueSource = ValueSource.PARSED;

    // fetch events for given day
    TableSchema tableSchema = VaadukaEvent.getSchema();
    SelectCriteria criteria = tableSchema.getSelCrit("simSerial", sim);
    criteria.and("deleted", false);
    criteria.and("monetary", true);
    criteria.and("eventTs", Operator.GTE, start);
    criteria.and("eventTs", Operator.LT, end);
    criteria.and("accountType", Operator.IN, Arrays.asList(AccountType.MAIN, AccountType.TT));
    // Rows come sorted by eventTs descending, so index 0 is the latest event, which supplies the
    // balance, value type and account below.
    List<VaadukaEvent> eventList = tableSchema.list(criteria, -1, tableSchema.getColOrd("eventTs", SortOrder.DESC));

    if (eventList.size() == 0) {

      // With no events that day, the previous day's summary is looked up by its key; if found, its
      // balance and value type carry over, otherwise the balance stays null, the totals stay zero
      // and the account stays MAIN.
      VaadukaSummary prevSum = (VaadukaSummary) find(VaadukaSummary.class, CATEGORY, createKey(sim, env.date.getDateStamp(new Date(env.date.addDay(date, -1)))));

      if (prevSum != null) {
        bal = prevSum.balance;
        valueSource = prevSum.valueType;
      }

    } else {

      // take the latest value
      bal = eventList.get(0).getBalance();
      valueSource = eventList.get(0).getValueType();
      accountType = eventList.get(0).getAccountType();
      accountName = eventList.get(0).getAccountKey();

      for (VaadukaEvent entry : eventList) {
        dur += entry.getDurationBest();
        // Entries with a BLANK value type or a value equal to negative Double.MAX_VALUE add
        // nothing to the money totals, though their duration was already counted.
        if (entry.getValueType() != ValueSource.BLANK && entry.getValue() != -1.7976931348623157E308) {
          // Positive values are deductions and zero or negative ones go to the else branch, so
          // recharge and misc credit build up as zero or negative sums; for values 5, 2 (MISC) and
          // -10 (RECHARGE), ded is 7, miscD is 2 and rechg is -10.
          if (entry.getValue() > 0) {
            ded += entry.getValue();
            if (entry.getVaadukaType() == VaadukaType.MISC)
              miscD += entry.getValue();
          } else {
            if (entry.getVaadukaType() == VaadukaType.RECHARGE)
              rechg += entry.getValue();
            if (entry.getVaadukaType() == VaadukaType.MISC)
              miscC += entry.getValue();
          }
        }
      }
    }

    // Only the account whose key equals accountName is checked, and the loop stops after it.
    for (Json account : (Iterable<Json>) env.ad.vaaduka.getAccounts(sim)) {
      if (!env.string.equals(accountName, account.optString("key", null)))
        continue;
      // find if an entry exists in vaaduka entry
      long min = Math.min(end - 1, account.optLong("refreshTs", 0));
      long currentTs = env.date.getTime();
      if (env.ad.vaaduka.getVaadukaEntries(sim, min, currentTs).size() == 0) {
        bal = account.optDouble("bestBalance", 0);
        valueSource = (ValueSource) account.opt("valueType");
      }
      break;
    }

    return new VaadukaSummary(sim, accountType, accountName, dateStamp, dur, bal, ded, rechg, miscC, miscD, valueSource);
  }

  /**
   * Uses shorter keys than toModelJson and puts the enum objects themselves rather than their
   * value strings.
   */
  public Json toEvent() {

    Json json = new Json();
    json.put("serial", simSerial);
    json.put("ds", dateStamp);
    json.put("accType", accountType);
    json.put("accKey", accountKey);
    json.put("durSec", duration);
    json.put("bal", balance);
    json.put("dayDed", deduction);
    json.put("rechg", recharge);
    json.put("miscCredit", miscCredit);
    json.put("miscDebit", miscDebit);
    json.put("valType", valueType);

    return json;
  }

  public String getDateStamp() {
    return dateStamp;
  }

  /**
   * Removes every stored summary inserted before the given time, for all SIMs.
   */
  static void deletesummary(long time) {

    env.log.trace("Deleting stale VaadukaSummaries.");
    TableSchema schema = UModel.getSchema();
    SelectCriteria criteria = schema.getSelCrit("category", VaadukaSummary.CATEGORY);
    criteria.and("insertTs", Operator.LT, time);
    schema.bulkDelete(criteria);
  }

  private VaadukaSummary(String simSerial, AccountType accountType, String accountKey, String dateStamp,
                         int duration, Double balance, double deduction, double recharge, double miscCredit, double miscDebit,
                         ValueSource valueSource) {
    super(CATEGORY, null, null, VERSION);
    this.simSerial = simSerial;
    this.accountType = accountType;
    this.accountKey = accountKey;
    this.dateStamp = dateStamp;
    this.duration = duration;
    this.balance = balance;
    this.deduction = deduction;
    this.recharge = recharge;
    this.miscCredit = miscCredit;
    this.miscDebit = miscDebit;
    this.valueType = valueSource;
  }

  /**
   * Rebuilds a stored summary; the balance is read with a null default, so it can stay null.
   */
  private VaadukaSummary(String category, String name, Json json, int version) {

    super(category, name, json, version);
    this.simSerial = json.optString(SIM_SERIAL, null);
    this.accountType = AccountType.getType(json.optString(ACCOUNT_TYPE, null));
    this.accountKey = json.optString(ACCOUNT_KEY, null);
    this.dateStamp = json.optString(DATE_STAMP, null);
    this.duration = json.optInt(DURATION_SEC, 0);
    this.balance = json.optDouble(BALANCE_DOUBLE, null);
    this.deduction = json.optDouble(DAY_DED_DOUBLE, 0);
    this.recharge = json.optDouble(RECHARGE, 0);
    this.miscCredit = json.optDouble(MISC_CREDIT, 0);
    this.miscDebit = json.optDouble(MISC_DEBIT, 0);
    this.valueType = ValueSource.get(json.optString(VALUE_TYPE, null));
  }

  @Override
  public String getPrimaryKey() {
    return createKey(simSerial, dateStamp);
  }

  @Override
  public int toModelJson(Json json) {
    json.put(SIM_SERIAL, simSerial);
    // Enums are stored as their value strings and read back through AccountType.getType and
    // ValueSource.get.
    json.put(ACCOUNT_TYPE, accountType.value);
    json.put(ACCOUNT_KEY, accountKey);
    json.put(DATE_STAMP, dateStamp);
    json.put(DURATION_SEC, duration);
    json.put(BALANCE_DOUBLE, balance);
    json.put(DAY_DED_DOUBLE, deduction);
    json.put(RECHARGE, recharge);
    json.put(MISC_CREDIT, miscCredit);
    json.put(MISC_DEBIT, miscDebit);
    json.put(VALUE_TYPE, valueType.value);
    return VERSION;
  }

  public String getSimSerial() {
    return simSerial;
  }

  /**
   * The same key format is used to find the previous day's summary, so it must match
   * getPrimaryKey.
   */
  private static String createKey(String sim, String dateStamp) {
    return sim + "|" + dateStamp;
  }

  @Override
  public void save() {
    // The summary is saved before the event is posted.
    super.save();
    env.eventBus.post(env, "Vaaduka.Summary.eventId", toEvent());
  }
}
