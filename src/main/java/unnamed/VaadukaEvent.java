/*
 * Models one SIM entry, whose type may be USAGE, RECHARGE or MISC, as a row of table "Entry" keyed
 * by SIM serial and event timestamp. An entry starts from call/SMS log data or from account
 * figures. Parsed USSD output then fills in its account, value, balance, duration and rate through
 * setParseResultUsage or setRupeeFromPull, which write only the columns they touch. The parse
 * result and rate are kept in memory, flattened into plain columns by beforeUpsert, and rebuilt
 * lazily by getParseResult and afterSelect. Each successful insert, upsert or update compares
 * against the stored row, posts a New, Removed or Updated bus event, and then saves that day's
 * summary.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;
import unnamed.TableSchema.Operator;

class VaadukaEvent extends AbstractRecord {
  /**
   * Shared by every instance and by the static helpers for logging, assertions, string checks, the
   * event bus and master-data lookups.
   */
  private static final MuEnvironment toolkit = MuEnvironment.get("Usage");
  /**
   * Built once in the static block below; every select, delete and old-row lookup in this class
   * goes through it.
   */
  private static final TableSchema schema;

  public static final String SIM_SERIAL = "simSerial", EVENT_TS = "eventTs", NUMBER = "number", CONTACT_TYPE = "contactType", ID_LOG = "idLog",
      MONETARY = "monetary", VAADUKA_TYPE = "vaadukaType", SUB_TYPE = "subType", ACCOUNT_TYPE = "accountType", INCOMING = "incoming",
      ROAMING = "roaming", PARSE_SOURCE = "parseSource", PARSE_RESULT_DB_STR = "parseResultDbStr", VALUE = "value", VALUE_TYPE = "valueType",
      BALANCE = "balance", ACCOUNT_KEY = "accountKey", RATE_VALUE_DB = "rateValueDb", RATE_PULSE_DB = "ratePulseDb", DURATION = "duration",
      DURATION_LOG = "durationLog", TOTAL_COUNT = "totalCount", NO_OF_PERSON = "noOfPerson", OTHER_INFO = "otherInfo";

  /**
   * accountKey starts as AccountType.MAIN.value so that it agrees with the default accountType of
   * MAIN until an account is resolved.
   */
  private String simSerial, number, parseSource, accountKey = AccountType.MAIN.value;
  private long eventTs, idLog;
  private CallSmsType contactType;
  private VaadukaType vaadukaType;
  private ServiceType subType;
  private int duration, totalCount, noOfPerson, durationLog;
  private boolean incoming, roaming, monetary;

  private String parseResultDbStr;
  /**
   * -Double.MAX_VALUE means "not known" for value and balance; calculateRate treats any negative
   * value as unknown, so this sentinel never produces a rate.
   */
  private double value = -Double.MAX_VALUE, balance = -Double.MAX_VALUE, rateValueDb;
  private ValueSource valueType = ValueSource.BLANK;
  private AccountType accountType = AccountType.MAIN;
  private RatePulse ratePulseDb;
  private Json otherInfo;

  /**
   * parseResult and rate have no columns of their own. They are stored through parseResultDbStr,
   * rateValueDb and ratePulseDb, which beforeUpsert and afterSelect convert to and from.
   */
  private ParseResult parseResult;
  private Rate rate;

  static {
    // Primary key is (simSerial, eventTs), so two entries for one SIM cannot share a timestamp;
    // handleInsertException depends on this.
    TableSchemaBuilder builder = new TableSchemaBuilder(VaadukaEvent.class, "Entry");
    builder.addColumn(SIM_SERIAL, String.class);
    builder.addColumn(EVENT_TS, long.class);
    builder.addColumn(MONETARY, boolean.class);
    builder.addColumn(VAADUKA_TYPE, VaadukaType.class);
    builder.addColumn(SUB_TYPE, ServiceType.class);
    builder.addColumn(ACCOUNT_TYPE, AccountType.class);
    builder.addColumn(ID_LOG, long.class);
    builder.addColumn(NUMBER, String.class);
    builder.addColumn(CONTACT_TYPE, CallSmsType.class);
    builder.addColumn(INCOMING, boolean.class);
    builder.addColumn(ROAMING, boolean.class);
    builder.addColumn(PARSE_SOURCE, String.class);
    builder.addColumn(PARSE_RESULT_DB_STR, String.class);
    builder.addColumn(VALUE, double.class);
    builder.addColumn(VALUE_TYPE, ValueSource.class);
    builder.addColumn(BALANCE, double.class);
    builder.addColumn(ACCOUNT_KEY, String.class);
    builder.addColumn(OTHER_INFO, Json.class);
    builder.addColumn(RATE_VALUE_DB, double.class);
    builder.addColumn(RATE_PULSE_DB, RatePulse.class);
    builder.addColumn(DURATION, int.class);
    builder.addColumn(DURATION_LOG, int.class);
    builder.addColumn(TOTAL_COUNT, int.class);
    builder.addColumn(NO_OF_PERSON, int.class);
    builder.setPk(SIM_SERIAL, EVENT_TS);
    // The index named after SIM_SERIAL also sorts on a "deleted" column that is not among the
    // columns added here.
    builder.addIndex(SIM_SERIAL, Pair.create(SIM_SERIAL, SortOrder.ASC), Pair.create(MONETARY, SortOrder.ASC), //
        Pair.create("deleted", SortOrder.ASC));
    schema = builder.build();
  }

  private VaadukaEvent() {

  }

  /**
   * Builds an entry from account figures alone: no log fields are set and no estimation runs,
   * unlike the log-based constructor.
   */
  public VaadukaEvent(String simSerial, long eventTs, String accountKey, AccountType accountType,
      boolean monetary, VaadukaType vaadukaType, ServiceType subType, double value,
      ValueSource valueType, double balance) {
    this();
    this.simSerial = simSerial;
    this.eventTs = eventTs;
    this.monetary = monetary;
    this.vaadukaType = vaadukaType;
    this.subType = subType;
    this.value = value;
    this.valueType = valueType;
    this.balance = balance;
    this.accountType = accountType;
    this.accountKey = accountKey;
  }

  /**
   * Builds an entry from call/SMS log data. Value and balance keep their unknown sentinels, and
   * the SIM's estimation engine runs at once with no matched account whenever the SIM is found.
   */
  public VaadukaEvent(String simSerial, long eventTs, boolean monetary, VaadukaType vaadukaType,
      ServiceType subType, long idLog, String number, CallSmsType contactType, boolean incoming,
      boolean roaming, int durationLog, int totalCount, int noOfPerson) {
    this();
    this.simSerial = simSerial;
    this.eventTs = eventTs;
    this.monetary = monetary;
    this.vaadukaType = vaadukaType;
    this.subType = subType;
    this.idLog = idLog;
    this.number = number;
    this.contactType = contactType;
    this.incoming = incoming;
    this.roaming = roaming;
    this.durationLog = durationLog;
    this.totalCount = totalCount;
    this.noOfPerson = noOfPerson;

    SimModel simModel = getSim();
    if (simModel != null) {
      simModel.getEstimationEngine().estimate(this, null);
    }
  }

  public static TableSchema getSchema() {
    return schema;
  }

  public String getSimSerial() {
    return simSerial;
  }

  public ServiceType getSubType() {
    return subType;
  }

  public long getEventTs() {
    return eventTs;
  }

  public String getParseSource() {
    return parseSource;
  }

  /**
   * Prefers the USSD-parsed duration when it is positive and otherwise falls back to the logged
   * one; for example, duration 0 and durationLog 42 gives 42.
   */
  public int getDurationBest() {
    return duration > 0 ? duration : durationLog;
  }

  public double getValue() {
    return value;
  }

  public double getBalance() {
    return balance;
  }

  public VaadukaType getVaadukaType() {
    return vaadukaType;
  }

  public CallSmsType getContactType() {
    return contactType;
  }

  public boolean isIncoming() {
    return incoming;
  }

  public boolean isRoaming() {
    return roaming;
  }

  public String getNumber() {
    return number;
  }

  public ValueSource getValueType() {
    return this.valueType;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public AccountType getAccountType() {
    return accountType;
  }

  public String getAccountKey() {
    return accountKey;
  }

  public boolean isMonetary() {
    return monetary;
  }

  public boolean hasParseSource() {
    return toolkit.string.isNotBlank(this.parseSource);
  }

  double getRateValueDb() {
    return this.rateValueDb;
  }

  RatePulse getRatePulseDb() {
    return this.ratePulseDb;
  }

  public void setOtherInfo(Json otherInfo) {
    this.otherInfo = otherInfo;
  }

  public void setVaadukaType(VaadukaType vaadukaType, ServiceType subtype) {
    this.vaadukaType = vaadukaType;
    this.subType = subtype;
  }

  /**
   * Decodes parseResultDbStr on first call, which is the state after a select, and caches the
   * object. It returns null when neither the object nor the string is present.
   */
  public ParseResult getParseResult() {
    if (this.parseResult == null && this.parseResultDbStr != null) {
      this.parseResult = new ParseResult();
      this.parseResult.fromSerialString(this.parseResultDbStr);
    }
    return parseResult;
  }

  public void setValue(double value, ValueSource valueType, String accKey, AccountType accType) {
    setAccFields(value, null, valueType, accKey, accType);
  }

  public void setBalance(double balance, ValueSource valueType, String accKey, AccountType accType) {
    setAccFields(null, balance, valueType, accKey, accType);
  }

  /**
   * When the type matches and the key is not reported different, only the non-null amounts
   * overwrite. Otherwise the entry switches account, and both amounts are reset, with a missing
   * one becoming -Double.MAX_VALUE. For example, value 5.0 and balance 20.0 on key A, then
   * setBalance(12.0, ..., keyB, ...), gives value -Double.MAX_VALUE, balance 12.0 and key B.
   */
  public void setAccFields(Double value, Double bal, ValueSource valueType, String accKey,
      AccountType accType) {
    toolkit.asserT(this.accountType != null && toolkit.string.isNotBlank(accKey),
        "Illegal arguments accType:{} accKey:{}", accType, accKey);

    if (this.accountType == accType && !toolkit.string.notEquals(this.accountKey, accKey)) {
      if (value != null) {
        this.value = value;
      }
      if (bal != null) {
        this.balance = bal;
      }
    } else {
      this.value = (value != null) ? value : -Double.MAX_VALUE;
      this.balance = (bal != null) ? bal : -Double.MAX_VALUE;
      this.accountKey = accKey;
      this.accountType = accType;
    }
    // valueType is replaced in both branches, even when neither amount changed.
    this.valueType = valueType;
  }

  public void setRate(Rate rate) {
    this.rate = rate;
  }

  /**
   * Takes the account and balance from a pulled parse result but leaves value, duration and rate
   * untouched. parseResult must be non-null because findAccount is called on it before anything is
   * assigned.
   */
  public final void setRupeeFromPull(String parseSource, ParseResult parseResult) {
    toolkit.log.trace("setRupeeFromPull source:{} result:{}", parseSource, parseResult);
    VaadukaAccount acc = parseResult.findAccount(this.subType);

    this.parseSource = parseSource;
    this.parseResult = parseResult;
    // Without an account matching subType, the entry falls back to MAIN with an unknown balance.
    this.accountType = (acc != null) ? acc.getAccountType() : AccountType.MAIN;
    this.accountKey = (acc != null) ? acc.getKey() : AccountType.MAIN.value;
    this.balance = (acc != null && acc.getUsableBalance() != null) ? acc.getUsableBalance() : -Double.MAX_VALUE;
    this.valueType = ValueSource.PARSED;
    // Only these six columns are written, and update posts the change event against the stored
    // row.
    update(PARSE_SOURCE, PARSE_RESULT_DB_STR, ACCOUNT_TYPE, ACCOUNT_KEY, VALUE_TYPE, BALANCE);
  }

  /**
   * Only allowed on USAGE entries with a non-blank source. A null parseResult records just the
   * source text; otherwise the matched account, amounts, duration and rate are filled in and
   * persisted, and the SIM's accounts may be refreshed.
   */
  public final void setParseResultUsage(String parseSource, JsonArray ussdUssdave,
      JsonArray ussdUssdPush, ParseResult parseResult, long ussdTs) {
    toolkit.asserT(this.vaadukaType == VaadukaType.USAGE, "This method is for VaadukaType Usage");
    toolkit.asserT(toolkit.string.isNotBlank(parseSource), "Null USSD");
    toolkit.log.trace("setting the parse result");

    this.parseSource = parseSource;
    if (parseResult == null) {
      update(PARSE_SOURCE);
      return;
    }

    // Accounts are matched by this entry's subType; when nothing matches, MAIN is used with
    // unknown amounts.
    VaadukaAccount acc = parseResult.findAccount(this.subType);

    this.parseResult = parseResult;
    this.accountType = (acc != null) ? acc.getAccountType() : AccountType.MAIN;
    this.accountKey = (acc != null) ? acc.getKey() : AccountType.MAIN.value;
    this.value =
        (acc != null && acc.getDeduction() != null) ? acc.getDeduction() : -Double.MAX_VALUE;
    this.balance =
        (acc != null && acc.getUsableBalance() != null) ? acc.getUsableBalance() : -Double.MAX_VALUE;
    // A missing or zero parsed duration keeps the existing duration instead of clearing it.
    if (parseResult.getDuration() != null && parseResult.getDuration() > 0) {
      this.duration = parseResult.getDuration().intValue();
    }

    // Must come after parseResult, value and duration are assigned, because calculateRate reads
    // parseResult and value from the fields and returns null when value is negative.
    this.rate = calculateRate(this.duration, parseResult.getBytes());
    this.valueType = ValueSource.PARSED;
    if (this.otherInfo == null) {
      this.otherInfo = new Json();
    }
    // otherInfo is created on demand, so any keys already present are kept alongside the USSD
    // timestamp.
    this.otherInfo.put("ussdTime", ussdTs);

    SimModel simModel = getSim();
    if (simModel != null) {
      // The estimation engine runs with the matched account before the columns are written.
      simModel.getEstimationEngine().estimate(this, acc);
    }
    update(PARSE_SOURCE, PARSE_RESULT_DB_STR, ACCOUNT_TYPE, ACCOUNT_KEY, VALUE, VALUE_TYPE,
        BALANCE, RATE_PULSE_DB, RATE_VALUE_DB, DURATION, OTHER_INFO);

    // Only a SUCCESS parse replaces the SIM's accounts, marks the SIM not postpaid and saves it;
    // other statuses change only this entry.
    if (simModel != null && parseResult.getStatus() == ParseStatus.SUCCESS) {
      simModel.setAccounts(parseResult.getAccounts().values(), false);
      simModel.setPostpaid(false);
      simModel.save();
    }

    // Submit the USSD as a sample
    Boolean submit = (Boolean) toolkit.app.getUserConfig("submitSampleUssd");
    // A LOW_CONFIDENCE parse is always submitted, and other statuses are submitted only when the
    // user setting is true. No request goes out when getNewInstance returns null.
    if (parseResult.getStatus() == ParseStatus.LOW_CONFIDENCE
        || (submit != null && submit.booleanValue())) {
      SampleUssd ussd = SampleUssd.getNewInstance(parseSource, ussdUssdave, ussdUssdPush,
          this.subType, parseResult);
      if (ussd != null) {
        toolkit.beam.sendOfflineRequest("BM_SUBMIT", ussd.getData());
      }
    }
  }

  @Override
  public String toString() {
    // Lists the persisted fields plus rate; parseResult and otherInfo are not printed.
    StringBuilder builder = new StringBuilder();
    builder.append("Usage{").append("simSerial: '").append(simSerial).append("'").append(
        ", eventTs: ").append(eventTs).append(", monetary: ").append(monetary).append(
        ", vaadukaType: ").append(vaadukaType).append(", subType: ").append(subType).append(
        ", accountType: ").append(accountType).append(", idLog: ").append(idLog).append(
        ", number: '").append(number).append("'").append(", contactType: ").append(contactType).append(
        ", incoming: ").append(incoming).append(", roaming: ").append(roaming).append(
        ", parseSource: '").append(parseSource).append("'").append(", parseResultDbStr: '").append(
        parseResultDbStr).append("'").append(", value: ").append(value).append(", valueType: ").append(
        valueType).append(", balance: ").append(balance).append(", accountKey: '").append(
        accountKey).append("'").append(", rateValueDb: ").append(rateValueDb).append(", ratePulseDb: ").append(
        ratePulseDb).append(", duration: ").append(duration).append(", durationLog: ").append(
        durationLog).append(", totalCount: ").append(totalCount).append(", noOfPerson: ");
    builder.append(noOfPerson).append(", rate: ").append(rate).append("}");
    return builder.toString();
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    VaadukaEvent usage = (VaadukaEvent) o;

    if (this.eventTs != usage.eventTs) {
      return false;
    }
    if (this.monetary != usage.monetary) {
      return false;
    }
    if (this.idLog != usage.idLog) {
      return false;
    }
    if (this.incoming != usage.incoming) {
      return false;
    }
    if (this.roaming != usage.roaming) {
      return false;
    }
    // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, which matches the
    // doubleToLongBits hashing in hashCode.
    if (Double.compare(usage.value, value) != 0) {
      return false;
    }
    if (Double.compare(usage.balance, balance) != 0) {
      return false;
    }
    if (Double.compare(usage.rateValueDb, rateValueDb) != 0) {
      return false;
    }
    if (this.duration != usage.duration) {
      return false;
    }
    if (this.durationLog != usage.durationLog) {
      return false;
    }
    if (this.totalCount != usage.totalCount) {
      return false;
    }
    if (this.noOfPerson != usage.noOfPerson) {
      return false;
    }
    // simSerial is dereferenced without a null check, so it must be set on this entry.
    if (!simSerial.equals(usage.simSerial)) {
      return false;
    }
    if (this.vaadukaType != usage.vaadukaType) {
      return false;
    }
    if (this.subType != usage.subType) {
      return false;
    }
    if (this.accountType != usage.accountType) {
      return false;
    }
    if (number != null ? !number.equals(usage.number) : usage.number != null) {
      return false;
    }
    if (this.contactType != usage.contactType) {
      return false;
    }
    if (this.parseSource != null ? !parseSource.equals(usage.parseSource)
        : usage.parseSource != null) {
      return false;
    }
    if (this.parseResultDbStr != null ? !this.parseResultDbStr.equals(usage.parseResultDbStr)
        : usage.parseResultDbStr != null) {
      return false;
    }
    if (this.valueType != usage.valueType) {
      return false;
    }
    if (this.accountKey != null ? !this.accountKey.equals(usage.accountKey)
        : usage.accountKey != null) {
      return false;
    }
    if (otherInfo != null ? !otherInfo.equals(usage.otherInfo) : usage.otherInfo != null) {
      return false;
    }
    if (this.ratePulseDb != usage.ratePulseDb) {
      return false;
    }
    if (this.parseResult != null ? !this.parseResult.equals(usage.parseResult)
        : usage.parseResult != null) {
      return false;
    }
    return this.rate != null ? this.rate.equals(usage.rate) : usage.rate == null;

  }

  @Override
  public int hashCode() {
    int result = simSerial.hashCode();
    result = 31 * result + (int) (this.eventTs ^ (this.eventTs >>> 32));
    result = 31 * result + (this.monetary ? 1 : 0);
    // vaadukaType, subType and accountType are used without null checks here, so they must be set
    // before hashing.
    result = 31 * result + this.vaadukaType.hashCode();
    result = 31 * result + this.subType.hashCode();
    result = 31 * result + this.accountType.hashCode();
    result = 31 * result + (int) (this.idLog ^ (this.idLog >>> 32));
    result = 31 * result + (number != null ? number.hashCode() : 0);
    result = 31 * result + (this.contactType != null ? this.contactType.hashCode() : 0);
    result = 31 * result + (this.incoming ? 1 : 0);
    result = 31 * result + (this.roaming ? 1 : 0);
    result = 31 * result + (this.parseSource != null ? this.parseSource.hashCode() : 0);
    result = 31 * result + (this.parseResultDbStr != null ? this.parseResultDbStr.hashCode() : 0);
    long temp = Double.doubleToLongBits(this.value);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (this.valueType != null ? this.valueType.hashCode() : 0);
    temp = Double.doubleToLongBits(this.balance);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (this.accountKey != null ? this.accountKey.hashCode() : 0);
    result = 31 * result + (otherInfo != null ? otherInfo.hashCode() : 0);
    temp = Double.doubleToLongBits(this.rateValueDb);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (this.ratePulseDb != null ? this.ratePulseDb.hashCode() : 0);
    result = 31 * result + this.duration;
    result = 31 * result + this.durationLog;
    result = 31 * result + this.totalCount;
    result = 31 * result + this.noOfPerson;
    result = 31 * result + (this.parseResult != null ? this.parseResult.hashCode() : 0);
    result = 31 * result + (this.rate != null ? this.rate.hashCode() : 0);
    return result;
  }

  @Override
  public boolean insert() {
    boolean success = super.insert();
    if (success) {
      postToEventBus(null);
    }
    return success;
  }

  @Override
  public boolean upsert() {
    // The stored row is read before writing so postToEventBus can tell a new row from a soft
    // delete or a change; reading after the write would always find this state.
    VaadukaEvent oldUsage = (VaadukaEvent) schema.select(this.simSerial, this.eventTs);
    boolean success = super.upsert();
    if (success) {
      postToEventBus(oldUsage);
    }
    return success;
  }

  @Override
  public boolean update(String... columns) {
    // Same before-and-after comparison as upsert, applied to a write of only the given columns.
    VaadukaEvent oldUsage = (VaadukaEvent) schema.select(this.simSerial, this.eventTs);
    boolean success = super.update(columns);
    if (success) {
      postToEventBus(oldUsage);
    }
    return success;
  }

  @Override
  public void beforeUpsert() {
    super.beforeUpsert();
    this.parseResultDbStr = (this.parseResult != null) ? this.parseResult.toSerialString() : null;
    this.rateValueDb = (this.rate != null) ? this.rate.getValue() : -Double.MAX_VALUE;
    this.ratePulseDb = (this.rate != null) ? this.rate.getPulse() : null;
  }

  @Override
  public void afterSelect(SelectMode selectMode) {
    super.afterSelect(selectMode);
    if (this.ratePulseDb != null && this.rateValueDb > 0) {
      this.rate = new Rate(rateValueDb, ratePulseDb);
    }
  }

  @Override
  public void handleInsertException() {
    // Retry one millisecond later so the primary key no longer clashes
    this.eventTs++;
    // The boolean result of the retried insert is dropped.
    insert();
  }

  /**
   * Builds the bus payload. Common fields are always present, and call details, rate columns,
   * country and operator data are added only for USAGE entries.
   */
  public Json toEvent() {
    Json event = new Json();
    event.put("serial", this.simSerial);
    event.put("eventTs", this.eventTs);
    event.put("vaadukaType", this.vaadukaType);
    event.put("monetary", this.monetary);
    event.put("subType", this.subType);
    event.put("accType", this.accountType);
    event.put("accKey", this.accountKey);
    event.put("otherInfo", this.otherInfo);
    event.put("parseSrc", this.parseSource);
    event.put("value", this.value);
    event.put("valueType", this.valueType);
    event.put("bal", this.balance);

    // Goes through getParseResult so that a row just read from the table, which holds only the
    // serialized string, still reports its parsed JSON.
    ParseResult parseResult = getParseResult();
    if (parseResult != null) {
      event.put("parseRes", parseResult.getOrigJsonValue());
    }

    if (this.vaadukaType == VaadukaType.USAGE) {
      event.put("incoming", this.incoming);
      event.put("roaming", this.roaming);

      // These come from the column fields, so they reflect the rate as of the last beforeUpsert or
      // select, not any rate set since.
      event.put("rateVal", this.rateValueDb);
      event.put("ratePulse", this.ratePulseDb);
      event.put("durBest", getDurationBest());
      event.put("durUssd", this.duration);
      event.put("durLog", this.durationLog);
      event.put("totalCount", this.totalCount);
      event.put("noOfPerson", this.noOfPerson);
      if (this.number != null) {
        event.put("num", this.number);
        event.put("conType", this.contactType);

        // Country lookup is skipped for special, toll-free and invalid numbers.
        if (contactType != CallSmsType.SPECIAL
            && contactType != CallSmsType.TOLL_FREE
            && contactType != CallSmsType.INVALID) {
          Pair<?, ?> pair = toolkit.ad.master.fetchCountry(number);
          event.put("country", pair.second);
        }

        // Operator and circle are looked up only for the six local and national in-network,
        // off-network and fixed-line types.
        if (contactType == CallSmsType.IN_NET_LOCAL
            || contactType == CallSmsType.IN_NET_NATIONAL
            || contactType == CallSmsType.OFF_NET_LOCAL
            || contactType == CallSmsType.OFF_NET_NATIONAL
            || contactType == CallSmsType.FIXED_LINE_LOCAL
            || contactType == CallSmsType.FIXED_LINE_NATIONAL) {
          Pair<String, String> pair = toolkit.ad.master.getOpcrForNumber(number);
          if (pair != null) {
            // When the operator code equals "__", the localized unregistered label is shown
            // instead of a looked-up name.
            String operator =
                toolkit.string.equals(pair.first, "__") ? toolkit.app.getContext().getResources().getString(
                    R.string.unregistered)
                    : toolkit.ad.master.getOperatorName(pair.first);
            String circle = toolkit.ad.master.getCircleOrStateName(pair.first, pair.second);

            event.put("conOpr", operator);
            event.put("conCir", circle);
          }
        }
      }
    }
    return event;
  }

  /**
   * The usage as UsageStack hands it to the USSD parser; the parser names the matched usage back
   * by its "ts".
   */
  Json toRecentUsage() {
    Json usage = new Json();
    usage.put("ts", this.eventTs);
    usage.put("serial", this.simSerial);
    usage.put("subType", this.subType);
    usage.put("incoming", this.incoming);
    usage.put("roaming", this.roaming);
    usage.put("durLog", this.durationLog);
    // The number key is left out entirely, not stored as null, when no number is known.
    if (this.number != null) usage.put("num", this.number);
    return usage;
  }

  /**
   * Removes, in one bulk delete, every row whose eventTs is strictly before beforeTs, across all
   * SIMs and entry types.
   */
  static void deleteStaleData(long beforeTs) {
    toolkit.log.trace("Deleting stale Entries. before:{}", beforeTs);

    SelectCriteria selCrit = schema.getSelCrit(EVENT_TS, Operator.LT, beforeTs);
    schema.bulkDelete(selCrit);
  }

  /**
   * Chooses one event kind. A null old row means New. A stored row that was live and is now
   * soft-deleted means Removed. A row that still differs under equals means Updated, and only
   * USAGE also calls handleNewEntry. Types other than USAGE, RECHARGE and MISC post nothing.
   */
  private void postToEventBus(VaadukaEvent oldUsage) {
    Json eventData = new Json();

    if (oldUsage == null) {
      switch (this.vaadukaType) {
      case USAGE:
        eventData.put("usage", toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.UsageNew.eventId", eventData);
        break;

      case RECHARGE:
        eventData.put("rechg", this.toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.RechargeNew.eventId", eventData);
        break;

      case MISC:
        eventData.put("misc", this.toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.MiscNew.eventId", eventData);
        break;
      }
    } else if (oldUsage != null && !oldUsage.isSoftDeleted() && isSoftDeleted()) {
      switch (this.vaadukaType) {
      case USAGE:
        eventData.put("usage", toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.UsageRemoved.eventId", eventData);
        break;

      case RECHARGE:
        eventData.put("rechg", this.toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.RechargeRemoved.eventId", eventData);
        break;

      case MISC:
        eventData.put("misc", this.toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.MiscRemoved.eventId", eventData);
        break;
      }
    } else if (oldUsage != null && !oldUsage.equals(this)) {
      switch (this.vaadukaType) {
      case USAGE:
        eventData.put("usage", toEvent());
        toolkit.ad.vaaduka.handleNewEntry(this);
        toolkit.eventBus.post(toolkit, "Vaaduka.UsageUpdated.eventId", eventData);
        break;

      case RECHARGE:
        eventData.put("rechg", toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.RechargeUpdated.eventId", eventData);
        break;

      case MISC:
        eventData.put("misc", toEvent());
        toolkit.eventBus.post(toolkit, "Vaaduka.MiscUpdated.eventId", eventData);
        break;
      }
    }

    // Runs after every successful write, even when no event was posted, rebuilding the summary for
    // this SIM and the day stamp of eventTs.
    String dateStamp = toolkit.date.getDateStamp(eventTs);
    VaadukaSummary vaadukaSummary = VaadukaSummary.createSummary(simSerial, dateStamp);
    vaadukaSummary.save();
  }

  /**
   * Returns null unless the entry is USAGE, parsed, has a known non-negative value, uses a rupee
   * account and belongs to a found SIM. A null byte count is passed as 0, and the result comes
   * from the SIM's RateManager.
   */
  private Rate calculateRate(int duration, Double bytes) {
    // Rate is calculated only for USAGE and its subtypes
    if (this.vaadukaType != VaadukaType.USAGE) {
      return null;
    }

    // Rate is calculated only for parsed entries with a known value
    if (parseResult == null || this.value < 0) {
      return null;
    }

    if (!accountType.isRupeeAccount) {
      return null;
    }

    SimModel sim = getSim();
    if (sim == null) {
      return null;
    }
    RateManager manager = sim.getRateManager();
    long bytesLong = (bytes != null) ? bytes.longValue() : 0L;
    Rate rate =
        manager.calculateRate(simSerial, duration, this.value, bytesLong, contactType, subType,
            eventTs, roaming, incoming, parseSource, number);

    return rate;
  }

  /**
   * Looks up the SIM by serial and reports a SIM_NOT_FOUND data bug when it is absent. Callers
   * treat null as "skip estimation or rate".
   */
  private SimModel getSim() {
    SimModel simModel = SimManager.getInstance().findSimModel(simSerial);
    if (simModel == null) {
      toolkit.dataBug("SIM_NOT_FOUND", "Serial is:{} allSims:{}", simSerial,
          toolkit.collection.toString(SimManager.getInstance().getSimModels()));
    }
    return simModel;
  }
}
