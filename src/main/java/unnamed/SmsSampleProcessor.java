package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsMessage;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

/**
 * Turns operator SMS into recharges for RechargeMonitor: old SMS from the inbox, read in slices by
 * SmsReadHandler, and each SMS as it arrives. A recharge SMS is stored as a recharge of its SIM
 * (RechargeManager) and told to the other modules (RechargeProcessor); parses are sent as samples
 * when the "SMS_SAMPLE_SUBMIT" config asks for it.
 */
final class SmsSampleProcessor {

  static final MuEnvironment context = MuEnvironment.get("SmsSampleProcessor");
  /**
   * Recharges older than this are dropped (SimRechargeModel), so older SMS are not read.
   */
  private static final long OLD_SMS_DAYS = 45;

  final RecordHandler recordHandler = new RecordHandler();
  private final RechargeMonitor monitor;

  SmsSampleProcessor(RechargeMonitor monitor) {
    this.monitor = monitor;
  }

  /**
   * What the parser and the samples are told about the app.
   */
  static Json appInfoJson() {
    Json json = new Json();
    json.put("appVersion", context.android.appVersionCode());
    json.put("appVersionName", context.android.appVersionName());
    return json;
  }

  /**
   * Starts reading the inbox's recent SMS in slices; the handler reports progress and ends the
   * monitor's batch.
   */
  void readOldSms() {
    JsonArray pendingSms = readInbox();
    Json filter = context.ad.master.getGenericClientValue("SMS_SAMPLE_SUBMIT", "CONFIG");
    new SmsReadHandler(this, pendingSms, filter == null ? new Json() : filter);
  }

  /**
   * The inbox SMS of the last OLD_SMS_DAYS, newest first: {smsText, sender, ts}, plus serial and
   * confirmed when the SIM is known (a single SIM, or the SMS log's learned SIM column).
   */
  private JsonArray readInbox() {
    JsonArray smsList = new JsonArray();
    long since = context.date.getTime() - OLD_SMS_DAYS * 24L * 60 * 60 * 1000;
    Context ctx = context.app.getContext();
    Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "date >= ?",
        new String[]{String.valueOf(since)}, "date DESC");
    if (cursor == null) return smsList;
    try {
      SimManager2 doorsanchar = SimManager2.getInstance();
      ColumnSetting column = doorsanchar.settings.getProperty(EventType.SMS_LOG);
      while (cursor.moveToNext()) {
        Json row = CursorUtil.cursorToJson(cursor);
        Json sms = new Json();
        sms.put("smsText", row.optString("body", ""));
        sms.put("sender", row.optString("address", ""));
        sms.put("ts", row.optLong("date", Long.MIN_VALUE));

        SimInfo sim = null;
        if (!doorsanchar.hasTwoSlots()) {
          sim = doorsanchar.getCurrentSim();
        } else if (column.getUses() != null && context.string.isNotBlank(column.getColId())) {
          String simId = SimIdHelper.readSimId(row, column.getColId());
          if (context.string.isNotBlank(simId)) sim = doorsanchar.findSimByKey(simId, EventType.SMS_LOG);
        }
        if (sim != null && context.string.isNotBlank(sim.serialNumber)) {
          sms.put("serial", sim.serialNumber);
          sms.put("confirmed", true);
        }
        smsList.add(sms);
      }
    } finally {
      cursor.close();
    }
    return smsList;
  }

  /**
   * A new SMS (the SMS_RECEIVED broadcast's extras): its SIM is found as for the other telephony
   * events, it is parsed for that SIM, and a recharge in it is handled as for an old one.
   */
  void onSmsReceived(Json extras) {
    Object[] pdus = (Object[]) extras.opt("pdus");
    if (pdus == null || pdus.length == 0) return;
    String format = extras.optString("format", null);
    StringBuilder text = new StringBuilder();
    String sender = null;
    long ts = context.date.getTime();
    for (Object pdu : pdus) {
      SmsMessage message = format == null ? SmsMessage.createFromPdu((byte[]) pdu)
          : SmsMessage.createFromPdu((byte[]) pdu, format);
      if (message == null) continue;
      text.append(message.getMessageBody());
      sender = message.getOriginatingAddress();
      ts = message.getTimestampMillis();
    }

    SimInfo sim = findReceivingSim(extras);
    if (sim == null || context.string.isBlank(sim.serialNumber)) return;
    Json vsim = context.ad.vaaduka.getActiveVaadukaSimJsonBySerial(sim.serialNumber);
    if (vsim == null) return;
    String op = vsim.getString("op");
    String circle = vsim.getString("cir");

    JsonArray allOpcrs = new JsonArray();
    for (Json json : (List<Json>) context.ad.vaaduka.getActiveVaadukaSimsJson()) {
      Json opcr = new Json();
      opcr.put("op", json.getString("op"));
      opcr.put("cr", json.getString("cir"));
      allOpcrs.add(opcr);
    }
    Json parseContext = appInfoJson();
    Json opcr = new Json();
    opcr.put("op", op);
    opcr.put("cr", circle);
    parseContext.put("opcr", opcr);
    parseContext.put("confirmed", true);
    parseContext.put("allOpcrs", allOpcrs);

    Json parsed = context.ad.master.getParser().parseSms(text.toString(), sender, ts, parseContext);
    if (parsed == null || context.string.isNotBlank(parsed.optString("error", null))) return;

    Json config = context.ad.master.getGenericClientValue("SMS_SAMPLE_SUBMIT", "CONFIG");
    processParsedSms(sim.serialNumber, op, circle, parsed, ts, text.toString(), sender,
        monitor.rechargeStore.buildSampleContext(), false, true, config);
  }

  private SimInfo findReceivingSim(Json extras) {
    SimManager2 doorsanchar = SimManager2.getInstance();
    if (!doorsanchar.hasTwoSlots()) return doorsanchar.getCurrentSim();

    ColumnSetting setting = doorsanchar.settings.getProperty(EventType.SMS_RECEIVED);
    String simIdName = setting.getUses() != null && context.string.isNotBlank(setting.getColId())
        ? setting.getColId() : SimIdHelper.findSimIdColumn(extras, EventType.SMS_RECEIVED);
    if (context.string.isBlank(simIdName)) return null;
    String simId = SimIdHelper.readSimId(extras, simIdName);
    return context.string.isBlank(simId) ? null : doorsanchar.findSimByKey(simId, EventType.SMS_RECEIVED);
  }

  /**
   * A parsed operator SMS of a SIM: a recharge in it is stored as the SIM's recharge (or merged
   * into the recharge it confirms) and queued as a record, and its plan is told to the other
   * modules as an account and recharge. Samples of old SMS are queued by SmsReadHandler, within its
   * per-SIM limits.
   */
  void processParsedSms(String serial, String op, String circle, Json parsed, long ts, String smsText,
                        String senderId, Json appInfo, boolean sendSamples, boolean isLive, Json config) {
    Json event = new Json();
    event.put("sancharSerial", serial);
    event.put("text", smsText);
    event.put("senderId", senderId);
    event.put("eventTs", ts);
    monitor.rechargeManager.handleRechargeSms(event, parsed);

    Json result = parsed.optJson("parseResult");
    if (result == null || context.string.equals(parsed.optString("subtype", null), "FAILURE")
        || context.string.notEquals(parsed.optString("source", null), "OPERATOR")
        || context.string.notEquals(parsed.optString("type", null), "RECHARGE")
        || !context.ad.vaaduka.isValidVaadukaSim(serial))
      return;

    int rc = result.optInt("value", Integer.MIN_VALUE);
    Json plan = monitor.findPlan(rc, op, circle);
    new RechargeProcessor().handleRecharge(serial, ts, result.optString("decorated", null), rc, op, circle, plan,
        senderId, isLive);
  }

  /**
   * Sends one SMS parse to the server as a sample ("BM_SUBMIT"); old marks samples from the inbox.
   */
  void queueSmsSample(RechargeStruct record, Json config, boolean old) {
    Json data = record.toJson();
    data.put("type", "SMS");
    data.put("old", old);
    context.log.trace("queueing sms sample mask:{} config:{}", record.getMask(), config);
    context.beam.sendOfflineRequest("BM_SUBMIT", data);
  }

  /**
   * Makes the sample records of parses.
   */
  static final class RecordHandler {
    RechargeStruct toRecord(Json parsed) {
      return new RechargeStruct(parsed, appInfoJson());
    }
  }
}
