/*
 * Defines the placeholder names that can appear as %name% in a message template, and fills each
 * one with live data about one of two SIM slots or both. The data covers serial, operator name,
 * main and data balance and expiry, and today's or yesterday's main and data usage. replaceTokens
 * finds every %word% with a regex, maps it to a constant through fromToken, and asks that
 * constant's resolve for the text. The result is a Pair of a success flag and the finished text.
 * Balance and usage values come from the active SIM models, the VaadukaEvent table and the daily
 * data meter.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import unnamed.TableSchema.Operator;

/**
 * Each constant holds the exact name written between the percent signs. fromToken matches that
 * name case by case, so renaming one breaks every template that uses it.
 */
public enum TemplateToken {
  Serial1("_sim_1"), Serial2("_sim_2"), Salute("salute"), Operator1("operator_1"), Operator2("operator_2")

  , MainBal1("main_bal_1"), MainBal2("main_bal_2")
  , MainExpiry1("main_expiry_1"), MainExpiry2("main_expiry_2")
  , DataBal1("data_bal_1"), DataBal2("data_bal_2")
  , DataExpiry1("data_expiry_1"), DataExpiry2("data_expiry_2")
  
  , MainTodayUsageTotal("main_today_usage_total"), MainTodayUsage1("main_today_usage_1"), MainTodayUsage2("main_today_usage_2")
  , DataTodayUsageTotal("data_today_usage_total"), DataTodayUsage1("data_today_usage_1"), DataTodayUsage2("data_today_usage_2")
  
  , MainYesterdayUsageTotal("main_yesterday_usage_total"), MainYesterdayUsage1("main_yesterday_usage_1")
  , MainYesterdayUsage2("main_yesterday_usage_2")
  , DataYesterdayUsageTotal("data_yesterday_usage_total"), DataYesterdayUsage1("data_yesterday_usage_1"), DataYesterdayUsage2("data_yesterday_usage_2");

  private static final MuEnvironment log = MuEnvironment.get("SupportedToken");

  private String token;

  /**
   * Group 1 is the bare name, for example "main_bal_1" from "%main_bal_1%". An underscore counts
   * as a word character, so "%_sim_1%" matches too.
   */
  private static final Pattern tokenPattern = Pattern.compile("%(\\w+)%");

  private TemplateToken(String token) {
    this.token = token;
  }
  
  /**
   * Reads the saved language setting, turns it into an AppLocale, and delegates to the
   * two-argument overload.
   */
  public static Pair replaceTokens(String template){
    String language = (String) log.app.getInitState("language");
    AppLocale locale = AppLocale.getType(language);
    return replaceTokens(template, locale);
  }

  /**
   * The matcher scans the untouched template while edits go into the separate result string, so
   * replacements never shift match positions. String.replace swaps every copy of a token at once.
   * A later match of the same token resolves again but finds nothing left to replace. A template
   * with no %word% is returned unchanged with true.
   */
  public static Pair replaceTokens(String template, AppLocale locale) {
    Matcher matcher = tokenPattern.matcher(template);
    if (matcher.find()) {
      String result = template;
      do {
        // Inside this do-while, continue jumps to the matcher.find() test, so scanning carries on
        // with the next match.
        TemplateToken t = fromToken(matcher.group(1));
        // An unknown %word% inside longer text, such as percent-encoding, is left as written.
        if (t == null && !matcher.group().equals(template)) continue;
        // An unknown name fails only when the %word% is the entire template, for example "%foo%".
        // The result is then (false, null).
        if (t == null) return Pair.create(false, null);
        String val = t.resolve(locale);
        // A null from resolve, such as a missing SIM or account, fails the whole template even if
        // earlier tokens were already replaced.
        if (val == null) return Pair.create(false, null);
        else {
          // val is substituted literally, so a "$" or "\" in it is kept as written.
          result = result.replace("%" + t.token + "%", val);
        }
      } while (matcher.find());
      template = result;
    }
    return Pair.create(true, template);
  }
  
  /**
   * A zero or negative expiry is shown as the unknown-expiry text. Otherwise the expiry label is
   * followed by a formatted time.
   */
  private String formatExpiry(long expiryMillis) {
    if(expiryMillis<=0) return log.screen.getString(R.string.expiry_unknown);
    return log.screen.getString(R.string.expiry) + " " + formatTime(expiryMillis);
  }
  
  /**
   * A moment within today is shown as a time of day, and any other moment as a day.
   */
  private String formatTime(long time){
    return log.date.isToday(time) ? FancyTimeFormatter.getFancyTime(time) : FancyTimeFormatter.getFancyDay(time);
  }
  
  /**
   * If the requested slot is empty, the other slot is used, so index 0 falls back to 1 and 1 to 0.
   * With only slot 1 filled, both simAt(0) and simAt(1) return the same model. Null is returned
   * only when both slots are empty.
   */
  private SimModel simAt(int index){
    SimModel[] simModels = SimManager.getInstance().activeSimModels;
    return simModels[index] != null ? simModels[index] : simModels[(index + 1) % 2];
  }
  
  /**
   * Sums monetary, non-deleted MAIN and TT events for the given serials within one day, from the
   * day's start up to but not including 86,400,000 ms later. Only positive values are added. For
   * example, values 2.5, -1 and 3 give 5.5.
   */
  private String mainUsage(List<String> serials, String dateStamp){
    long time = log.date.getDateByDateStamp(dateStamp).getTime();
    TableSchema schema = VaadukaEvent.getSchema();
    SelectCriteria sel = schema.getSelCrit("simSerial", Operator.IN, serials);
    sel.and("deleted", false);
    sel.and("monetary", true);
    sel.and("eventTs", Operator.GTE, time);
    sel.and("eventTs", Operator.LT, time + 86400000L);
    sel.and("valueType", Operator.NE, ValueSource.BLANK);
    sel.and("value", Operator.NE, -Double.MAX_VALUE);
    
    sel.and("accountType", Operator.IN, Arrays.asList(AccountType.MAIN, AccountType.TT));
    List<VaadukaEvent> events = schema.list(sel, -1, schema.getColOrd("eventTs", SortOrder.DESC));
    double usage = 0.0;
    for (VaadukaEvent vaaduka : events){
      double val = vaaduka.getValue();
      if(val>0){
        usage += val;
      }
    }
    // The main amount joins the pair as second then first, while the data methods use first then
    // second. Keep each order when editing.
    Pair balance = AccountUtils.getBalance(AccountType.MAIN, usage);
    return ((String)balance.second) +" "+ ((String)balance.first ) ;
  }
  
  /**
   * For each serial, adds the day's automaticUsage and usedUsage. A serial whose record has a
   * dataMeterError key adds nothing and does not fail the result.
   */
  private String dataUsage(List<String> serials, String dateStamp){
    double usage = 0.0;
    for (String serial : serials){
      Json dayUsage = log.ad.dataMeter.getDataUsageForDay(serial, dateStamp);
      if (!dayUsage.containsKey("dataMeterError")) {
        usage += dayUsage.optLong("automaticUsage", 0) + dayUsage.optLong("usedUsage", 0);
      }
    }
    Pair balance = AccountUtils.getBalance(AccountType.DATA, usage);
    return ((String)balance.first) +" "+ ((String)balance.second);
  }
  
  /**
   * dayBack 1 gives the stamp for the start of the previous day.
   */
  private String formatDateStamp(int dayBack){
    return log.date.getDateStamp(log.date.getBeginningOfBackDay(dayBack));
  }

  /**
   * Returns null when the SIM or the needed active account is missing, and that makes
   * replaceTokens fail. The operator tokens instead fall back to the literal "Operator". The Total
   * usage tokens use every known serial and never return null from here. Balance and expiry use
   * the first active account of the given type.
   */
  private String resolve(AppLocale locale) {
    SimModel sim;
    switch (this) {
      case Serial1:
        sim = simAt(0);
        return sim != null ? sim.getSerial() : null;
      case Serial2:
        sim = simAt(1);
        return sim != null ? sim.getSerial() : null;
      case Operator1:
        sim = simAt(0);
        return sim != null ? log.ad.master.getOperatorName(sim.getOperator()) : "Operator";
      case Operator2:
        sim = simAt(1);
        return sim != null ? log.ad.master.getOperatorName(sim.getOperator()) : "Operator";
      case MainBal1:{
        sim = simAt(0);
        if (sim != null  && sim.getActiveAccs(AccountType.MAIN).size() != 0) {
          VaadukaAccount mainAccount = (VaadukaAccount) sim.getActiveAccs(AccountType.MAIN).get(0);
          Pair balance = AccountUtils.getBalance(AccountType.MAIN, mainAccount.getBestBalance());
          return ((String)balance.second) +" "+ ((String)balance.first ) ;
        }else return null;
      }
      case MainBal2:{
        sim = simAt(1);
        if (sim != null  && sim.getActiveAccs(AccountType.MAIN).size() != 0) {
          VaadukaAccount mainAccount = (VaadukaAccount) sim.getActiveAccs(AccountType.MAIN).get(0);
          Pair balance = AccountUtils.getBalance(AccountType.MAIN, mainAccount.getBestBalance());
          return ((String)balance.second) +" "+ ((String)balance.first ) ;
        }else return null;
      }
      case MainExpiry1:{
        sim = simAt(0);
        if (sim != null  && sim.getActiveAccs(AccountType.MAIN).size() != 0){
          VaadukaAccount main = (VaadukaAccount) sim.getActiveAccs(AccountType.MAIN).get(0);
          return formatExpiry(main.getExpiryMillis());
        }else 
          return null;
      }case MainExpiry2:{
        sim = simAt(1);
        if (sim != null  && sim.getActiveAccs(AccountType.MAIN).size() != 0){
          VaadukaAccount main = (VaadukaAccount) sim.getActiveAccs(AccountType.MAIN).get(0);
          return formatExpiry(main.getExpiryMillis());
        }else 
          return null;
      }
      case DataBal1:{
        sim = simAt(0);
        if (sim != null && sim.getActiveAccs(AccountType.DATA).size() != 0) {
          VaadukaAccount dataAccount = (VaadukaAccount) sim.getActiveAccs(AccountType.DATA).get(0);
          Pair balance = AccountUtils.getBalance(AccountType.DATA, dataAccount.getBestBalance());
          return ((String) balance.first) + " " + ((String) balance.second);
        }else return null;
      }
      case DataBal2:{
        sim = simAt(1);
        if (sim != null && sim.getActiveAccs(AccountType.DATA).size() != 0) {
          VaadukaAccount dataAccount = (VaadukaAccount) sim.getActiveAccs(AccountType.DATA).get(0);
          Pair balance = AccountUtils.getBalance(AccountType.DATA, dataAccount.getBestBalance());
          return ((String) balance.first) + " " + ((String) balance.second);
        }else return null;
      }
      case DataExpiry1:{
        sim = simAt(0);
        if (sim != null && sim.getActiveAccs(AccountType.DATA).size() != 0){
          VaadukaAccount main = (VaadukaAccount) sim.getActiveAccs(AccountType.DATA).get(0);
          return formatExpiry(main.getExpiryMillis());
        }else 
          return null;
      }case DataExpiry2:{
        sim = simAt(1);
        if (sim != null && sim.getActiveAccs(AccountType.DATA).size() != 0){
          VaadukaAccount main = (VaadukaAccount) sim.getActiveAccs(AccountType.DATA).get(0);
          return formatExpiry(main.getExpiryMillis());
        }else 
          return null;
      }
      case MainTodayUsageTotal:
        return mainUsage(log.ad.vaaduka.getAllSerials(), log.date.getDateStampToday());
      case MainTodayUsage1:
        sim = simAt(0);
        if(sim==null) return null;
        else return mainUsage(Collections.singletonList(sim.getSerial()), log.date.getDateStampToday());
      case MainTodayUsage2:
        sim = simAt(1);
        if(sim==null) return null;
        else return mainUsage(Collections.singletonList(sim.getSerial()), log.date.getDateStampToday());
      case MainYesterdayUsageTotal:
        return mainUsage(log.ad.vaaduka.getAllSerials(), formatDateStamp(1));
      case MainYesterdayUsage1:
        sim = simAt(0);
        if(sim==null) return null;
        else return mainUsage(Collections.singletonList(sim.getSerial()), formatDateStamp(1));
      case MainYesterdayUsage2:
        sim = simAt(1);
        if(sim==null) return null;
        else return mainUsage(Collections.singletonList(sim.getSerial()), formatDateStamp(1));
      case DataTodayUsageTotal:
        return dataUsage(log.ad.vaaduka.getAllSerials(), log.date.getDateStampToday());
      case DataTodayUsage1:
        sim = simAt(0);
        if(sim==null) return null;
        else return dataUsage(Collections.singletonList(sim.getSerial()), log.date.getDateStampToday());
      case DataTodayUsage2:
        sim = simAt(1);
        if(sim==null) return null;
        else return dataUsage(Collections.singletonList(sim.getSerial()), log.date.getDateStampToday());
      case DataYesterdayUsageTotal:
        return dataUsage(log.ad.vaaduka.getAllSerials(), formatDateStamp(1));
      case DataYesterdayUsage1:
        sim = simAt(0);
        if(sim==null) return null;
        else return dataUsage(Collections.singletonList(sim.getSerial()), formatDateStamp(1));
      case DataYesterdayUsage2:
        sim = simAt(1);
        if(sim==null) return null;
        else return dataUsage(Collections.singletonList(sim.getSerial()), formatDateStamp(1));
      default:
        return null;
    }
  }
  
  /**
   * Linear search over all constants that returns the first one whose token text equals the given
   * name, or null when none does.
   */
  private static TemplateToken fromToken(String token) {
    for(TemplateToken t : TemplateToken.values()) {
      if(log.string.equals(t.token, token)) return t;
    }
    return null;
  }

}
