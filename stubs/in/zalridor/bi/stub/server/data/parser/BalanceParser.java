// Stand-in (stubs/) for the operators' text parser that the app's server hands out as code (master
// category "bmparser", loaded by DexParserModel): it reads operator SMS and USSD replies for
// recharges, balances, packs and menus. The replacement server compiles this file and serves it as
// the record's code; it is not part of the app's build. Written from DexParserModel's callers.
package in.zalridor.bi.stub.server.data.parser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser {

  /** Operator codes and the names their SMS senders and USSD replies carry. */
  private static final String[][] OPERATORS = {{"AT", "AIRTEL"}, {"VF", "VODAFONE"}, {"RJ", "JIO"}, {"CG", "BSNL"}};
  private static final String AMOUNT = "(?:rs\\.?|inr|\u20b9)\\s*([0-9]+(?:\\.[0-9]+)?)";
  private static final Pattern RECHARGE = Pattern.compile("recharge.*?" + AMOUNT + "|" + AMOUNT + ".*?recharge",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern FAILED = Pattern.compile("fail|unsuccessful|declined", Pattern.CASE_INSENSITIVE);
  private static final Pattern MAIN = Pattern.compile("(?:main\\s*(?:bal(?:ance)?|a/c|account)|balance)\\s*(?:is|:)?\\s*"
      + AMOUNT, Pattern.CASE_INSENSITIVE);
  private static final String SIZE = "([0-9]+(?:\\.[0-9]+)?)\\s*(MB|GB)\\b";
  private static final Pattern DATA = Pattern.compile("data\\D{0,20}?" + SIZE + "|" + SIZE + "[^.]{0,30}?data",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern SMS = Pattern.compile("([0-9]+)\\s*(?:free\\s*|local\\s*|national\\s*)?sms\\b",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern VOICE = Pattern.compile("([0-9]+)\\s*(?:free\\s*|local\\s*|std\\s*)?min(?:ute)?s?\\b",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern EXPIRY = Pattern.compile("(?:valid|validity|expir[a-z]*)\\s*(?:till|upto|up to|on|:)?\\s*"
      + "([0-9]{1,2})[-/.]([0-9]{1,2})[-/.]([0-9]{2,4})", Pattern.CASE_INSENSITIVE);
  private static final Pattern DEDUCTION = Pattern.compile("(?:deduct(?:ed|ion)?|cost|charge[ds]?)\\s*(?:is|:|of)?\\s*"
      + AMOUNT, Pattern.CASE_INSENSITIVE);
  private static final Pattern MENU_ITEM = Pattern.compile("^\\s*([0-9]+)\\s*[.):-]?\\s*(.+)$", Pattern.MULTILINE);

  /** The master records that accompany the parser: it needs none. */
  public void loadData(JSONObject data) {
  }

  /** An SMS of one SIM's operator (context.opcr): a recharge it confirms, or the error why not. */
  public JSONObject parseSms(String text, String sender, long ts, JSONObject context) throws JSONException {
    JSONObject opcr = context.optJSONObject("opcr");
    String op = operatorOf(sender);
    if (op == null || (opcr != null && !op.equals(opcr.optString("op")))) return error("NOT_OPERATOR", text);
    return recharge(text, op);
  }

  /** An SMS whose SIM is not known, matched to one of the operators given. */
  public JSONObject parseSmsByOperators(String text, String sender, long ts, JSONArray operators, JSONObject payload)
      throws JSONException {
    String op = operatorOf(sender);
    for (int i = 0; op != null && i < operators.length(); i++)
      if (op.equals(operators.optString(i))) return recharge(text, op);
    return error("NOT_OPERATOR", text);
  }

  /** A bank's SMS: no bank is known to this parser. */
  public JSONObject parseSms(String sender, String body, String defType, String bank, long ts, JSONObject context)
      throws JSONException {
    return error("NOT_BANK", body);
  }

  /** A USSD reply or dialog: its menu, or the accounts whose balances it tells. */
  public JSONObject parseUssdResponse(String message, boolean hasFinished, String defType, JSONArray accounts,
      JSONObject recentUsages, JSONObject context) throws JSONException {
    JSONObject result = new JSONObject();
    JSONArray menu = menu(message);
    JSONArray found = accounts(message, defType);
    if (found.length() > 0) {
      result.put("type", "bal");
      result.put("mainBal", MAIN.matcher(message).find());
      result.put("parseResults", new JSONObject().put("accounts", found).put("mask", mask(message)));
    } else if (menu.length() > 0) {
      result.put("type", "menu");
      result.put("menu", menu);
    } else {
      result.put("type", "parseFail");
      result.put("parseFailText", message);
    }
    return result;
  }

  /** The balance message after a call or SMS: the deduction and the balances left. */
  public JSONObject parse(String ussd, JSONArray recentUsages, JSONArray accounts, JSONObject userAgent)
      throws JSONException {
    JSONArray found = accounts(ussd, null);
    if (found.length() == 0) return error("INVALID_MSG", ussd);
    JSONObject result = new JSONObject().put("accounts", found).put("mask", mask(ussd)).put("decorated", ussd);
    Matcher deduction = DEDUCTION.matcher(ussd);
    if (deduction.find()) found.getJSONObject(0).put("deduction", Math.round(Double.parseDouble(deduction.group(1)) * 100));
    JSONObject usage = recentUsages.length() > 0 ? recentUsages.optJSONObject(recentUsages.length() - 1) : null;
    if (usage != null && usage.has("ts")) result.put("ts", usage.getDouble("ts"));
    return result;
  }

  /** A button's text: whether it sends (positive) or cancels. */
  public JSONObject parseBtn(String text) throws JSONException {
    String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
    return new JSONObject().put("positive", lower.contains("send") || lower.contains("ok") || lower.contains("reply"));
  }

  /** The number of the menu item whose text holds menuName, first or (isReverse) last match. */
  public String findMenuItem(JSONArray menu, String menuName, boolean isReverse) throws JSONException {
    String found = null;
    for (int i = 0; i < menu.length(); i++) {
      JSONObject item = menu.getJSONObject(i);
      if (!item.optString("desc").toLowerCase(Locale.ROOT).contains(menuName.toLowerCase(Locale.ROOT))) continue;
      found = item.optString("option");
      if (!isReverse) break;
    }
    return found;
  }

  private JSONObject recharge(String text, String op) throws JSONException {
    Matcher amount = RECHARGE.matcher(text);
    if (!amount.find()) return error("NOT_RECHARGE", text).put("matchedOp", op);
    String value = amount.group(1) != null ? amount.group(1) : amount.group(2);
    JSONObject result = new JSONObject();
    result.put("source", "OPERATOR");
    result.put("type", "RECHARGE");
    result.put("subtype", FAILED.matcher(text).find() ? "FAILURE" : "SUCCESS");
    result.put("matchedOp", op);
    result.put("mask", mask(text));
    result.put("parseResult", new JSONObject().put("value", (int) Double.parseDouble(value)).put("decorated", text));
    return result;
  }

  private static JSONArray accounts(String text, String defType) throws JSONException {
    JSONArray accounts = new JSONArray();
    Double expiry = expiry(text);
    Matcher main = MAIN.matcher(text);
    // The app keeps rupee balances in paise and data in bytes.
    if (main.find()) accounts.put(account("main", Math.round(Double.parseDouble(main.group(1)) * 100), expiry));
    Matcher data = DATA.matcher(text);
    if (data.find()) {
      int at = data.group(1) != null ? 1 : 3;
      double mb = Double.parseDouble(data.group(at)) * (data.group(at + 1).equalsIgnoreCase("GB") ? 1024 : 1);
      accounts.put(account("data", Math.round(mb * 1024 * 1024), expiry));
    }
    // Packs of SMS (a count) and of minutes (kept in seconds).
    Matcher sms = SMS.matcher(text);
    if (sms.find()) accounts.put(account("sms", Long.parseLong(sms.group(1)), expiry));
    Matcher voice = VOICE.matcher(text);
    if (voice.find()) accounts.put(account("voice", Long.parseLong(voice.group(1)) * 60, expiry));
    return accounts;
  }

  private static JSONObject account(String type, long balance, Double expiry) throws JSONException {
    JSONObject account = new JSONObject().put("type", type).put("balance", balance);
    if (expiry != null) account.put("expiry", expiry);
    return account;
  }

  /** The first date the text gives as a validity, as the end of that day in ms (IST). */
  private static Double expiry(String text) {
    Matcher date = EXPIRY.matcher(text);
    if (!date.find()) return null;
    int year = Integer.parseInt(date.group(3));
    java.util.Calendar end = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
    end.clear();
    end.set(year < 100 ? 2000 + year : year, Integer.parseInt(date.group(2)) - 1, Integer.parseInt(date.group(1)), 23, 59, 59);
    return (double) end.getTimeInMillis();
  }

  private static JSONArray menu(String text) throws JSONException {
    JSONArray menu = new JSONArray();
    Matcher item = MENU_ITEM.matcher(text);
    while (item.find()) menu.put(new JSONObject().put("option", item.group(1)).put("desc", item.group(2).trim()));
    return menu;
  }

  private static String operatorOf(String sender) {
    String name = sender == null ? "" : sender.toUpperCase(Locale.ROOT);
    for (String[] operator : OPERATORS) if (name.contains(operator[1])) return operator[0];
    return null;
  }

  /** The text's form with its numbers masked, the key samples are grouped by. */
  private static String mask(String text) {
    return text.replaceAll("[0-9]+(?:\\.[0-9]+)?", "#");
  }

  private static JSONObject error(String error, String text) throws JSONException {
    return new JSONObject().put("error", error).put("mask", mask(text));
  }
}
