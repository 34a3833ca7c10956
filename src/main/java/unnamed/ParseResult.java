/*
 * Holds one parser response to a balance message: scalar fields such as error, mask and
 * timestamps, plus a map of accounts keyed by each account's key. The factory methods decide how
 * accounts are filled. fromJson reads only the scalar fields. fromResponse also parses accounts,
 * taking the SIM serial from the tracked usage event whose timestamp equals the response's ts.
 * fromSim gets the serial and request from the caller. toSerialString and fromSerialString write
 * and read the same keys, so a result can be stored as a string and rebuilt, and findAccount picks
 * the account a deduction most likely hit.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ParseResult implements SerialStringable {

  private static final MuEnvironment context = MuEnvironment.get("ParseResult");

  private Json origJson;
  private String error;
  /**
   * Keyed by VaadukaAccount.getKey(); an account whose key is already present replaces the earlier
   * one.
   */
  private Map accounts;
  private String mask, ad, phoneNo, decorated;
  private Double timestamp, duration, bytes, sessionTs;

  public ParseResult() {
    this.accounts = new HashMap();
  }

  /**
   * Copies only the scalar fields, and any absent key leaves its field null. The JSON keys ts and
   * sessionTS feed timestamp and sessionTs. Accounts stay empty here and are filled by the other
   * constructors.
   */
  private ParseResult( Json res ) {
    this();
    this.origJson = res;
    this.error = res.optString("error", null);
    this.mask = res.optString("mask", null);
    this.ad = res.optString("ad", null);
    this.phoneNo = res.optString("phoneNo", null);
    this.decorated = res.optString("decorated", null);
    this.timestamp = res.optDouble("ts", null);
    this.duration = res.optDouble("duration", null);
    this.bytes = res.optDouble("bytes", null);
    this.sessionTs = res.optDouble("sessionTS", null);
  }

  private ParseResult(Json res, ParseSource parseSource) {

    this( res );

    JsonArray accounts = res.optJsonArray("accounts", null);
    // Without ts there is no event to take the SIM serial from, so accounts stay empty. The lookup
    // truncates ts, e.g. 1500.7 becomes 1500, and matches it exactly against active event
    // timestamps.
    if( accounts == null || this.timestamp == null ) return;

    VaadukaEvent vaadukaEvent = context.ad.vaaduka.notifier.findUsageByTs(this.timestamp.longValue());

    for(int i = 0; i < accounts.size(); i++) {
      VaadukaAccount account = VaadukaAccount.parse( vaadukaEvent.getSimSerial(), (Json) accounts.get(i), this.decorated, parseSource, null);
      this.accounts.put( account.getKey(), account );

      context.log.trace( "parseResult:{}", this.toString());
    }
  }

  /**
   * Needs no ts, because the caller supplies the SIM serial directly.
   */
  private ParseResult( String simSerial, Json res, ParseSource parseSource, String request ) {
    this( res );

    JsonArray accounts = res.optJsonArray("accounts", null);
    if( accounts == null )  return;

    for( int i=0; i<accounts.size(); i++ ) {
      VaadukaAccount account = VaadukaAccount.parse(simSerial, (Json) accounts.get(i), this.decorated, parseSource, request);
      this.accounts.put( account.getKey(), account);

      context.log.trace( "parseResult:{}", this.toString());
    }
  }

  public static ParseResult fromResponse(Json res, ParseSource parseSource) {
    return new ParseResult(res, parseSource);
  }

  public static ParseResult fromSim( String simSerial, Json res, ParseSource parseSource, String request ) {
    return new ParseResult( simSerial, res, parseSource, request );
  }

  public static ParseResult fromJson( Json json) {
    return new ParseResult( json);
  }

  public ParseStatus getStatus() {
    return ParseStatus.fromCode(this.error);
  }

  /**
   * Returns the field itself, so a caller's changes to the map show up in this result.
   */
  public Map getAccounts() {
    return this.accounts;
  }

  public String getMask() {
    return mask;
  }

  public String getAd() {
    return ad;
  }

  public Double getTimestamp() {
    return timestamp;
  }

  public Double getDuration() {
    return duration;
  }

  public Double getBytes() {
    return bytes;
  }

  /**
   * Chooses an account in four passes and stops at the first hit. First, a MAIN account with a
   * positive deduction. Then any account with a positive deduction. Then the first account whose
   * type fits subType: CALL takes VOICE, TT or POINT, SMS takes SMS, DATA takes DATA. Last, the
   * last MAIN seen, or else the first account. With MAIN at deduction 0 and DATA at 2.5, the
   * second pass returns DATA. Order within a pass follows HashMap iteration, not insertion.
   * Returns null only when there are no accounts.
   */
  public VaadukaAccount findAccount( ServiceType subType ) {
    Collection<VaadukaAccount> accounts = this.accounts.values();
    if( accounts.size() == 0 ) {
      return null;
    }

    VaadukaAccount mainAccount = null;

    for( VaadukaAccount account: accounts ) {
      if( account.getAccountType() == AccountType.MAIN ) {
        mainAccount = account;

        if( account.getDeduction() != null && account.getDeduction() > 0 )
          return account;
      }
    }

    for( VaadukaAccount account: accounts ) {
      Double deduction = account.getDeduction();
      if( deduction != null && deduction > 0 )
        return account;
    }

    for( VaadukaAccount account: accounts ) {
      if( subType == ServiceType.CALL && (
          account.getAccountType() == AccountType.VOICE ||
          account.getAccountType() == AccountType.TT ||
          account.getAccountType() == AccountType.POINT
      )) {
        return account;
      }
      if( subType == ServiceType.SMS && (
          account.getAccountType() == AccountType.SMS)) {
          return account;
      }
      if( subType == ServiceType.DATA && (
          account.getAccountType() == AccountType.DATA)) {
        return account;
      }
    }

    return mainAccount != null ? mainAccount: accounts.iterator().next();
  }

  public Json getOrigJsonValue() {
    return origJson;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ParseResult{");
    sb.append("error='").append(this.error).append('\'');
    sb.append(", accounts=").append(this.accounts);
    sb.append(", mask='").append(this.mask).append('\'');
    sb.append(", ad='").append(this.ad).append('\'');
    sb.append(", phoneNo='").append(this.phoneNo).append('\'');
    sb.append(", decorated='").append(this.decorated).append('\'');
    sb.append(", ts=").append(this.timestamp);
    sb.append(", duration=").append(this.duration);
    sb.append(", bytes=").append(this.bytes);
    sb.append(", sessionTs=").append(this.sessionTs);
    sb.append(", origRes=").append(this.origJson);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toSerialString() {

    Json json = new Json();
    json.put( "origRes", this.origJson );
    json.put( "error", this.error );
    json.put( "mask", this.mask );
    json.put( "ad", this.ad );
    json.put( "phoneNo", this.phoneNo );
    json.put( "decorated", this.decorated );
    json.put( "ts", this.timestamp );
    json.put( "duration", this.duration );
    json.put( "bytes", this.bytes );
    json.put( "sessionTS", this.sessionTs );
    // Accounts are written as a collection of values; fromSerialString reads them back with
    // optList and re-keys them by getKey.
    json.put( "accounts", this.accounts.values());

    return json.toString();
  }

  @Override
  public void fromSerialString(String strValue) {

    Json json = context.string.toJson(strValue);

    this.origJson = json.optJson( "origRes");
    this.error = json.optString( "error", null );
    this.mask = json.optString( "mask", null );
    this.ad = json.optString( "ad", null );
    this.phoneNo = json.optString( "phoneNo", null );
    this.decorated = json.optString( "decorated", null );
    this.timestamp = json.optDouble( "ts", null );
    // Here a missing duration stays null, as the Json constructor leaves it.
    this.duration = json.optDouble( "duration", null );
    this.bytes = json.optDouble( "bytes", null );
    this.sessionTs = json.optDouble( "sessionTS", null );

    // Entries are added to the existing map, so accounts already present stay unless a restored
    // one has the same key.
    List<VaadukaAccount> accounts = json.optList("accounts", VaadukaAccount.class);

    for( VaadukaAccount vaadukaAccount : accounts ) {
      this.accounts.put( vaadukaAccount.getKey(), vaadukaAccount);
    }
  }
}
