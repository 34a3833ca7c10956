/*
 * Reconciles a SIM's rupee account balances against its recorded usage events by filling in
 * missing deductions or balances, and records unexplained differences as misc entries. estimate is
 * the entry point for a new usage event: it picks the account and previous balance, asks findRate
 * for a tariff, then runs estimateDeduction and estimateBalance, and finally crossCheckOld.
 * applyPullResult instead compares freshly parsed balances with the SIM's stored ones. All methods
 * read and write events through VaadukaEvent's schema and read their tolerances from the shared
 * estimation config.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import unnamed.TableSchema.Operator;

final class DeductionEstimator {

    /**
     * SIM whose accounts, rates and events every method reads and updates; set once by the
     * constructor.
     */
    private SimModel sim;
    /**
     * Shared environment handle, used here for logging, date helpers, string and object
     * comparison, and the ad services that expose usage history and the estimation config.
     */
    private static final MuEnvironment logger = MuEnvironment.get("EstimationEngine");

    DeductionEstimator(SimModel sim) {
        this.sim = sim;
    }

    /**
     * Compares a pulled result's rupee balances with the SIM's stored ones and either lets the
     * latest monetary event absorb the pull or books the gap as a misc entry.
     */
    void applyPullResult(String source, ParseResult result) {
        
        double balance = -Double.MAX_VALUE;
        double newBalance = -Double.MAX_VALUE;
        double error = 0.0;
        String key = null;
        AccountType accType = null;
        
        // Stops at the first eligible account whose stored balance differs; if none differ, the
        // values of the last eligible account remain with an error of 0.
        for (VaadukaAccount accResult : (Collection<VaadukaAccount>) result.getAccounts().values()) {
            // Skips non-rupee accounts and those with a null or negative usable balance.
            if (!accResult.getAccountType().isRupeeAccount || accResult.getUsableBalance() == null || !(accResult.getUsableBalance() >= 0))
                continue;
            
            VaadukaAccount acc = sim.getAccount(accResult.getKey());
            
            // An account the SIM does not yet have, or one without a stored balance, aborts the
            // whole reconciliation, not just this account.
            if (acc == null || acc.getUsableBalance() == null) {
                logger.log.warn("New account so exiting useResultFromPull");
                return;
            }
            
            newBalance = accResult.getUsableBalance();
            balance = acc.getUsableBalance();
            error = balance - newBalance;
            
            accType = accResult.getAccountType();
            key = accResult.getKey();
            
            if (error != 0)
                break;
        }
        
        int roundingError = getEstimationParam("roundingError");
        int maxPaisaError = getEstimationParam("maxPaisaError");
        
        // A null key means no eligible account was seen. Missing config values read as 0, so a
        // missing roundingError lets any nonzero error through.
        if(key == null || error == 0 || Math.abs(error) < roundingError)
        {
            logger.log.warn("New balance unknown or error ignored as rounding error balance:{}, newBalance:{}, roundingError:{}", balance, newBalance, roundingError);
            return;
        }
            
        TableSchema schema = VaadukaEvent.getSchema();
        SelectCriteria sc = schema.getSelCrit("simSerial",sim.getSerial());
        sc.and("monetary", true);
        
        List<VaadukaEvent> list = schema.list(sc, 1, schema.getColOrd("eventTs", SortOrder.DESC));
        
        VaadukaEvent lastDeduction = null;
        
        if(list.size() != 0)
            lastDeduction = list.get(0);
        
        // A misc entry is written when there is no earlier monetary event, or when the error is at
        // least maxPaisaError and the last event has a non-negative balance and a value type other
        // than BLANK or ESTIMATED. Example: stored 100, pulled 97, maxPaisaError 5 gives error 3,
        // which is below 5, so the last event takes the pull instead.
        if(lastDeduction == null || (!(Math.abs(error) < maxPaisaError) && !(lastDeduction.getBalance() < 0.0) && !logger.object.equalsAny(lastDeduction.getValueType(), ValueSource.BLANK, ValueSource.ESTIMATED))) {
            logger.log.info("Error more than maxPaiseError editing last deduction balance:{}, newBalance:{}, maxPaisaError:{}", balance, newBalance, maxPaisaError);
            addMiscEntry(logger.date.getTime(), error, newBalance, ValueSource.PARSED, key, accType);
            return;
        }
        
        lastDeduction.setRupeeFromPull(source, result);
    }
    
    /**
     * Usage events that are not monetary rupee usage, data usage, calls or SMS covered by an
     * active pack, incoming calls, or events without a recent parsed usage entry skip estimation.
     * Every exit except the no-rupee-account one still runs crossCheckOld.
     */
    void estimate(VaadukaEvent event, VaadukaAccount account) {
        Double newBalance = null;
        Double lastBalance = null;
        String key;
        AccountType accType;
        ServiceType svcType = (event != null) ? event.getSubType() : null;
        
        if (event == null || event.getVaadukaType() != VaadukaType.USAGE || !event.isMonetary() || !event.getAccountType().isRupeeAccount || event.getSubType() == ServiceType.DATA || logger.string.equals(sim.getOperator(), "RJ")) {
            logger.log.warn("Not eligible for estimation {}", event);
            crossCheckOld(event, account);
            return;
        }
        
        if((svcType == ServiceType.CALL && (sim.hasActiveAccs(AccountType.VOICE) || event.isIncoming())) || (svcType == ServiceType.SMS && sim.hasActiveAccs(AccountType.SMS))) {
            logger.log.warn("Active voice/sms pack or incoming call, skipping estimation");
            crossCheckOld(event, account);
            return;
        }
        
        if (!logger.ad.vaaduka.hasSingleParsedUsageIn(event.getSimSerial(), svcType, 3)) {
            logger.log.warn("last 3 call/sms entries does not have ussd, skipping estimation");
            crossCheckOld(event, account);
            return;
        }
        
        TableSchema schema = VaadukaEvent.getSchema();
        SelectCriteria sc;
        OrderClause oc;
        
        oc = schema.getColOrd("eventTs", SortOrder.DESC);
        
        // With a known account, the previous balance comes from the latest earlier event on that
        // same account key, and the new balance from the event itself; only positive values count
        // as known.
        if(account != null) {
            key = account.getKey();
            accType = account.getAccountType();
            account.getBestBalance();
            
            sc = schema.getSelCrit("simSerial", sim.getSerial());
            sc.and("eventTs", Operator.LT, event.getEventTs());
            sc.and("accountKey", key);
        
            List<VaadukaEvent> list = schema.list(sc, 1, oc);
            VaadukaEvent lastEntry = null;
        
            if(list.size() > 0)
                lastEntry = list.get(0);
        
            if(lastEntry != null && lastEntry.getBalance() > 0)
                lastBalance = lastEntry.getBalance();
            
            if(event.getBalance() > 0)
                newBalance = event.getBalance();
        }
        else
        {
            // Without an account, takes the latest earlier parsed MAIN or TT event to decide which
            // account the usage was charged to.
            sc = schema.getSelCrit("simSerial", sim.getSerial());
            sc.and("eventTs", Operator.LT, event.getEventTs());
            sc.and("parseSource", Operator.NE, (Object) null);
        
            SelectCriteria subSc = schema.getSelCrit("accountType", AccountType.MAIN);
            subSc.or("accountType",AccountType.TT);
        
            sc.and(subSc);
        
            List<VaadukaEvent> list = schema.list(sc, 1, oc);
            
            VaadukaEvent lastEntry = null;
            
            if(list.size() > 0)
                lastEntry = list.get(0);
            
            // Last entry was about an account which is no more active, use balance of currently active account
            if(lastEntry != null && !sim.hasActiveAccs(lastEntry.getAccountType())) {
                lastEntry = null;
            }
            
            // Fall back to the first active TT or MAIN account
            if(lastEntry == null) {
                // TT accounts are preferred over MAIN; only the first active one is used.
                List<VaadukaAccount> activeAccs = sim.getActiveAccs(AccountType.TT);
                
                if(activeAccs.size() == 0)
                    activeAccs = sim.getActiveAccs(AccountType.MAIN);

                if(activeAccs.size() == 0) {
                    logger.log.warn("No rupee account found on sim exiting.");
                    return;
                }

                key = activeAccs.get(0).getKey();
                accType = activeAccs.get(0).getAccountType();
                lastBalance = activeAccs.get(0).getBestBalance();
            }
            else {
                
                key = lastEntry.getAccountKey();
                accType = lastEntry.getAccountType();
                
                VaadukaAccount lastAcc = sim.getAccount(key);
                
                // The key is kept even when the account is missing or inactive, leaving
                // lastBalance null; the sim.getAccount check below then decides whether estimation
                // runs.
                if(lastAcc != null && lastAcc.isActive())
                    lastBalance = lastAcc.getBestBalance();
            }
        }
        
        RateRecord rateRec = findRate(event);
        
        // If balance or rate is known fill other
        if (sim.getAccount(key) != null) {
            estimateDeduction(event, key, accType, newBalance, lastBalance, rateRec);
            // Only a balance filled by estimateBalance triggers a save; the result of
            // estimateDeduction is not used here.
            if(estimateBalance(event, key, accType, newBalance, lastBalance))
                sim.save();
        }
        
        crossCheckOld(event, account);
    }
    
    /**
     * Returns true when the deduction was derived, either from the two balances or from the rate.
     * A negative event value means the deduction is still unknown.
     */
    private boolean estimateDeduction(VaadukaEvent event, String key, AccountType acType, Double newBalance, Double lastBalance, RateRecord rateRec) {
        double deduction = 0.0;
        
        // don't use this data as its duration might be faulty
        if (logger.ad.doorsanchar.faultyCallDuration() && event.getSubType() == ServiceType.CALL) {
            logger.log.warn("Vaaduka in fallBack mode, exiting estimateDeduction");
            return false;
        }
        
        // Calls are measured by duration and SMS by count, and both feed the pulse conversion
        // below.
        int dur = (event.getSubType() == ServiceType.CALL) ? event.getDurationBest() : event.getTotalCount();
        int maxPaisaError = getEstimationParam("maxPaisaError");
        
        // Both balances known: derive the deduction from their difference
        if(newBalance != null && lastBalance != null) {
            
            double totalDeduction = lastBalance - newBalance;
            Rate rate;
            
            if (event.getValue() > 0.0) {
                deduction = event.getValue();
            }
            else if (rateRec == null) {
                // Without a tariff, maxRate charged per second is an upper bound, capped at the
                // balance drop.
                deduction = getEstimationParam("maxRate")*RatePulse.PER_SEC.toPulse(dur);

                if(deduction > totalDeduction)
                    deduction = totalDeduction;
            }
            else {
                rate = rateRec.getRate();
                deduction = rate.getValue() * rate.getPulse().toPulse(dur);
                
                // A rate-based figure close enough to the balance drop is replaced by the exact
                // drop, and the rate is stored on the event.
                if (Math.abs(totalDeduction - deduction) <= maxPaisaError) {
                    deduction = totalDeduction;
                    event.setRate(rate);
                }
            }
            
            double estError = totalDeduction - deduction;
            
            // Example: last 100, new 90, rate-based deduction 4, maxPaisaError 1: the error is 6,
            // so a misc entry of 6 with balance 94 is placed just before the event, and 94 minus 4
            // gives 90.
            if (Math.abs(estError) > maxPaisaError) {
                addMiscEntry(event.getEventTs() - 1, estError, (lastBalance - estError), ValueSource.ESTIMATED, key, acType);
            }
            
            if (event.getValue() < 0.0) {
                event.setValue(deduction, ValueSource.ESTIMATED, key, acType);
                logger.log.info("Balance known but deduction was missing, updating deduction {}.", deduction);   
            }
            
            return true;
        }
        // Balance unknown: estimate the deduction from the known rate
        else if (rateRec != null && event.getValue() < 0) {
            Rate rate = rateRec.getRate();
            deduction = rate.getValue() * rate.getPulse().toPulse(dur); 
            
            event.setValue(deduction, ValueSource.ESTIMATED, key, acType);
            event.setRate(rate);
            
            logger.log.info("Balance unknown but rate is known, updating deduction {}.", deduction);
            return true;
        }
        else {
            logger.log.warn("Can't estimate without either Rate, Balance. | Ded is already known");
        }
        
        return false;
    }
    
    private boolean estimateBalance(VaadukaEvent entry, String key, AccountType accType, Double newBalance, Double lastBalance) {
        
        // Skips when the new balance is already positive, the previous balance is unknown or
        // negative, the latest maxContinuousEst events are all estimates, or the deduction is
        // unknown.
        if(newBalance != null && newBalance > 0 || lastBalance == null || lastBalance < 0 || allRecentEstimated() || entry.getValue() < 0) {
            logger.log.warn("Exiting estimateBalance entry:{}, lastBalance:{}", entry, lastBalance);
            return false;
        }
        
        // Fill balance as subtract from last entry
        newBalance = lastBalance - entry.getValue();
    
        // Example: last balance 50 and deduction 2 give 48, stored on both the event and the
        // account; a result of zero or below is discarded.
        if(newBalance > 0) {
            logger.log.info("Deduction known but balance was missing, updating balance {}.", newBalance);
            
            entry.setBalance(newBalance,  ValueSource.ESTIMATED, key, accType);
            sim.getAccount(key).setEstimatedBalance(newBalance);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks the estimated events earlier the same day against the balance drop since the nearest
     * parsed event, and either confirms them as CHECKS_OUT or books the mismatch as a misc entry.
     */
    private void crossCheckOld(VaadukaEvent current, VaadukaAccount account) {
        
        if(current == null || account == null || account.getUsableBalance() == null || account.getDeduction() == null || !account.getAccountType().isRupeeAccount) {
            logger.log.warn("Current entry does not have balance | deduction, exiting crossCheckOld");
            return;
        }
        
        List<VaadukaEvent> estimations = new ArrayList<>();
        VaadukaEvent bottom = null;
        
        long day = logger.date.getBeginningOfDay(current.getEventTs());
        
        TableSchema schema = VaadukaEvent.getSchema();
        SelectCriteria sc = schema.getSelCrit("simSerial",sim.getSerial());
        sc.and("eventTs", Operator.GTE, day);
        sc.and("eventTs", Operator.LT, current.getEventTs());
        
        // Collect today's estimated entries above the nearest non-estimated one
        for(VaadukaEvent entry : (List<VaadukaEvent>)schema.list(sc, -1, schema.getColOrd("eventTs", SortOrder.DESC))) {

            // An estimate on another account key falls to the else branch and becomes the bottom,
            // which then fails the PARSED or CHECKS_OUT test below.
            if(entry.getValueType() == ValueSource.ESTIMATED && logger.string.equals(entry.getAccountKey(), current.getAccountKey())) {
                estimations.add(entry);
            }
            else if(entry.getValueType() == ValueSource.BLANK) {
                logger.log.warn("Bottom entry not found with parsed balance, exiting crossCheckOld");
                return;
            }
            else {
                bottom = entry;
                break;
            }
        }
        
        if(estimations.size() == 0 || bottom == null || (bottom != null && bottom.getValueType() != ValueSource.PARSED && bottom.getValueType() != ValueSource.CHECKS_OUT)) {
            logger.log.warn("No immediate estimations found or bottom entry null/un-parsed, exiting crossCheckOld");
            return;
        }
        
        double estDeductionSum = current.getValue();
        double totalDeduction = bottom.getBalance() - current.getBalance();
        // The tolerance grows with the number of estimates, one maxPaisaError each.
        double error = estimations.size() * getEstimationParam("maxPaisaError");
                
        for(VaadukaEvent est : estimations) {
            // -Double.MAX_VALUE marks a deduction that was never set.
            if(est.getValue() == -Double.MAX_VALUE) { 
                logger.log.warn("One of the entries has invalid deduction, exiting crossCheckOld");
                return;
            }
            
            estDeductionSum = estDeductionSum+est.getValue();
        }
        
        AccountType accType = current.getAccountType();
        String key = current.getAccountKey();

        // Example: bottom balance 90, current balance 80 with value 5, estimates of 3 and 2: the
        // drop is 10 and the sum is 10, so the estimates are confirmed.
        if (Math.abs((Math.abs(totalDeduction) - Math.abs(estDeductionSum))) < error) {
            // Update their balance, deduction if perfect match
            VaadukaEvent previous = current;

            for (VaadukaEvent est : estimations) {
                // Balances are rebuilt from newest to oldest by adding back the newer event's
                // deduction; in the example the estimates get 85 and then 88.
                double balance = previous.getBalance() + previous.getValue();

                est.setAccFields(est.getValue(), balance, ValueSource.CHECKS_OUT, key, accType);
                est.update("balance", "valueType", "accountKey", "accountType");
                
                previous = est;
            }
        } else {
            double balance = current.getBalance();
            // The misc entry carries the balance before the current deduction, so it sits one time
            // unit ahead of the current event.
            double finalBalance = (current.getValue() + balance);

            addMiscEntry(current.getEventTs() - 1, (totalDeduction - estDeductionSum), finalBalance, ValueSource.ESTIMATED, key, accType);
        }
    }
    
    /**
     * Writes an UNKNOWN-service MISC event for the SIM, charged to the given account, and inserts
     * it at once.
     */
    private void addMiscEntry(long ts, double ded, double newBal, ValueSource vs, String vAccKey, AccountType accType) {
        logger.log.info("Some unknown deduction has happened creating misc entry.");
        VaadukaEvent misce = new VaadukaEvent(sim.getSerial(), ts, vAccKey, accType, true, VaadukaType.MISC, ServiceType.UNKNOWN, ded, vs, newBal);
        misce.insert();
    }
    
    /**
     * Picks a tariff in three passes and stops at the first that finds one: the newest record
     * saved for the event's number, then the newest by modTs whose rate type matches the event's
     * contact type, then the newest whose fixed-line flag matches.
     */
    private RateRecord findRate(VaadukaEvent event) {
        RateManager rateManager = sim.getRateManager();
        RateBucket rateBucket = rateManager.getBucketFor(event);
        
        List<RateRecord> rateList = rateBucket.getRecords();
        
        if (rateList == null || rateList.size() == 0) {
            logger.log.warn("Can't estimate as RateBucket not found for contact type");
            return null;
        }
        
        RateRecord rateRec = null;
        long rateTs = 0;
        
        // Prefer a rate saved for this exact number
        for (RateRecord rr : rateList) {
            long ts = rr.getTimestampForNumber(event.getNumber());
            
            // A timestamp of 0 means the record has no entry for this number.
            if (ts != 0 && ts > rateTs) {
                rateRec = rr;
                rateTs = ts;
            }
        }
        
        if (rateRec == null) {
            for (RateRecord rr : rateList) {
                if (rr.getRateTypeForNumber(event.getSimSerial()) != event.getContactType())
                    continue;

                // rateTs is still 0 here because the first pass found nothing, so the first
                // matching record is always taken.
                if (rateTs == 0 || rateTs < rr.getModTs()) {
                    rateTs = rr.getModTs();
                    rateRec = rr;
                }
            }
        }
        
        if (rateRec == null) {
            for (RateRecord rr : rateList) {
                CallSmsType cst = rr.getRateTypeForNumber(event.getSimSerial());
                
                // Skips records unless both the record and the contact are fixed-line, or neither
                // is.
                if ((!cst.fixedLine || !event.getContactType().fixedLine) && (cst.fixedLine || event.getContactType().fixedLine))
                    continue;
                
                if (rateTs == 0 || rateTs < rr.getModTs()) {
                    rateTs = rr.getModTs();
                    rateRec = rr;
                }
            }
        }
        
        if (rateRec == null) {
            logger.log.warn("Rate is unknown for contact type");
            return null;
        }
        
        return rateRec;
    }
    
    // Check if limit no of last entries have valueType estimated
    private boolean allRecentEstimated() {
        int limit = getEstimationParam("maxContinuousEst");
        TableSchema schema = VaadukaEvent.getSchema();
        OrderClause oc = schema.getColOrd("eventTs", SortOrder.DESC);
        SelectCriteria sc = schema.getSelCrit("simSerial",sim.getSerial());
        List<VaadukaEvent> statements = schema.list(sc, limit, oc);
        
        for(VaadukaEvent es : statements) {
            if(es.getValueType() != ValueSource.ESTIMATED)
                return false;
        }
        
        // Returns true only when a full set of maxContinuousEst events came back, so a SIM with
        // fewer events never counts as all estimated.
        return statements.size() == limit;
    }
    
    private int getEstimationParam(String field) {
        // Reads an integer from the shared ESTIMATION_CONFIG client value; a missing key reads as
        // 0.
        return logger.ad.master.getGenericClientValue("ESTIMATION_CONFIG", "ESTIMATION_PARAM").optInt(field, 0);
    }
}
