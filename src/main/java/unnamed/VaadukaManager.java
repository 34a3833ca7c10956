/*
 * Records and queries per-SIM usage (calls, SMS, data, recharges) as rows of the VaadukaEvent
 * table, and manages each SIM's accounts through the SimModel objects held by SimManager. A single
 * shared instance comes from getDefault. init must run before the rest, because it creates the
 * notifier and goneRoamingTracker fields that summaries and event handling use, and subscribes the
 * instance to the bus event ids that onEvent switches on. onEvent turns telephony, USSD-pull,
 * balance-SMS, day-change, live-data and recharge-account events into inserted rows, account
 * updates and saves. The query methods build SelectCriteria against the VaadukaEvent schema and
 * fold the rows into Json keyed by date stamp, contact type or account.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.TableSchema.Operator;

/**
 * DataStore implementation backed by the VaadukaEvent table and by SimManager's SimModel objects;
 * the only mutable state kept here is the three instance fields plus the static singleton.
 */
public class VaadukaManager implements DataStore {

    /**
     * Lazily created by getDefault and then reused for the life of the process.
     */
    private static VaadukaManager instance;
    /**
     * Looked up once by a fixed name when the class loads; logging, dates, strings, the event bus,
     * settings and the other services used below all come from here, not from the constructor
     * argument.
     */
    private static MuEnvironment env = MuEnvironment.get("VaadukaInitializer");

    /**
     * Null until init runs; onEvent passes each monetary call or SMS row to addUsage and calls
     * endCall when a call event carries no positive duration.
     */
    UsageStack notifier;
    /**
     * Null until init runs; built from the settings Json given to init and asked per date stamp
     * and serial for the goneRoaming flag in both summary methods.
     */
    VaadukaSettings goneRoamingTracker;
    /**
     * Gate for notifyIfNeeded: entries with an eventTs below it raise no notification. It is set
     * one millisecond past the first parsed entry, moved to each notified entry's time, and lives
     * only in memory, starting at 0.
     */
    private long firstParsedTs;

    /**
     * Creates the instance on the first call only; later calls return it whatever environment they
     * pass.
     */
    public static VaadukaManager getDefault(MuEnvironment muEnvironment) {
        if (instance == null)
            instance = new VaadukaManager(muEnvironment);
        return instance;
    }

    private VaadukaManager(MuEnvironment muEnvironment) {

    }

    /**
     * Must be called before getSummary, getSuggestionSummary or any bus event, since those read
     * notifier and goneRoamingTracker.
     */
    @Override
    public void init(Json settings, boolean isUninstall, boolean thisDeviceInstalledFirst, boolean restoredFromOtherDevice) {
        env.log.info("VaadukaInitializer init");
        // Both fields are assigned before the bus subscription below, so any handler that runs
        // after subscribing finds them set.
        notifier = new UsageStack();
        goneRoamingTracker = new VaadukaSettings(settings);

        SimManager.getInstance().subscribeEvents();
        // These ids are the ones onEvent switches on; an id with no case there falls through the
        // switch and has no effect.
        env.eventBus.subscribe(this,
                "DataMeter.LiveData.EventId",
                "Doorsanchar.SancharEvent.EventId",
                "Vaaduka.UssdPullResult.EventId",
                "Android.DayChange",
                "RechargeMonitor.Account.EventId",
                "RechargeMonitor.Recharge.EventId",
                "Doorsanchar.IncomingJioBalSms.EventId");

    }

    /**
     * Builds one day's report as {"summary": [...]} with one object per active SIM, holding its
     * identity, active accounts, rates, the roaming flag, data charges and the merged call and SMS
     * totals. The day is the half-open range [start of dateStamp's day, start of the next day), so
     * a row stamped exactly at the next midnight belongs to the next day.
     */
    @Override
    public Json getSummary(String dateStamp) {
        Json allSimSummary = new Json();
        JsonArray arraySummary = new JsonArray();

        // activeSimModels is an array whose slots may be null; such slots are skipped below.
        SimModel[] simModels = SimManager.getInstance().activeSimModels;
        // tomorrowUtc is one day after the parsed date; both ends are then passed through
        // getBeginningOfDay so the window runs midnight to midnight.
        Date date = env.date.getDateByDateStamp(dateStamp);
        long tomorrowUtc = env.date.addDay(date, 1);

        long from = env.date.getBeginningOfDay(date);
        long to = env.date.getBeginningOfDay(tomorrowUtc);

        for (SimModel simModel : simModels) {
            if (simModel == null) continue;
            String simSerial = simModel.getSerial();
            Json simSummary = new Json();

            // Each helper runs its own query over the same [from, to) window and returns an empty
            // Json for a blank serial.
            Json callSummary = getCallSummary(simSerial, from, to);
            Json smsSummary = getSmsSummary(simSerial, from, to);
            JsonArray accounts = getActiveAccounts(simSerial);

            simSummary.put("serial", simSerial);
            simSummary.put("operator", simModel.getOperator());
            simSummary.put("circle", simModel.getCircle());
            simSummary.put("accounts", accounts);
            // Rates come from the SIM's RateManager, serialised for this serial.
            simSummary.put("rates", simModel.getRateManager().toJson(simSerial));
            simSummary.put("goneRoaming", goneRoamingTracker.hasDayStatus(dateStamp, simSerial));
            simSummary.put("chargeForData", getDataSummary(simSerial, from, to));
            // merge lifts the helpers' keys ("calls", "totalSecs", "sms", "totalChargeableSms" and
            // the like) to the top level of the SIM object instead of nesting them.
            simSummary.merge(callSummary);
            simSummary.merge(smsSummary);
            arraySummary.add(simSummary);
        }
        allSimSummary.put("summary", arraySummary);
        // Called only after every SIM's hasDayStatus has been read for this report.
        goneRoamingTracker.pruneStale();

        env.log.error("summary:{}", allSimSummary);
        return allSimSummary;

    }

    /**
     * Builds per-day, per-SIM call summaries from startTs to endTs, keyed by date stamp. Calls are
     * loaded once per SIM for the whole range and then split into day buckets in memory. lastTsMap
     * supplies each serial's last timestamp, and days ending before it are left out for that SIM.
     * Only the final day carries accounts, rates and the roaming flag, and a day with no SIM left
     * in it is not added to the result.
     */
    public Json getSuggestionSummary(long startTs, long endTs, HashMap<String, Long> lastTsMap) {

        Json suggestionSummary = new Json();

        HashMap<String, List<VaadukaEvent>> simMap = new HashMap<>();

        // The SIM list and its "serial", "op" and "cir" fields come from env.ad.vaaduka, not from
        // SimManager, so a serial here may have no SimModel.
        List<Json> vaadukaSims = env.ad.vaaduka.getAllVaadukaSims();

        for (Json vaadukaSim : vaadukaSims) {
            final String serial = vaadukaSim.getString("serial");
            // One query per SIM covering [startTs, endTs); the day loop below filters this list
            // instead of querying again.
            simMap.put(serial, getChargeableCallEntries(serial, startTs, endTs));
        }

        // Days start at midnight of startTs's day and continue while that midnight is not after
        // endTs, so a range that ends partway through a day still includes that day.
        long day = env.date.getBeginningOfDay(startTs);
        while (day <= endTs) {
            JsonArray dayArray = new JsonArray();
            final String dateStamp = env.date.getDateStamp(day);
            long dayEnd = env.date.addDay(day, 1);
            boolean lastDay = false;
            // Example: startTs Monday 10:00 and endTs Wednesday 15:00 give Monday, Tuesday and
            // Wednesday; only Wednesday's dayEnd (Thursday 00:00) reaches endTs, so only Wednesday
            // is the last day.
            if(dayEnd >= endTs) {
                lastDay = true;
            }
            for (Json vaadukaSim : vaadukaSims) {
                String simSerial = vaadukaSim.getString("serial");
                SimModel simModel = SimManager.getInstance().findSimModel(simSerial);
                // lastTsMap must hold every serial in vaadukaSims: a missing key returns null, and
                // unboxing that null into long throws NullPointerException.
                long simLastTs = lastTsMap.get(simSerial);
                // Example: with simLastTs at Tuesday noon, Monday (dayEnd Tuesday 00:00) is
                // skipped for this SIM, while Tuesday (dayEnd Wednesday 00:00) is kept.
                if(simLastTs > dayEnd) {
                    continue;
                }
                Json simSummary = new Json();
                List<VaadukaEvent> callSummary = simMap.get(simSerial);
                List<VaadukaEvent> daySummary = new ArrayList<>();
                for (VaadukaEvent summary : callSummary) {
                    // Bucket is (day, dayEnd]: a call stamped exactly at midnight counts toward
                    // the day that ends there, not the one starting there.
                    if (summary.getEventTs() > day && summary.getEventTs() <= dayEnd) {
                        daySummary.add(summary);
                    }
                }

                Json summary = summarizeCalls(daySummary);
                String operator = vaadukaSim.getString("op");
                String circle = vaadukaSim.getString("cir");

                simSummary.put("serial", simSerial);
                simSummary.put("operator", operator);
                simSummary.put("circle", circle);

                // Defaults to false when SimManager has no model for the serial.
                boolean postPaid = false;
                if(simModel != null) {
                    postPaid = simModel.getPostpaid();
                }
                simSummary.put("postpaid", postPaid);

                // Account, rate and roaming details describe the current state, so only the last
                // day of the range carries them.
                if(lastDay) {
                    JsonArray accounts = getActiveAccounts(simSerial);
                    // Falls back to an empty Json when no SimModel exists for the serial.
                    Json rates = simModel != null ? simModel.getRateManager().toJson(simSerial) : new Json();
                    simSummary.put("accounts", accounts);
                    simSummary.put("rates", rates);
                    simSummary.put("goneRoaming", goneRoamingTracker.hasDayStatus(dateStamp, simSerial));
                }

                // Adds the summarizeCalls keys (calls, totalSecs, totalDeduction and the rest) at
                // the top level beside the SIM fields.
                simSummary.merge(summary);
                dayArray.add(simSummary);
            }

            // A day where every SIM was skipped by the lastTsMap test is not added to the result.
            if(dayArray.size() != 0) {
                suggestionSummary.put(dateStamp, dayArray);
            }
            day = env.date.addDay(day, 1);
        }

        return suggestionSummary;
    }

    /**
     * Only the VaadukaEvent table is declared by this store.
     */
    @Override
    public List getSchemas() {

        List<TableSchema> schemas = new ArrayList<>();

        schemas.add(VaadukaEvent.getSchema());

        return schemas;
    }

    /**
     * Maps category names to model classes; "SampleMask", "SampleAd" and "Summary" are the same
     * categories that deleteStaleData removes from the UModel table.
     */
    @Override
    public Map getModelCategories() {

        Map<String, Class<?>> map = new HashMap<>();
        map.put("SampleAd", AdSampleUssd.class);
        map.put("SampleMask", MaskSampleUssd.class);
        map.put("SimModel", SimModel.class);
        map.put("Summary", VaadukaSummary.class);

        return map;
    }

    // Action Methods

    public JsonArray validIndianMncSims(JsonArray arr) {
        // Keeps the IMSIs from arr whose active SIM resolves to an operator and a circle that are
        // both non-blank; the order of arr is kept.
        final JsonArray retVal = new JsonArray();

        // The cast requires every element of arr to be a String.
        for (String imsi : (Iterable<String>) arr) {
            SancharSim sim = SimManager.getInstance().findActiveSancharSim(imsi);
            // findActiveSancharSim must return a SIM for every IMSI in arr, since its imsi field
            // is read without a null check.
            Pair<String, String> map = env.ad.master.getOpcrForImsi(sim.imsi);
            if (map != null && env.string.isNotBlank(map.first) && env.string.isNotBlank(map.second)) {
                retVal.add(imsi);
            }
        }

        return retVal;
    }

    /**
     * Registration is handled entirely by SimRegistration2; nothing here is stored.
     */
    public void registerSims(int simCount, JsonArray arr) {
        SimRegistration2.start(simCount, arr);
    }

    /**
     * Covers every known SIM, active or not; getAllActiveSerials below is limited to the active
     * array.
     */
    public List getAllSerials() {

        List<String> retVal = new ArrayList<>();
        for (SimModel simModel : (List<SimModel>) SimManager.getInstance().simModels) {
            if (simModel == null) continue;
            retVal.add(simModel.getSerial());
        }

        return retVal;
    }

    /**
     * Returns each known SIM's toJson form, active or not, in SimManager's order.
     */
    public List getAllVaadukaSims() {

        List<Json> retVal = new ArrayList<>();
        for (SimModel simModel : (List<SimModel>) SimManager.getInstance().simModels) {
            if (simModel == null) continue;
            retVal.add(simModel.toJson());
        }

        return retVal;
    }

    /**
     * Same walk as getAllSerials, but over the activeSimModels array, whose empty slots may be
     * null.
     */
    public List<String> getAllActiveSerials() {

        List<String> retVal = new ArrayList<>();
        for (SimModel simModel : SimManager.getInstance().activeSimModels) {
            if (simModel == null) continue;
            retVal.add(simModel.getSerial());
        }

        return retVal;
    }

    public List<Json> getActiveSancharSimsJson() {
        // The capacity of 2 only sizes the list at the start; more SIMs still fit.
        List<Json> retVal = new ArrayList<>(2);

        List<SancharSim> lst = SimManager.getInstance().getActiveSancharSims();
        for (SancharSim sim : lst) retVal.add(sim.toJson());
        env.log.trace("Returning SancharSims:{}", env.collection.toString(retVal));
        return retVal;
    }

    /**
     * Json form of the active SimModels, logged at trace level before returning.
     */
    public List<Json> getActiveVaadukaSimsJson() {
        List<Json> retVal = new ArrayList<>(2);

        List<SimModel> lst = SimManager.getInstance().getActiveSimModels();
        for (SimModel sim : lst) retVal.add(sim.toJson());
        env.log.trace("Returning VaadukaSims:{}", env.collection.toString(retVal));
        return retVal;
    }

    /**
     * Bundles the active Vaaduka and Sanchar SIM lists under two keys for a single screen fetch.
     */
    public Json getUiStateData() {
        Json retVal = new Json();
        retVal.put("vaadukaSims", getActiveVaadukaSimsJson());
        retVal.put("sancharSims", getActiveSancharSimsJson());
        return retVal;
    }

    /**
     * A blank serial is false without any lookup; otherwise any known model counts, active or not.
     */
    public boolean isValidVaadukaSim(String simSerial) {
        if (env.string.isNotBlank(simSerial)) {
            return SimManager.getInstance().findSimModel(simSerial) != null;
        }
        return false;
    }

    /**
     * Returns null unless the serial belongs to an active SIM, unlike getVaadukaSimJsonBySerial
     * below.
     */
    public Json getActiveVaadukaSimJsonBySerial(String serial) {
        SimModel model = SimManager.getInstance().findActiveSimModel(serial);

        if (model != null) {
            return model.toJson();
        }

        return null;
    }

    /**
     * Returns null only when no model exists for the serial; inactive SIMs still match.
     */
    public Json getVaadukaSimJsonBySerial(String serial) {
        SimModel model = SimManager.getInstance().findSimModel(serial);

        if (model != null)
            return model.toJson();

        return null;
    }

    /**
     * Only three key and value-type pairs are accepted, and each accepted change is saved at once.
     * The value's runtime type must match exactly: "billDate" with a Long such as 5L fails the
     * Integer test, logs a warning and returns false without touching the SIM.
     */
    public boolean setSim(String serial, String key, Object value) {
        SimModel model = SimManager.getInstance().findSimModel(serial);

        if (model == null) return false;

        if (env.string.equals(key, "postpaid") && value instanceof Boolean) {
            model.setPostpaid((boolean) value);
            model.save();
            return true;
        }
        if (env.string.equals(key, "number") && value instanceof String) {
            model.setNumber((String) value);
            model.save();
            return true;
        }
        if (env.string.equals(key, "billDate") && value instanceof Integer) {
            model.setBillDate((int) value);
            model.save();
            return true;
        }

        // Reached for an unknown key or a value of the wrong type.
        env.log.warn("Invalid fieldName or value SIM NOT MODIFIED");

        return false;
    }

    /**
     * An unknown serial gives false, so an absent SIM is treated as not prepaid.
     */
    public boolean isPrepaid(String sim_serial) {
        SimModel model = SimManager.getInstance().findSimModel(sim_serial);
        return model != null && !model.getPostpaid();
    }

    /**
     * True only when the SIM is roaming and its operator is not in the incoming-free list.
     */
    public boolean isSimRoamingIncCharged(String serial) {
        // The serial must belong to an active SIM, since getString is called on the returned Json,
        // which is null otherwise.
        Json vaadukaSim = getActiveVaadukaSimJsonBySerial(serial);
        String operator = vaadukaSim.getString("op");
        return SimManager.getInstance().isRoaming(serial) && !env.ad.master.isIncomingFree(operator);
    }

    public boolean isSimRoaming(String serial) {
        return SimManager.getInstance().isRoaming(serial);
    }

    /**
     * Returns the day's non-deleted rows newest first as Json.
     */
    public List getVaadukaEntriesForDay(String serial, String dateStamp) {
        final Date date = env.date.getDateByDateStamp(dateStamp);
        final long startTs = date.getTime();
        // The end is one millisecond before the next day starts, which with the inclusive LTE
        // bound below covers exactly one day: for a day starting at T with a 24-hour addDay, the
        // range is T to T+86399999.
        final long endTs = env.date.addDay(date, 1) - 1;
        return getVaadukaEntries(serial, startTs, endTs);
    }

    /**
     * Bounds are inclusive on both ends, and soft-deleted rows are excluded.
     */
    List getVaadukaEntries(String serial, long startTs, long endTs) {
        final TableSchema schema = VaadukaEvent.getSchema();
        // Newest first; the limit -1 is used throughout this class where all matching rows are
        // wanted, as against 1 where only the newest row is needed.
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("deleted", false);
        sc.and("eventTs", Operator.GTE, startTs);
        sc.and("eventTs", Operator.LTE, endTs);
        final List<VaadukaEvent> events = schema.list(sc, -1, oc);

        final List<Json> lst = new ArrayList<>();
        for (VaadukaEvent event : events) {
            lst.add(event.toEvent());
        }
        return lst;
    }

    /**
     * Newest non-deleted monetary usage row charged to the MAIN account, or null when there is
     * none.
     */
    public Json getLastVaadukaEntryFromMain(String simSerial) {
        final TableSchema schema = VaadukaEvent.getSchema();

        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("deleted", false);
        sc.and("monetary", true);
        sc.and("vaadukaType", VaadukaType.USAGE);
        sc.and("accountType", AccountType.MAIN);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> models = schema.list(sc, 1, oc);
        if (models.isEmpty()) return null;
        VaadukaEvent entry = models.get(0);
        return entry.toEvent();
    }

    /**
     * Same as getLastVaadukaEntryFromMain, but also limited to calls.
     */
    public Json getLastVaadukaCallEntryFromMain(String simSerial) {
        final TableSchema schema = VaadukaEvent.getSchema();

        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("deleted", false);
        sc.and("monetary", true);
        sc.and("vaadukaType", VaadukaType.USAGE);
        sc.and("accountType", AccountType.MAIN);
        sc.and("subType", ServiceType.CALL);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> models = schema.list(sc, 1, oc);
        if (models.isEmpty()) return null;
        VaadukaEvent entry = models.get(0);
        return entry.toEvent();
    }

    /**
     * Newest non-deleted monetary usage row strictly before endTs on any account type, or null.
     */
    public Json getLastVaadukaEntry(String simSerial, long endTs) {
        final TableSchema schema = VaadukaEvent.getSchema();

        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("deleted", false);
        sc.and("monetary", true);
        sc.and("eventTs", Operator.LT, endTs);
        sc.and("vaadukaType", VaadukaType.USAGE);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> models = schema.list(sc, 1, oc);
        if (models.isEmpty()) return null;
        VaadukaEvent entry = models.get(0);
        return entry.toEvent();
    }

    /**
     * Earliest non-deleted monetary call or SMS usage; a blank serial searches every SIM. Returns
     * Long.MIN_VALUE when nothing matches, so callers must check for it before doing date
     * arithmetic with the result.
     */
    public long getFirstVaadukaEntryTs(String simSerial) {

        final TableSchema schema = VaadukaEvent.getSchema();

        // The criteria start from vaadukaType rather than simSerial, so the serial filter can be
        // left out.
        final SelectCriteria sc = schema.getSelCrit("vaadukaType", VaadukaType.USAGE);
        if (env.string.isNotBlank(simSerial)) {
            sc.and("simSerial", simSerial);
        }
        sc.and("subType", Operator.IN, Arrays.asList(ServiceType.CALL, ServiceType.SMS));
        sc.and("monetary", true);
        sc.and("deleted", false);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.ASC);
        final List<VaadukaEvent> models = schema.list(sc, 1, oc);
        if (models.isEmpty()) return Long.MIN_VALUE;
        VaadukaEvent entry = models.get(0);
        return entry.getEventTs();
    }

    /**
     * Earliest monetary call or SMS that took a positive amount from MAIN or TT. Only a null
     * serial widens the search to all SIMs; an empty string is used as a serial filter. Returns
     * Long.MIN_VALUE when no row matches.
     */
    long getFirstMainUsageTs(String simSerial) {
        final TableSchema schema = VaadukaEvent.getSchema();

        final SelectCriteria sc = schema.getSelCrit("vaadukaType", VaadukaType.USAGE);
        if (simSerial != null) {
            sc.and("simSerial", simSerial);
        }
        sc.and("subType", Operator.IN, Arrays.asList(ServiceType.CALL, ServiceType.SMS));
        sc.and("monetary", true);
        sc.and("deleted", false);
        sc.and("accountType", Operator.IN, Arrays.asList(AccountType.MAIN, AccountType.TT));
        sc.and("value", Operator.GT, 0);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.ASC);
        final List<VaadukaEvent> models = schema.list(sc, 1, oc);
        if (models.isEmpty()) return Long.MIN_VALUE;
        VaadukaEvent entry = models.get(0);
        return entry.getEventTs();
    }

    /**
     * Looks the row up by serial and exact eventTs and soft-deletes it; false when no row matches
     * or softDelete reports failure.
     */
    public boolean deleteVaadukaEntry(String serial, long eventTs) {

        final VaadukaEvent entry = findEntry(serial, eventTs);
        if (entry == null) return false;
        return entry.softDelete();
    }

    /**
     * Rewrites a row's type, subtype, amount and otherInfo. The deduction is stored with source
     * USER_ENTERED while keeping the row's account key and type. otherInfo is replaced by a new
     * Json holding price, exp and serviceName, not merged with what was there. The update names
     * exactly the columns written here, including valueType, so other columns stay as stored.
     */
    public boolean editVaadukaEntry(String serial, long eventTs, VaadukaType vaadukaType, ServiceType subtype, double deduction, double price, long exp, String name) {
        final VaadukaEvent entry = findEntry(serial, eventTs);
        if (entry == null) return false;
        Json other = new Json();
        other.put("price", price);
        other.put("exp", exp);
        other.put("serviceName", name);

        entry.setVaadukaType(vaadukaType, subtype);
        entry.setValue(deduction, ValueSource.USER_ENTERED, entry.getAccountKey(), entry.getAccountType());
        entry.setOtherInfo(other);
        return entry.update("vaadukaType", "subType", "value", "valueType", "otherInfo");
    }

    /**
     * Matches serial and exact eventTs with no deleted filter, so a soft-deleted row can still be
     * returned; when several rows share the timestamp, the first one listed is used.
     */
    private VaadukaEvent findEntry(String serial, long eventTs) {

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("eventTs", eventTs);
        final List<VaadukaEvent> models = schema.list(sc, 1);
        if (!models.isEmpty()) {
            return models.get(0);
        }
        return null;
    }

    /**
     * Decides whether the SIM has at least minChgblEntry recent monetary calls (or calls and SMS)
     * that carry no parse source. minEntries is compared with eventTs, so it acts as a start
     * timestamp. Rows are walked newest first. A row with a parse source ends the walk with false.
     * Toll-free numbers are skipped without counting. Example with minChgblEntry 3: plain,
     * toll-free, plain, parsed gives false; plain, plain, toll-free, plain gives true on the
     * fourth row.
     */
    public boolean hasNonUssdChargeableEntries(String simSerial, long minEntries, int minChgblEntry, boolean onlyCalls) {

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("monetary", true);
        // Deleted rows are not excluded here.
        sc.and("eventTs", Operator.GTE, minEntries);

        if (onlyCalls) {
            sc.and("subType", ServiceType.CALL);
        } else {
            sc.and("subType", Operator.IN, Arrays.asList(ServiceType.CALL, ServiceType.SMS));
        }

        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> models = schema.list(sc, -1, oc);

        // Fewer rows than the threshold cannot reach it, so the walk is skipped.
        if (models.size() < minChgblEntry) return false;

        int count = 0;
        for (VaadukaEvent event : models) {
            // Any parsed row newer than the threshold-reaching one makes the result false, even if
            // enough plain rows follow it.
            if (event.hasParseSource()) return false;

            if (PhoneContact.TOLL_FREE.matcher(event.getNumber()).matches()) continue;

            count++;
            if (count >= minChgblEntry) return true;
        }

        return false;
    }

    /**
     * Same newest-first walk as hasNonUssdChargeableEntries, fixed to monetary SMS over all time
     * with a threshold of 5: a parsed row ends it with false, toll-free numbers are skipped, and
     * five other rows give true.
     */
    public boolean smsPackPrediction(String simSerial) {

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("subType", ServiceType.SMS);
        sc.and("monetary", true);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> models = schema.list(sc, -1, oc);

        if (models.size() < 5) return false;

        int count = 0;
        for (VaadukaEvent event : models) {
            if (event.hasParseSource()) return false;

            if (PhoneContact.TOLL_FREE.matcher(event.getNumber()).matches()) continue;

            count++;
            if (count >= 5) return true;
        }


        return false;
    }

    /**
     * True if any row for the SIM has valueType PARSED, including deleted and non-monetary rows;
     * only one row is fetched.
     */
    public boolean hasParsedUsage(String simSerial) {
        final TableSchema schema = VaadukaEvent.getSchema();

        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        sc.and("valueType", ValueSource.PARSED);

        final List models = schema.list(sc, 1);

        return models.size() > 0;
    }

    /**
     * Looks at no more than maxRow of the newest monetary rows of the given type and returns true
     * if any of them is PARSED. Example with maxRow 3: a parsed row that is fourth newest gives
     * false. With maxRow 0 or less, the newest row is still checked, because the break test comes
     * after the parse test.
     */
    public boolean hasSingleParsedUsageIn(String simSerial, ServiceType type, int maxRow) {
        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", simSerial);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        sc.and("subType", type);
        sc.and("monetary", true);
        final List<VaadukaEvent> models = schema.list(sc, -1, oc);

        int count = 0;
        for (VaadukaEvent event : models) {
            count++;

            if(event.getValueType() == ValueSource.PARSED) {
                return true;
            }

            if(count >= maxRow) break;
        }
        return false;
    }

    /**
     * Returns the first account whose key matches, active or not, or null. The serial must resolve
     * to a SimModel, since getAccounts is called on it without a null check.
     */
    public Json getAccount(String serial, String key) {
        SimModel simModel = SimManager.getInstance().findSimModel(serial);
        for (VaadukaAccount account : (Collection<VaadukaAccount>) simModel.getAccounts()) {
            if (env.string.equals(key, account.getKey())) {
                return account.toJson();
            }
        }
        return null;
    }

    /**
     * Like getAccount, but inactive accounts are passed over even when their key matches.
     */
    public Json getActiveAccount(String serial, String key) {
        SimModel simModel = SimManager.getInstance().findSimModel(serial);
        for (VaadukaAccount account : (Collection<VaadukaAccount>) simModel.getAccounts()) {
            if (account.isActive()) {
                if (env.string.equals(key, account.getKey())) {
                    return account.toJson();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first active account of the given type, in getAccounts order, or null.
     */
    public Json getActiveAccountByType(String serial, AccountType type) {
        SimModel simModel = SimManager.getInstance().findSimModel(serial);
        for (VaadukaAccount account : (Collection<VaadukaAccount>) simModel.getAccounts()) {
            if (account.isActive()) {
               if (type == account.getAccountType()) {
                    return account.toJson();
                }
            }
        }
        return null;
    }

    /**
     * Every account, active or not; the serial must resolve to a SimModel.
     */
    public JsonArray getAccounts(String serial) {
        JsonArray retVal = new JsonArray();

        SimModel simModel = SimManager.getInstance().findSimModel(serial);
        for (VaadukaAccount account : (Collection<VaadukaAccount>) simModel.getAccounts()) {
            retVal.add(account.toJson());
        }
        return retVal;
    }

    /**
     * Returns active accounts in the operator form, tagged with the SIM's operator, circle and
     * serial. Unlike the other account getters, an unknown serial gives an empty array.
     */
    public JsonArray getActiveParserAccounts(String serial) {
        JsonArray retVal = new JsonArray();
        final SimModel simModel = SimManager.getInstance().findSimModel(serial);
        // Unknown serial: an empty array instead of a dereference.
        if(simModel == null) return retVal;
        final Collection<VaadukaAccount> accounts = (Collection<VaadukaAccount>) simModel.getAccounts();

        for (VaadukaAccount account : accounts) {
            if (!account.isActive()) continue;
            retVal.add(account.toOperatorJson(simModel.getOperator(), simModel.getCircle(), simModel.getSerial()));
        }

        return retVal;
    }

    /**
     * removeAllAccounts returns the model, which is then saved in the same chain; the serial must
     * resolve to a model.
     */
    public void removeAllAccounts(String serial) {
        SimManager.getInstance().findSimModel(serial).removeAllAccounts().save();
    }

    public JsonArray getActiveAccounts(String serial) {
        JsonArray retVal = new JsonArray();

        SimModel simModel = SimManager.getInstance().findSimModel(serial);
        for (VaadukaAccount account : (Collection<VaadukaAccount>) simModel.getAccounts()) {
            if (account.isActive()) {
                retVal.add(account.toJson());
            }
        }
        return retVal;
    }

    /**
     * Always returns true once the model is found; whether the key existed is not checked here.
     */
    public boolean removeAccount(String serial, String key) {
        SimModel model = SimManager.getInstance().findSimModel(serial);
        model.removeAccount(key);
        model.save();
        return true;
    }

    /**
     * The key must name an existing account, since the result of getAccount is used directly; the
     * model is saved after the change, and the same holds for the two setters below.
     */
    public boolean setAccountPackSize(String serial, String key, double packSize) {
        SimModel model = SimManager.getInstance().findSimModel(serial);
        VaadukaAccount account = model.getAccount(key);
        account.setPackSize(packSize);
        model.save();
        return true;
    }

    public boolean setAccountUnHealthy(String serial, String key, boolean isUnHealthy) {
        SimModel model = SimManager.getInstance().findSimModel(serial);
        VaadukaAccount account = model.getAccount(key);
        account.setUnHealthy(isUnHealthy);
        model.save();
        return true;
    }

    /**
     * The expiry arrives as a long and is stored as a double.
     */
    public boolean setAccountExpiry(String serial, String key, long expiry) {
        SimModel model = SimManager.getInstance().findSimModel(serial);
        VaadukaAccount account = model.getAccount(key);
        // The long-to-double conversion is exact up to 2^53, which covers millisecond timestamps.
        account.setExpiry(new Long(expiry).doubleValue());
        model.save();
        return true;
    }

    /**
     * Creates a user-entered RATE account from name, expiry and price, and saves it on the SIM.
     */
    public boolean addRateAccount(String serial, String name, long expiry, int price) {
        final VaadukaAccount account = VaadukaAccount.newUserEntered(serial, AccountType.RATE, name, expiry, price);
        SimModel model = SimManager.getInstance().findSimModel(serial);
        model.addRateAccount(account);
        model.save();
        return true;
    }

    /**
     * Returns call duration in seconds per date stamp for the last `days` days. Stored summary
     * history gives durSec per day. When the window starts before the app was installed, durations
     * from the phone's call log between the window start and the install time are added to the
     * same date stamps. Example: a day with 120 s in its summary and 300 s in the log gives 420; a
     * log-only day gives 300.
     */
    public Json getVaadukaMinSummaryByDays(String serial, int days) {

        final long appInstallTs = env.android.getAppInstallTime();
        final long fromDays = env.date.getBeginningOfBackDay(days);
        Json summary = new Json();

        // Log data is read only for the period before installation, when no summaries exist yet.
        if(fromDays < appInstallTs) {
            summary = getDailyDurationFromLog(serial, fromDays);
        }

        // History comes through env.ad.vaaduka, not from the private getSummaryHistory below.
        final List<Json> lst = env.ad.vaaduka.getSummaryHistory(serial, days);
        Json vaadukaSummary = new Json();

        for(Json j : lst) {
            String ds = j.getString("ds");
            int dur = j.getInt("durSec");
            vaadukaSummary.put(ds, dur);
        }


        // Adds log durations on top of summary durations; date stamps found only in the log are
        // added as new keys.
        Set<String> dss = summary.keySet();
        for(String ds: dss) {
            vaadukaSummary.put(ds, vaadukaSummary.optInt(ds, 0) + summary.getInt(ds));
        }


        return vaadukaSummary;
    }

    /**
     * Returns {"summary": [...], "entries": [...]}. The summary covers today and up to 29 days
     * before it, cut back to the install time; each item has ds, usage (from dayDed) and duration
     * (from durSec). The entries are today's non-deleted monetary rows, newest first.
     */
    public Json getVaadukaSummaryAndTodaysEntries(String serial) {

        final JsonArray retVal = new JsonArray();
        // Holds stored summaries from the last 30 days plus today's, which getSummaryHistory
        // creates when it is not stored.
        final List<Json> jsonlst = getSummaryHistory(serial, 30);
        final long date = env.date.getBeginningOfDay(env.date.getTime());
        final long installTs = env.android.getAppInstallTime();
        // Start of the 30-day window, counting today as one of the 30 days.
        long startDate = env.date.addDay(date, -29);

        // Example: installed 10 days ago, the window starts at the install time, not at midnight
        // 29 days back.
        if (startDate < installTs) startDate = installTs;

        final int days = env.date.getDayDiff(startDate, date);
        // When some days have no stored summary, the window is walked day by day and gaps are
        // filled with zero usage and duration; otherwise the stored summaries are used as they
        // are.
        if (jsonlst.size() < days) {
            while (startDate < env.date.getTime()) {

                Json json = new Json();
                final String ds = env.date.getDateStamp(startDate);
                for (Json entry : jsonlst) {
                    if (env.string.equals(entry.getString("ds"), ds)) {
                        double balance = entry.optDouble("dayDed", 0.0);
                        int duration = entry.optInt("durSec", 0);
                        json.put("ds", entry.getString("ds"));
                        json.put("duration", duration);
                        json.put("usage", balance);
                        break;
                    }
                }

                // No summary matched this date stamp, so a zero row keeps the day in the series.
                if (json.isEmpty()) {
                    json.put("ds", ds);
                    json.put("usage", 0.0);
                    json.put("duration", 0);
                }

                retVal.add(json);
                startDate = env.date.addDay(startDate, 1);
            }
        } else {
            // Enough summaries exist, so they are copied in the order getSummaryHistory returned
            // them, with no day walk.
            for (Json entry : jsonlst) {
                Json json = new Json();
                double balance = entry.optDouble("dayDed", 0.0);
                int duration = entry.optInt("durSec", 0);

                json.put("ds", entry.getString("ds"));
                json.put("usage", balance);
                json.put("duration", duration);

                retVal.add(json);
            }
        }

        final List<Json> entries = new ArrayList<>();
        final TableSchema schema = VaadukaEvent.getSchema();
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        // Only rows from today's midnight onward are listed as entries.
        sc.and("eventTs", Operator.GTE, env.date.getBeginningOfDay(env.date.getTime()));
        sc.and("deleted", false);
        sc.and("monetary", true);
        final List<VaadukaEvent> models = schema.list(sc, -1, oc);

        for (VaadukaEvent event : models) {
            entries.add(event.toEvent());
        }

        Json finalJson = new Json();
        finalJson.put("summary", retVal);
        finalJson.put("entries", entries);
        return finalJson;
    }

    /**
     * Average daily MAIN spend over the week: totals per date stamp divided by the number of days
     * with a positive total. Example: daily totals 30, 10 and 20 give 60 / 3 = 20. If fewer than
     * minimumRows days have spend, the result is -1.
     */
    public double getVaadukaMainAvgConsumptionInWeek(String serial, int minimumRows) {
        final Json json = getMainDailyUsage(serial, 7);
        double totalBalance = 0.0;
        int rows = 0;

        Set<String> sets = json.keySet();

        for (String key : sets) {
            double balance = json.optDouble(key, 0.0);
            totalBalance += balance;
            if (balance > 0.0) rows++;
        }

        // -1 signals too few days of spend to average, and it is kept apart from a real average of
        // 0.
        if (rows < minimumRows) return -1;
        return totalBalance / rows;
    }

    /**
     * Same averaging as getVaadukaMainAvgConsumptionInWeek, over VOICE account amounts.
     */
    public double getVaadukaVoiceAvgConsumptionInWeek(String serial, int minimumRows) {
        final Json json = getVoiceDailyUsage(serial, 7);
        double totalBalance = 0.0;
        int rows = 0;

        Set<String> sets = json.keySet();

        for (String key : sets) {
            double balance = json.optDouble(key, 0.0);
            totalBalance += balance;
            if (balance > 0.0) rows++;
        }

        if (rows < minimumRows) return -1;
        return totalBalance / rows;
    }

    /**
     * A new BillGenerator is made for each request; pack, startTs and requestId are passed through
     * unchanged.
     */
    public void sendBill(int pack, String simSerial, long startTs, String requestId) {
        final BillGenerator generator = new BillGenerator();
        generator.requestBill(pack, simSerial, startTs, requestId);
    }

    /**
     * Removes rows older than the retention window: VaadukaEvent rows and UModel rows in the
     * SampleMask, SampleAd and Summary categories. The cutoff uses insertTs, the time a row was
     * stored, not eventTs. Example: with the default of 31 days, rows inserted more than 31 days
     * before now are deleted.
     */
    @Override
    public void deleteStaleData() {
        final Json persistConfig = env.ad.master.getGenericClientValue("CLIENT_DATA_PERSIST_CONFIG", "DATA_PERSIST");
        // 31 days is used when the config has no "normalData".
        final int normalDays = persistConfig.optInt("normalData", 31);
        // Negating the day count moves the cutoff back into the past.
        final long beforeTs = env.date.addDay(env.date.getTime(), normalDays * -1);
        env.log.trace("deleting old entries beforeTs:{}", beforeTs);

        final TableSchema schema = VaadukaEvent.getSchema();
        // Every VaadukaEvent row inserted before the cutoff is deleted, whatever its deleted flag
        // or type.
        final SelectCriteria sc = schema.getSelCrit("insertTs", Operator.LT, beforeTs);
        schema.bulkDelete(sc);

        final TableSchema modelTableSchema = UModel.getSchema();
        final SelectCriteria sc2 = modelTableSchema.getSelCrit("insertTs", Operator.LT, beforeTs);
        // The category alternatives are built as their own criteria so the OR chain covers only
        // category.
        final SelectCriteria sc3 = modelTableSchema.getSelCrit("category", "SampleMask");
        sc3.or("category", "SampleAd");
        sc3.or("category", "Summary");
        // Combined as insertTs before the cutoff AND (SampleMask OR SampleAd OR Summary), so
        // models in other categories are kept.
        sc2.and(sc3);
        modelTableSchema.bulkDelete(sc2);
    }

    /**
     * Delegates to SummaryManager's shared instance.
     */
    public Json getBillSummary(String serial, long startTs, boolean isList) {
        return SummaryManager.getInstance().summarize(serial, startTs, isList);
    }

    /**
     * Counts the non-deleted monetary MAIN rows newer than the newest such row that has a parse
     * source. Example: the last parsed MAIN row at 10:00 and MAIN rows at 10:05 and 11:00 give 2.
     * Returns Integer.MIN_VALUE when no MAIN row has a parse source.
     */
    public int getMainUsagesSinceLastParsed(String serial) {
        final TableSchema schema = VaadukaEvent.getSchema();
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("deleted", false);
        sc.and("monetary", true);
        sc.and("accountType", AccountType.MAIN);
        // The (Object) cast makes the null argument pick the Object-valued overload of and, giving
        // parseSource NE null.
        sc.and("parseSource", Operator.NE, (Object) null);
        final List<VaadukaEvent> lst = schema.list(sc, 1, oc);

        // Integer.MIN_VALUE tells callers there is no parsed row, which is kept apart from a count
        // of 0.
        if (lst.size() == 0) return Integer.MIN_VALUE;
        final SelectCriteria nextSc = schema.getSelCrit("simSerial", serial);
        nextSc.and("deleted", false);
        nextSc.and("monetary", true);
        nextSc.and("accountType", AccountType.MAIN);
        nextSc.and("eventTs", Operator.GT, lst.get(0).getEventTs());
        // Strictly later rows only, so the parsed row itself is not counted.
        return schema.list(nextSc, -1).size();
    }

    /**
     * Sums positive, non-deleted VOICE amounts per date stamp from midnight `days` days ago up to
     * now, newest first. Example: with days 7, this covers the last seven days plus today, up to
     * eight date stamps. Non-monetary rows are included.
     */
    private Json getVoiceDailyUsage(String serial, int days) {
        final Json json = new Json();
        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        // The cutoff is taken back to midnight so the earliest day is counted whole.
        final long endDate = env.date.addDay(env.date.getTime(), -days);
        final long startDate = env.date.getBeginningOfDay(endDate);

        sc.and("deleted", false);
        sc.and("value", Operator.GT, 0);
        sc.and("accountType", AccountType.VOICE); // Only VOICE is required
        sc.and("eventTs", Operator.GTE, startDate);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> lst = schema.list(sc, -1, oc);

        // Each row's value is added to its day's total, which starts at 0.0.
        for (VaadukaEvent event : lst) {
            String ds = env.date.getDateStamp(event.getEventTs());
            double val = json.optDouble(ds, 0.0);
            val += event.getValue();
            json.put(ds, val);
        }

        return json;
    }

    /**
     * Same daily summing as getVoiceDailyUsage, for the MAIN account.
     */
    private Json getMainDailyUsage(String serial, int days) {
        final Json json = new Json();
        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        final long endDate = env.date.addDay(env.date.getTime(), -days);
        final long startDate = env.date.getBeginningOfDay(endDate);

        sc.and("deleted", false);
        sc.and("value", Operator.GT, 0);
        sc.and("accountType", AccountType.MAIN); // Only MAIN is required
        sc.and("eventTs", Operator.GTE, startDate);
        final OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        final List<VaadukaEvent> lst = schema.list(sc, -1, oc);

        for (VaadukaEvent event : lst) {
            String ds = env.date.getDateStamp(event.getEventTs());
            double val = json.optDouble(ds, 0.0);
            val += event.getValue();
            json.put(ds, val);
        }

        return json;
    }

    /**
     * Sums the durationSec of call-log entries per date stamp between startTs and the app install
     * time; entries without durationSec add 0.
     */
    private Json getDailyDurationFromLog(String serial, long startTs) {
        final long endTs = env.android.getAppInstallTime();
        // The final false is passed unchanged to entriesFromLog.
        final JsonArray jsonArray = env.ad.doorsanchar.entriesFromLog(serial, startTs, endTs, false);

        Json retVal = new Json();

        // The cast requires each array element to be a Json.
        for (Json json : (Iterable<Json>) jsonArray) {
            final String ds = env.date.getDateStamp(json.getLong("eventTs"));
            int dur = retVal.optInt(ds, 0);
            retVal.put(ds, dur + json.optInt("durationSec", 0));
        }

        return retVal;
    }

    /**
     * Returns this SIM's stored "Summary" models from the last `count` days as Json, plus a newly
     * created one for today when none of the SIM's stored summaries is dated today. Example: count
     * 30 keeps summaries dated from midnight 29 days ago onward. Every stored summary is loaded
     * and filtered in memory by serial.
     */
    private List getSummaryHistory(String simSerial, int count) {
        final List<Json> retVal = new ArrayList<>();
        final long today = env.date.getBeginningOfDay(env.date.getTime());
        // -(count - 1) counts today as one of the `count` days.
        final long history = env.date.addDay(today, -(count - 1));

        boolean todaySummary = false;
        final List<VaadukaSummary> summaries = (List<VaadukaSummary>) VaadukaSummary.all("Summary", VaadukaSummary.class);

        for (VaadukaSummary summary : summaries) {
            if (env.string.equals(simSerial, summary.getSimSerial())) {

                final Date date = env.date.getDateByDateStamp(summary.getDateStamp());

                // Dates are compared using the date parsed back from each summary's date stamp.
                if (date.getTime() >= history) {
                    retVal.add(summary.toEvent());
                }

                // Checked for every summary of the SIM, also those outside the window, though
                // today is always within it.
                todaySummary |= env.date.isToday(date);
            }
        }

        // The created summary is only converted to Json here; this method does not call save on
        // it.
        if (!todaySummary) {
            retVal.add(VaadukaSummary.createSummary(simSerial, env.date.getDateStampToday()).toEvent());
        }
        return retVal;
    }

    /**
     * Inserts random usage rows into each of the 30 days before today through
     * generateRandomUsages.
     */
    public void makePastUsages(String simSerial) {

        final long today = env.date.getTime();

        for (int i = 0; i < 30; i++) {
            // i + 1 starts at yesterday, so today gets no generated rows.
            long start = env.date.getBeginningOfDay(env.date.addDay(today, -(i + 1)));
            generateRandomUsages(simSerial, start);
        }


    }

    /**
     * Inserts random rows for one day: calls, SMS, parsed data sessions, MISC deductions and
     * recharges, each at startDay plus a random offset. Running balances for MAIN, TT, VOICE and
     * SMS start at fixed values and are cut by each deduction (recharges add to MAIN), so each
     * row's remaining balance follows the order of insertion, not the order of the random
     * timestamps.
     */
    private void generateRandomUsages(String simSerial, long startDay) {

        // Counts come from env.number.getRandomInt; dataCount controls the data, MISC and recharge
        // loops alike.
        int callCount = env.number.getRandomInt(0, 10);
        int sms = env.number.getRandomInt(0, 4);
        int dataCount = env.number.getRandomInt(0, 2);
        // Starting balances for this day's running totals; each call of this method starts again
        // from these values.
        double mainAcc = 50000;
        double ttAcc = 40000;
        double vrAcc = 420000;
        double smsAcc = 500;


        // Each call and SMS row is marked PARSED or ESTIMATED at random.
        ValueSource[] sources = new ValueSource[]{ValueSource.PARSED, ValueSource.ESTIMATED};
        final String[] numbers = new String[]{"+910000000001", "+910000000002", "+910000000003", "+910000000004", "+910000000005", "+910000000006"};
        final String decorated = "xyz";

        for (int i = 0; i < callCount; i++) {

            DeductionBuilder builder = new DeductionBuilder();
            int dur = env.number.getRandomInt(25, 3000);
            String number = numbers[env.number.getRandomInt(0, numbers.length - 1)];
            ValueSource parseSource = sources[env.number.getRandomInt(0, sources.length - 1)];
            int current = env.number.getRandomInt(1, 84600000);
            AccountType[] account = new AccountType[]{AccountType.MAIN, AccountType.TT, AccountType.VOICE};
            AccountType type = account[env.number.getRandomInt(0, account.length - 1)];

            // For MAIN and TT the value is a money amount; the VOICE branch below replaces it with
            // seconds.
            double value = env.number.getRandomInt(5, 350);
            double rem = 0.0;
            if (type == AccountType.MAIN) {
                mainAcc -= value;
                rem = mainAcc;
            } else if (type == AccountType.TT) {
                ttAcc -= value;
                rem = ttAcc;
            } else {
                // VOICE deducts call seconds, so value and the remaining vrAcc are both in
                // seconds.
                value = dur; // Seconds
                vrAcc -= value;
                rem = vrAcc;
            }

            builder.setBase(simSerial, startDay + current, true, VaadukaType.USAGE, ServiceType.CALL);
            builder.setAccount(6L, number, false);
            builder.setTotalCount(dur);
            VaadukaEvent event = builder.build();
            // Account fields go on after build, so each row carries the drawn value, running
            // balance, source and account type.
            event.setAccFields(value, rem, parseSource, type.value, type);
            event.insert();
        }

        for (int i = 0; i < sms; i++) {
            DeductionBuilder builder = new DeductionBuilder();
            int total = env.number.getRandomInt(1, 5);
            int worth = env.number.getRandomInt(1, 3);
            String number = numbers[env.number.getRandomInt(0, numbers.length - 1)];
            ValueSource parseSource = sources[env.number.getRandomInt(0, sources.length - 1)];
            int current = env.number.getRandomInt(1, 84600000);
            AccountType[] account = new AccountType[]{AccountType.MAIN, AccountType.SMS};
            AccountType type = account[env.number.getRandomInt(0, account.length - 1)];

            // MAIN-charged SMS deduct a random money amount; SMS-pack SMS deduct the message
            // count.
            double value = 0.0;
            double rem = 0.0;
            if (type == AccountType.MAIN) {
                value = env.number.getRandomInt(10, 150);
                mainAcc -= value;
                rem = mainAcc;
            } else {
                // The SMS account is charged by message count, matching the total given to
                // setDuration.
                value = total;
                smsAcc -= value;
                rem = smsAcc;
            }

            builder.setBase(simSerial, startDay + current, true, VaadukaType.USAGE, ServiceType.SMS);
            builder.setAccount(2L, number, false);
            builder.setDuration(total, worth);
            VaadukaEvent event = builder.build();
            event.setAccFields(value, rem, parseSource, type.value, type);
            event.insert();
        }

        // Data sessions store a full parse result (text fields, timestamp, bytes, and a main
        // account with balance and deduction) so that data summaries can read bytes from
        // getParseResult.
        for (int i = 0; i < dataCount; i++) {

            DeductionBuilder builder = new DeductionBuilder();
            final int current = env.number.getRandomInt(1, 84600000);
            final double value = env.number.getRandomInt(5, 350);
            mainAcc -= value;
            double bytes = env.number.getRandomInt(10240, 1024000);

            // The Json fields follow the layout read by ParseResult.fromJson, which builds the
            // result passed below.
            Json parseJson = new Json();
            parseJson.put("mask", "session date ____ consumed volume ____ mb session cost rs ____ inr current balance ____ inr");
            parseJson.put("ad", "Dial *130*4*2# to get Internet Credit");
            parseJson.put("decorated", decorated);

            final long ts = startDay + current;
            parseJson.put("ts", ts);
            parseJson.put("bytes", bytes);

            final JsonArray accounts = new JsonArray();
            Json acc = new Json();
            acc.put("type", "main");
            acc.put("subtypes", new ArrayList<>());
            acc.put("balance", mainAcc);
            acc.put("deduction", value);
            accounts.add(acc);
            parseJson.put("accounts", accounts);

            builder.setBase(simSerial, ts, true, VaadukaType.USAGE, ServiceType.DATA);
            VaadukaEvent event = builder.build();
            // The rows are tagged as USSD messages and receive the SIM's current accounts from
            // env.ad.vaaduka.
            event.setParseResultUsage(ParseSource.USSD_MSG.value, env.ad.vaaduka.getAccounts(simSerial), null,
                    ParseResult.fromJson(parseJson), ts);
            event.insert();
        }

        // MISC deductions on MAIN, one per data session count.
        for (int i = 0; i < dataCount; i++) {
            final int current = env.number.getRandomInt(1, 84600000);
            final double value = env.number.getRandomInt(50, 350);
            mainAcc -= value;

            VaadukaEvent event = new VaadukaEvent(simSerial, startDay + current, AccountType.MAIN.value
                    , AccountType.MAIN, true, VaadukaType.MISC, ServiceType.UNKNOWN, value, ValueSource.PARSED, mainAcc);
            event.insert();
        }

        // Recharges add to MAIN, so later rows inserted for the day show a higher remaining
        // balance.
        for (int i = 0; i < dataCount; i++) {
            final int current = env.number.getRandomInt(1, 84600000);
            final double value = env.number.getRandomInt(1000, 10000);
            mainAcc += value;

            VaadukaEvent event = new VaadukaEvent(simSerial, startDay + current, AccountType.MAIN.value
                    , AccountType.MAIN, true, VaadukaType.RECHARGE, ServiceType.RECHARGE, value, ValueSource.PARSED, mainAcc);
            event.insert();
        }

    }

    /**
     * All CALL rows in [startTs, endTs), with no monetary or deleted filter. A blank serial or
     * endTs before startTs gives an empty list without a query.
     */
    private List getChargeableCallEntries(String serial, long startTs, long endTs) {
        final List<VaadukaEvent> lst = new ArrayList<>();

        // An empty list lets getSuggestionSummary's per-day loop run with no entries.
        if (env.string.isBlank(serial) || endTs < startTs) return lst;

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("eventTs", Operator.GTE, startTs);
        sc.and("eventTs", Operator.LT, endTs);
        sc.and("subType", ServiceType.CALL);

        // The rows come back in the schema's default order; no OrderClause is given.
        return schema.list(sc, -1);
    }

    /**
     * Folds call rows into one Json. Roaming calls go under calls.ROAMING, others under their
     * contact type's name, with in/out seconds and counts plus a deduction per group. It also
     * keeps totalInSecs, totalDeduction, totalChargeableSecs (monetary rows only) and totalSecs.
     * Example: an outgoing monetary 60 s call of contact type X with deduction 1.2 and an incoming
     * roaming 30 s call with deduction -1 give calls.X {outSec 60, outCount 1, deduction 1.2},
     * calls.ROAMING {inSec 30, inCount 1, deduction 0}, totalInSecs 30, totalDeduction 1.2,
     * totalChargeableSecs 60 and totalSecs 90.
     */
    private Json summarizeCalls(List<VaadukaEvent> entries) {
        final Json summary = new Json();

        // An empty list gives an empty Json with no keys at all, not zero totals.
        for(VaadukaEvent entry : entries) {
            boolean isRoaming = entry.isRoaming();
            boolean isIncoming = entry.isIncoming();
            boolean isMonetary = entry.isMonetary();
            int durSecs = entry.getDurationBest();
            double deduction = entry.getValue();
            // Negative deductions count as zero so they cannot reduce the totals.
            if(deduction < 0) deduction = 0.0;

            // The code relies on optNewJson returning the same child on later calls, so the counts
            // build up across rows.
            final Json calls = summary.optNewJson("calls");
            final Json callSummary;
            // Roaming takes precedence: a roaming call is never grouped by contact type.
            if(isRoaming) {
                callSummary = calls.optNewJson("ROAMING");
            } else {
                callSummary = calls.optNewJson(entry.getContactType().name());
            }

            // Only incoming calls add to totalInSecs; there is no matching total for outgoing
            // seconds.
            if(isIncoming) {
                callSummary.put("inSec", callSummary.optInt("inSec", 0) + durSecs);
                callSummary.put("inCount", callSummary.optInt("inCount", 0) + 1);
                summary.put("totalInSecs", summary.optInt("totalInSecs", 0) + durSecs);
            } else {
                callSummary.put("outSec", callSummary.optInt("outSec", 0) + durSecs);
                callSummary.put("outCount", callSummary.optInt("outCount", 0) + 1);
            }

            callSummary.put("deduction", callSummary.optDouble("deduction", 0.0) + deduction);
            summary.put("totalDeduction", summary.optDouble("totalDeduction", 0.0) + deduction);
            // Non-monetary calls still count toward totalSecs and their group, but not toward
            // totalChargeableSecs.
            if(isMonetary) {
                summary.put("totalChargeableSecs", summary.optInt("totalChargeableSecs", 0) + durSecs);
            }
            summary.put("totalSecs", summary.optInt("totalSecs", 0) + durSecs);
        }

        return summary;
    }

    /**
     * Queries CALL rows in [startTs, endTs) itself and folds them exactly as summarizeCalls does,
     * giving the same keys for getSummary.
     */
    private Json getCallSummary(String serial, long startTs, long endTs) {

        final Json summary = new Json();

        // A blank serial or a reversed range gives an empty Json, which merges into getSummary's
        // SIM object as a no-op.
        if(env.string.isBlank(serial) || endTs < startTs) return summary;

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("eventTs", Operator.GTE, startTs);
        sc.and("eventTs", Operator.LT, endTs);
        sc.and("subType", ServiceType.CALL);

        // No monetary or deleted filter: every call row in the range counts.
        List<VaadukaEvent> entries = schema.list(sc, -1);
        for(VaadukaEvent entry : entries) {
            boolean isRoaming = entry.isRoaming();
            boolean isIncoming = entry.isIncoming();
            boolean isMonetary = entry.isMonetary();
            int durSecs = entry.getDurationBest();
            double deduction = entry.getValue();
            if(deduction < 0) deduction = 0.0;

            final Json calls = summary.optNewJson("calls");
            final Json callSummary;
            if(isRoaming) {
                callSummary = calls.optNewJson("ROAMING");
            } else {
                callSummary = calls.optNewJson(entry.getContactType().name());
            }

            if(isIncoming) {
                callSummary.put("inSec", callSummary.optInt("inSec", 0) + durSecs);
                callSummary.put("inCount", callSummary.optInt("inCount", 0) + 1);
                summary.put("totalInSecs", summary.optInt("totalInSecs", 0) + durSecs);
            } else {
                callSummary.put("outSec", callSummary.optInt("outSec", 0) + durSecs);
                callSummary.put("outCount", callSummary.optInt("outCount", 0) + 1);
            }

            callSummary.put("deduction", callSummary.optDouble("deduction", 0.0) + deduction);
            summary.put("totalDeduction", summary.optDouble("totalDeduction", 0.0) + deduction);
            if(isMonetary) {
                summary.put("totalChargeableSecs", summary.optInt("totalChargeableSecs", 0) + durSecs);
            }
            summary.put("totalSecs", summary.optInt("totalSecs", 0) + durSecs);
        }

        return summary;
    }

    /**
     * Sums outgoing SMS message counts per contact type under sms.<type>.outSms and into
     * totalChargeableSms; incoming rows are ignored. Example: outgoing rows with totalCount 3 and
     * 2 of the same contact type give outSms 5 and totalChargeableSms 5.
     */
    private Json getSmsSummary(String serial, long startTs, long endTs) {
        final Json summary = new Json();

        if(env.string.isBlank(serial) || endTs < startTs) return summary;

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("eventTs", Operator.GTE, startTs);
        sc.and("eventTs", Operator.LT, endTs);
        sc.and("subType", ServiceType.SMS);


        List<VaadukaEvent> entries = schema.list(sc, -1);
        for(VaadukaEvent entry : entries) {
            // Incoming SMS are left out of both totals.
            if (entry.isIncoming()) continue;
            // The row's total message count is used, so one row can add more than 1.
            int count = entry.getTotalCount();
            final Json contactTypeJson = summary.optNewJson("sms");

            final Json callTypeJson = contactTypeJson.optNewJson(entry.getContactType().name());
            callTypeJson.put("outSms", callTypeJson.optInt("outSms", 0) + count);
            summary.put("totalChargeableSms", summary.optInt("totalChargeableSms", 0) + count);
        }

        return summary;
    }

    /**
     * Returns dataCharge, the sum of positive amounts on DATA rows charged to MAIN, TT or POINT in
     * [startTs, endTs), and byteUsed, the sum of positive byte counts from their parse results.
     * Both keys are present even when no row matches, set to 0.0.
     */
    private Json getDataSummary(String serial, long startTs, long endTs) {
        Json summary = new Json();

        if(env.string.isBlank(serial) || endTs < startTs) return summary;

        final TableSchema schema = VaadukaEvent.getSchema();
        final SelectCriteria sc = schema.getSelCrit("simSerial", serial);
        sc.and("eventTs", Operator.GTE, startTs);
        sc.and("eventTs", Operator.LT, endTs);
        sc.and("subType", ServiceType.DATA);
        // Only these money-type accounts count toward data charges.
        sc.and("accountType", Operator.IN, Arrays.asList(AccountType.MAIN, AccountType.TT, AccountType.POINT));

        double dataCharge = 0.0;
        double byteUsed = 0.0;

        List<VaadukaEvent> entries = schema.list(sc, -1);
        for(VaadukaEvent entry : entries) {
            ParseResult parseResult = entry.getParseResult();

            double value = entry.getValue();
            // Written as !(value > 0.0) so NaN becomes 0 as well as negative values, since any
            // comparison with NaN is false.
            if(!(value > 0.0)) value = 0.0;
            dataCharge += value;

            // Rows without a parse result still add their charge, only no bytes.
            if(parseResult != null) {
                Double bytesUsed = parseResult.getBytes();
                if(bytesUsed != null && bytesUsed > 0) {
                    byteUsed +=  bytesUsed;
                }
            }
        }

        summary.put("dataCharge", dataCharge);
        summary.put("byteUsed", byteUsed);

        return summary;
    }

    // Events

    private void onEvent(String eventId, Json data) {
        // Handles the bus events subscribed in init, switching on the event id. The SancharEvent
        // case stores a usage row per call or SMS; the other cases update or save SimModel
        // accounts, create day summaries and prune old data. A missing field in data is read with
        // a default where opt methods are used.
        env.log.trace("eventId:{} received:{}", eventId, data);
        // The builder is used only by the SancharEvent case.
        final DeductionBuilder builder = new DeductionBuilder();
        final VaadukaEvent event;
        boolean monetary;

        switch (eventId) {
            // Turns a phone call or SMS into a usage row. An outgoing SMS is monetary. A call is
            // monetary when it is outgoing, or incoming while roaming on an operator whose
            // incoming calls are not free. Example: an incoming call at home gives false, and an
            // incoming call while roaming on such an operator gives true.
            case "Doorsanchar.SancharEvent.EventId":

                // sancharSimSerial, vaadukaSimSerial is same
                final String simSerial = data.optString("sancharSerial", null);
                // Events for SIMs with no SimModel are dropped before any field is read.
                final boolean isValid = isValidVaadukaSim(simSerial);
                if (!isValid) return;

                long eventTs = data.optLong("eventTs", -1);
                long entryKey = data.optLong("logId", -1);
                String number = data.optString("phno", null);
                boolean incoming = data.optBoolean("incoming", false);
                String type = data.optString("sancharType", null);

                // Starts false; only the SMS and CALL branches set it.
                monetary = false;
                ServiceType subType;
                // A missing sancharType leaves type null, and a switch on a null String throws
                // NullPointerException.
                switch (type) {
                    case "SMS":
                        subType = ServiceType.SMS;
                        // Message count and recipient count both default to 1.
                        builder.setDuration(data.optInt("totalCount", 1), data.optInt("noOfPerson", 1));
                        monetary = !incoming;
                        break;
                    case "CALL":
                        // A call with a missing or zero duration only ends the notifier's call,
                        // and no row is stored.
                        int dur = data.optInt("callDur", -1);
                        if(dur <= 0) {
                            notifier.endCall();
                            return;
                        }

                        subType = ServiceType.CALL;
                        final Json sim = env.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
                        if (sim != null) {
                            final String operator = sim.getString("op");
                            // The roaming test uses SimManager for the same serial, and
                            // isIncomingFree is looked up by the SIM's operator.
                            monetary = !incoming || (SimManager.getInstance().isRoaming(simSerial)
                                    && !env.ad.master.isIncomingFree(operator));

                            env.log.debug("bsnlbug isIncomingFree:{} monetary:{}", env.ad.master.isIncomingFree(operator), monetary);
                        } else {
                            return;
                        }
                        builder.setTotalCount(dur);
                        break;

                    default:
                        // Any sancharType other than SMS or CALL is rejected with an exception.
                        throw new ResponseBugException("Invalid event");
                }

                // Base fields are set before the account fields, and the row is built after both.
                builder.setBase(simSerial, eventTs, monetary, VaadukaType.USAGE, subType);
                builder.setAccount(entryKey, number, incoming);
                event = builder.build();
                // The row is inserted whether or not it is monetary.
                event.insert();
                // Only chargeable rows reach the usage stack; the rest are just logged.
                if (monetary) {
                    notifier.addUsage(event);
                } else {
                    env.log.info("{} not chargable Stack Rejects", event.getSubType());
                }
                break;

            // Applies a USSD pull result. For each parse unit, a ParseResult is built from
            // parseRes with source USSD_PULL and the entry key. When it holds accounts, the raw
            // USSD body and the result go to the SIM's estimation engine first, then the accounts
            // are set on the SIM.
            case "Vaaduka.UssdPullResult.EventId":

                String serial = data.optString("serial", null);
                final String key = data.optString("entryKey", null);
                // The serial must resolve to a SimModel, since the model is used without a null
                // check below.
                final SimModel model = SimManager.getInstance().findSimModel(serial);
                final JsonArray parseUnits = data.optNewJsonArray("parseUnits");

                env.log.error("parseunit:{}", parseUnits);

                // The cast requires each parse unit to be a Json.
                for (Json parseUnit : (Iterable<Json>) parseUnits) {
                    env.log.error("parsere:{}", parseUnit);
                    final Json parseres = parseUnit.optJson("parseRes");
                    final String body = parseUnit.optString("ussd", null);
                    final ParseResult result = ParseResult.fromSim(serial, parseres, ParseSource.USSD_PULL, key);
                    final Collection<VaadukaAccount> accounts = result.getAccounts().values();
                    // Results without any account leave the engine and accounts untouched.
                    if (accounts.size() > 0) {
                        model.getEstimationEngine().applyPullResult(body, result);
                        model.setAccounts(accounts, false, true);
                    }
                }
                // A single save after every unit has been applied, even when none had accounts.
                model.save();
                break;
            // Parses an incoming balance SMS with the master parser using the SIM's operator,
            // circle and the app version. On failure it posts "Vaaduka.JioBalParseResult.EventId"
            // with errorMessage "parse_fail". On success the parsed accounts are set on the SIM
            // with source SMS and no entry key.
            case "Doorsanchar.IncomingJioBalSms.EventId":
                final String sancharSerial = data.getString("sancharSerial");
                final String msg = data.getString("text");

                final Json simData = getVaadukaSimJsonBySerial(sancharSerial);
                // Unknown SIMs are ignored before any parsing.
                if (simData == null) return;
                final Json req = new Json();
                req.put("operator", simData.getString("op"));
                req.put("circle", simData.getString("cir"));
                req.put("version", env.android.appVersionCode());

                final JsonArray pcAddOns = new JsonArray();
                final boolean ussdConst = false;
                final String sanchar_jio_bal_limit = AccountType.DATA.parserName;

                // No add-ons are passed, the ussd flag is false, and the DATA account type's
                // parser name is used.
                final Json parserResult = env.ad.master.getParser().parseMsgResponse(msg, ussdConst, sanchar_jio_bal_limit,
                        pcAddOns.toJSONArray(), null, req.toJSONObject());

                // A null result and a "parseFail" type are both reported as a parse failure.
                if (parserResult == null || env.string.equals(parserResult.optString("type", null), "parseFail")) {
                    final Json input = new Json();
                    input.put("errorMessage", "parse_fail");
                    env.eventBus.post(env, "Vaaduka.JioBalParseResult.EventId", input);
                    return;
                }

                final SimModel parseSim = SimManager.getInstance().findSimModel(sancharSerial);
                final Json parseRes = parserResult.optJson("parseResults");
                // A result without parseResults returns silently, with no failure event posted.
                if (parseRes == null) return;
                final ParseResult result = ParseResult.fromSim(sancharSerial, parseRes, ParseSource.SMS, null);
                final Collection<VaadukaAccount> accounts = result.getAccounts().values();

                // The SIM is saved even when no accounts were parsed.
                if (accounts.size() > 0) parseSim.setAccounts(accounts, false, true);
                parseSim.save();
                break;

            // On day change, a summary dated yesterday is created and saved for every known SIM,
            // active or not. Then old events, summaries and sample USSDs are pruned with the same
            // retention window as deleteStaleData.
            case "Android.DayChange":
                // Yesterday is taken as one day back from the current time, then formatted as a
                // date stamp.
                final long yesterdayTs = env.date.addDay(env.date.getTime(), -1);
                final List<String> serials = getAllSerials();
                for (String simSerialT : serials) {
                    // Summary built by createSummary for yesterday's date stamp and saved here.
                    final VaadukaSummary summary = VaadukaSummary.createSummary(simSerialT, env.date.getDateStamp(yesterdayTs));
                    summary.save();
                }

                // The same config and 31-day default as deleteStaleData, so both paths use the
                // same cutoff.
                final Json persistConfig = env.ad.master.getGenericClientValue("CLIENT_DATA_PERSIST_CONFIG", "DATA_PERSIST");
                final int normalDays = persistConfig.optInt("normalData", 31);
                final long beforeTs = env.date.addDay(env.date.getTime(), normalDays * -1);
                VaadukaEvent.deleteStaleData(beforeTs);
                VaadukaSummary.deletesummary(beforeTs);
                SampleUssd.deleteStaleSampleUssds(beforeTs);
                break;

            // Stores a live estimated balance on the account named by accKey. Nothing happens
            // unless the SIM is known and the key is non-blank. A known SIM without that account
            // is reported through dataBug with the event and the SIM's accounts.
            case "DataMeter.LiveData.EventId":
                final String sim_serial = data.getString("simSerial");
                final String accountKey = data.optString("accKey", null);
                // A missing "bal" becomes -Double.MAX_VALUE, and that value is stored as it is.
                final double balance = data.optDouble("bal", -Double.MAX_VALUE);

                final boolean validVaadukaSim = env.ad.vaaduka.isValidVaadukaSim(sim_serial);
                final boolean hasAccountKey = env.string.isNotBlank(accountKey);

                // Both conditions must hold; otherwise the event is dropped silently.
                if (validVaadukaSim && hasAccountKey) {
                    final SimModel sim = SimManager.getInstance().findSimModel(sim_serial);
                    final VaadukaAccount account = sim.getAccount(accountKey);

                    if (account != null) {
                        account.setEstimatedBalance(balance);
                        sim.save();
                    } else {
                        // Nothing is saved when the account is missing.
                        env.dataBug("DATA_ACCOUNT_MISSING", "liveDataEvent:{}  allAccounts:{}", data, env.collection.toString(sim.getAccounts()));
                    }
                }
                break;

            // Builds one account from the event's accountJson and sets it on its SIM. A rate is
            // attached only when rateValue is zero or more and ratePulse parses. An event with a
            // blank simSerial is ignored.
            case "RechargeMonitor.Account.EventId":
                final Json accJson = data.optJson("accountJson");
                final String accSimSerial = accJson.optString("simSerial", null);
                final long createTs = accJson.optLong("createTs", Long.MIN_VALUE);
                final AccountType accType = AccountType.getType(accJson.optString("accountType", null));
                final JsonArray subtypes = accJson.optStringList("subtypes");
                final String decorated = accJson.optString("decorated", null);
                final ParseSource src = ParseSource.get(accJson.optString("source", null));
                final Double validity = accJson.optDouble("validity", null);
                final int rcValue = accJson.optInt("rcValue", Integer.MIN_VALUE);
                final double rateValue = accJson.optDouble("rateValue", -1.0);
                final RatePulse ratePulse = RatePulse.fromValue(accJson.optString("ratePulse", null));
                final Rate rate;
                // Example: rateValue 0.5 with a valid pulse gives a Rate; the default -1.0 or an
                // unknown pulse gives null.
                if(rateValue >= 0.0 && ratePulse != null) {
                    rate = new Rate(rateValue, ratePulse);
                } else {
                    rate = null;
                }
                final Json plan = accJson.optJson("planJson");
                final String benefit = accJson.optString("benefit", null);

                // The SIM serial must resolve to a SimModel, since acc_sim is used without a null
                // check.
                if (env.string.isNotBlank(accSimSerial)) {
                    final SimModel acc_sim = SimManager.getInstance().findSimModel(accSimSerial);
                    final VaadukaAccount account = VaadukaAccount.fromFields(accSimSerial, createTs, accType, null, null,
                            subtypes, null, null, decorated, src, validity, rcValue, rate, plan, benefit);

                    final List<VaadukaAccount> accounts1 = new ArrayList<>();
                    accounts1.add(account);
                    // Uses the two-argument setAccounts, unlike the three-argument calls in the
                    // USSD and SMS paths.
                    acc_sim.setAccounts(accounts1, false);
                    acc_sim.save();
                }
                break;
        }

    }

    // Event Methods

    void handleNewEntry(VaadukaEvent entry) {
        // Only parsed usage rows matter; everything else returns at once.
        if (entry.getVaadukaType() != VaadukaType.USAGE || entry.getValueType() != ValueSource.PARSED) {
            return;
        }
        // The global "firstParsed" setting marks whether any parsed usage has been seen; a missing
        // setting counts as not yet seen.
        boolean isFirstParsePending = !(Boolean) env.app.getGlobalSetting("firstParsed", false);

        if (isFirstParsePending) {
            Json json = new Json();
            final Json account = env.ad.vaaduka.getAccount(entry.getSimSerial(), entry.getAccountKey());
            if (account != null) {
                // oldBalance is -Double.MAX_VALUE when the account has no parsedBalance, and the
                // key is left out when the account is not found.
                json.put("oldBalance", account.optDouble("parsedBalance", -Double.MAX_VALUE));
            }
            // One millisecond past this entry, so notifyIfNeeded skips this entry and anything
            // earlier but allows later ones.
            firstParsedTs = entry.getEventTs() + 1;
            env.app.setGlobalSetting("firstParsed", true);
            json.put("usage", entry.toEvent());
            env.eventBus.post(env, "Vaaduka.Fpn.eventId", json);
            env.ad.analytics.logEvent("fpn_occurred");
        } else {
            // After the first parsed usage, every further parsed usage goes through the
            // notification checks.
            notifyIfNeeded(entry);
        }

    }

    /**
     * Posts a usage notification for a positive parsed call or SMS when the matching client
     * preference is on. The message holds the formatted deduction and, when known, the rate. The
     * Intent opens LandingActivity with the SIM serial as fragmentTag and a per-type inv_mode key.
     */
    private void notifyIfNeeded(VaadukaEvent entry) {
        // Zero or negative amounts never notify.
        if (entry.getValue() <= 0.0) return;
        // Entries older than firstParsedTs are skipped; an entry at exactly that time still
        // passes.
        if (entry.getValueType() != ValueSource.PARSED || firstParsedTs > entry.getEventTs()) {
            return;
        }

        // Calls and SMS each have their own preference, both off by default; other subtypes never
        // notify.
        if ((entry.getSubType() == ServiceType.CALL
                && (Boolean) env.app.getClientPref("ClientPref.notifyCall", false))
                || (entry.getSubType() == ServiceType.SMS
                && (Boolean) env.app.getClientPref("ClientPref.notifySms", false))) {

            // Moves the gate to this entry. Example: after a notification at t=1000, a
            // later-arriving entry at t=900 is skipped, while one at t=1000 is still notified.
            firstParsedTs = entry.getEventTs();
            final Pair<String, String> balance = AccountUtils.getBalance(entry.getAccountType(), entry.getValue());
            final String bal;
            // MAIN and TT put the pair's second part first, and other account types put its first
            // part first.
            if (env.object.equalsAny(entry.getAccountType(), AccountType.MAIN, AccountType.TT)) {
                bal = balance.second + " " + balance.first;
            } else {
                bal = balance.first + " " + balance.second;
            }
            final String rate;
            // -Double.MAX_VALUE marks a missing rate value, so a rate is shown only when both
            // pulse and value are present.
            if (entry.getRatePulseDb() == null || entry.getRateValueDb() == -Double.MAX_VALUE) {
                rate = null;
            } else {
                rate = ContactUtils.getUiRate(entry.getRateValueDb(), entry.getRatePulseDb());
            }

            final String title = env.screen.getString(R.string.usageStackTitle);
            final String msg = env.screen.getString(R.string.newUsageStackNoti, bal) +
                    (env.string.isNotBlank(rate) ? ", " + env.screen.getString(R.string.rateString, rate) : "");

            // The Intent extras tell LandingActivity which SIM and which usage type to show.
            final Intent intent = new Intent(env.app.getContext(), LandingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fragmentTag", entry.getSimSerial());
            // The key is chosen by notificationKey from the row's subtype.
            bundle.putString("inv_mode", notificationKey(entry.getSubType()));
            intent.putExtras(bundle);
            final Bitmap bitmap = env.screen.drawableToBitmap(R.drawable.ic_notification_large);
            env.ad.notification.requestNotification(NotiType.USAGE, intent, title, msg, bitmap, env.screen.getString(entry.getSubType().icon)
                    , R.drawable.glowy_lights_top_right_white);
        }
    }


    /**
     * Maps SMS, CALL and DATA to their own keys; any other subtype gets "noti".
     */
    private static String notificationKey(ServiceType serviceType) {
        String key;
        switch (serviceType) {
            case SMS:
                key = "noti_sms";
                break;
            case CALL:
                key = "noti_call";
                break;
            case DATA:
                key = "noti_data";
                break;
            default:
                key = "noti";
        }
        return key;
    }

    // utils

    @Override
    public String toString() {
        // Describes the store by SimManager's state, since this class holds no SIM data of its
        // own.
        return SimManager.getInstance().toString();
    }

}
