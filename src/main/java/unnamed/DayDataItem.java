/*
 * Holds one SIM's usage total and duration for one day, loads that day's telecom entries on demand
 * and keeps them current. requestTelecomEntries sends a request. The response whose id matches
 * fills the list through loadTelecomEntries and asks the adapter to expand the day. An item dated
 * today also subscribes to new, updated and removed entry events. Every change to the list runs
 * recomputeBalances and then tells the adapter the data changed.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

public final class DayDataItem {
    /**
     * Static, so all items share one environment for dates, the event bus, string helpers,
     * logging, toasts and requests.
     */
    private static final MuEnvironment logger = MuEnvironment.get("DayDataItem");

    public final String simSerial;
    public final double totalDeduction;
    public final double durationSec;
    public final String dateStamp;
    /**
     * Passed into every entry this item builds.
     */
    private boolean showDetail;
    /**
     * Set as soon as a request is sent, so it means requested rather than received. A failed
     * response clears it so the entries can be requested again.
     */
    private boolean entriesLoaded;
    private List telecomEntries;
    /**
     * Id of the latest entries request. onResponse ignores replies that carry any other id.
     */
    private int requestId;
    private DayDataAdapter listener;

    public DayDataItem(DayDataAdapter adapter, Json json, String simSerial, boolean showDetail) {
        entriesLoaded = false;
        telecomEntries = new ArrayList();
        listener = adapter;
        this.simSerial = simSerial;
        this.showDetail = showDetail;
        durationSec = json.optInt("duration", 0);
        dateStamp = json.getString("ds");
        totalDeduction = json.optDouble("usage", 0.0D);
        // Only an item whose date stamp is today subscribes, so items for other days change only
        // through loadTelecomEntries.
        if (logger.date.isToday(logger.date.getDateByDateStamp(dateStamp)))
            logger.eventBus.subscribe(this, new String[]{
                    "Vaaduka.UsageNew.eventId", "Vaaduka.RechargeNew.eventId", "Vaaduka.MiscNew.eventId",
                    "Vaaduka.UsageUpdated.eventId", "Vaaduka.RechargeUpdated.eventId", "Vaaduka.MiscUpdated.eventId",
                    "Vaaduka.UsageRemoved.eventId", "Vaaduka.RechargeRemoved.eventId", "Vaaduka.MiscRemoved.eventId"});
    }

    public double getUsage() {
        return totalDeduction;
    }

    public double getDuration() {
        return durationSec;
    }

    public boolean isTelecomEntriesLoaded() {
        return entriesLoaded;
    }

    public List getTelecomEntries() {
        return telecomEntries;
    }

    public long getId() {
        // The id is the date stamp parsed as a long, so two items for the same day share an id.
        return logger.string.toLong(dateStamp);
    }

    public void requestTelecomEntries() {
        // Precondition: entries must not already be loaded or requested.
        logger.asserT(!entriesLoaded, "Usages already loaded");
        entriesLoaded = true;
        requestId = logger.ui.vaaduka.getVaadukaEntriesForDay(logger, this, simSerial, dateStamp);
    }

    /**
     * Replaces the whole list. USAGE entries are kept as usage entries and all others, such as
     * recharge and misc, as telecom entries.
     */
    public void loadTelecomEntries(JsonArray entries) {
        logger.log.trace("Date: {}, Total deduction: {}, Entries: {}", dateStamp, totalDeduction, entries.size());
        // A new list replaces the old one, so a list taken earlier from getTelecomEntries no
        // longer tracks this item.
        telecomEntries = new ArrayList();
        for (Json entry : (Iterable<Json>) entries) {
            if (entry.opt("vaadukaType") == VaadukaType.USAGE) {
                telecomEntries.add(new UsageEntry(entry, showDetail));
            } else {
                telecomEntries.add(new TelecomEntry(entry, showDetail));
            }
        }
        // This filters entries for the current UI mode and fills their lingering balances.
        recomputeBalances();
    }

    private void onResponse(int reqId, ResponseCode responseCode, Json json) {
        if (requestId == reqId) {
            if (responseCode != ResponseCode._SUCCESS_) {
                // Clearing the flag lets requestTelecomEntries pass its assertion on a retry.
                entriesLoaded = false;
                logger.log.warn("onResponse {} {} {}", reqId, responseCode, json);
                logger.screen.showToastIfDebug(getClass().getName() + " response code: " + responseCode);
            } else {
                JsonArray array = json.optJsonArray("entries", null);
                logger.log.debug("onResponse. Tele entries: {}", array);
                loadTelecomEntries(array);
                listener.expandView(dateStamp);
            }
        }
    }

    private void onEvent(String eventId, Json json) {
        logger.log.info("onEvent {} {}", eventId, json);
        switch (eventId) {
            case "Vaaduka.UsageNew.eventId":
                addOrUpdateEntry(new UsageEntry(json.optJson("usage"), showDetail));
                break;
            case "Vaaduka.RechargeNew.eventId":
                addOrUpdateEntry(new TelecomEntry(json.optJson("rechg"), showDetail));
                break;
            case "Vaaduka.MiscNew.eventId":
                addOrUpdateEntry(new TelecomEntry(json.optJson("misc"), showDetail));
                break;
            case "Vaaduka.UsageUpdated.eventId":
                addOrUpdateEntry(new UsageEntry(json.optJson("usage"), showDetail));
                break;
            case "Vaaduka.RechargeUpdated.eventId":
                addOrUpdateEntry(new TelecomEntry(json.optJson("rechg"), showDetail));
                break;
            case "Vaaduka.MiscUpdated.eventId":
                addOrUpdateEntry(new TelecomEntry(json.optJson("misc"), showDetail));
                break;
            case "Vaaduka.UsageRemoved.eventId":
                removeEntry(new UsageEntry(json.optJson("usage"), showDetail));
                break;
            case "Vaaduka.RechargeRemoved.eventId":
                removeEntry(new TelecomEntry(json.optJson("rechg"), showDetail));
                break;
            case "Vaaduka.MiscRemoved.eventId":
                removeEntry(new TelecomEntry(json.optJson("misc"), showDetail));
                break;
            case "Vaaduka.Summary.eventId":
            default:
                break;
        }
    }

    private void addOrUpdateEntry(TelecomEntry telecomEntry) {
        if (isStaleEntry(telecomEntry))
            return;
        int i = 0;
        while (i < telecomEntries.size()) {
            // Entries are matched by eventTs alone. The first entry with an equal eventTs is
            // replaced in place.
            if (telecomEntry.eventTs == ((TelecomEntry) telecomEntries.get(i)).eventTs) {
                telecomEntries.set(i, telecomEntry);
                recomputeBalances();
                listener.notifyDataSetChanged();
                return;
            }
            i++;
        }
        // An entry with no match is inserted at the front of the list.
        telecomEntries.add(0, telecomEntry);
        recomputeBalances();
        listener.notifyDataSetChanged();
    }

    private void removeEntry(TelecomEntry telecomEntry) {
        if (isStaleEntry(telecomEntry))
            return;
        int i = 0;
        while (i < telecomEntries.size()) {
            // If no entry has an equal eventTs, nothing is removed and the listener is not
            // notified.
            if (telecomEntry.eventTs == ((TelecomEntry) telecomEntries.get(i)).eventTs) {
                telecomEntries.remove(i);
                recomputeBalances();
                listener.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    // An entry belongs to this item only if it is for the same SIM and the same day.
    private boolean isStaleEntry(TelecomEntry telecomEntry) {
        logger.log.info("item {} {}", logger.string.notEquals(simSerial, telecomEntry.simSerial), logger.string.notEquals(dateStamp, logger.date.getDateStamp(telecomEntry.eventTs)));
        if (logger.string.notEquals(simSerial, telecomEntry.simSerial))
            return true;
        // The entry's eventTs is turned into a date stamp and compared with this item's stamp.
        return logger.string.notEquals(dateStamp, logger.date.getDateStamp(telecomEntry.eventTs));
    }

    // Drops entries not shown in the current UI mode and carries the last positive rupee balance forward.
    private void recomputeBalances() {
        // Balances carry forward in list order. Kept rupee entries with balances 0, 120, 0 and 80
        // get lingering balances 0, 120, 120 and 80.
        double latestBalance = 0.0D;
        boolean isFallback = listener.isFallback();
        int i = 0;
        while (i < telecomEntries.size()) {
            TelecomEntry entry = (TelecomEntry) telecomEntries.get(i);
            if ((!isFallback && entry.isNormalUiEligible()) || (isFallback && entry.isFallbackUiEligible())) {
                if (entry.accountType.isRupeeAccount && entry.balance > 0.0D)
                    latestBalance = entry.balance;
                entry.setLingeringBalance(latestBalance);
                i++;
                continue;
            }
            // i stays the same here because the next entry has shifted into slot i.
            telecomEntries.remove(i);
        }
    }
}
