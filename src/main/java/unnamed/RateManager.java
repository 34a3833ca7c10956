/*
 * Infers a tariff rate (a value plus a pulse) from each charged usage and files the usage into one
 * of ten RateBuckets, chosen by service, contact type, roaming flag and direction. For calls,
 * calculateRate builds pulse candidates from deduction over duration and keeps one bucket record
 * per rate that fits all of that record's usages. When a later usage changes a record's rate, the
 * stored VaadukaEvents behind that record are rewritten, and narrowRate may merge a near record
 * with the exact one once enough usages agree. SMS and data rates come straight from the deduction
 * and are grouped by value only. The buckets are the shared state, persisted through
 * toSerialString and fromSerialString under the same ten keys.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class RateManager implements SerialStringable
{
    /**
     * Per-second tolerance in narrowRate: a record counts as near when its cross-multiplied
     * difference from the current rate is below this value times the longer of the two pulse
     * lengths.
     */
    private static final double      narrowTolerance         = 0.1;
    /**
     * Combined usage count of a near record and the exact record that narrowRate needs before it
     * tries to derive one shared rate.
     */
    private static final int         minNarrowCount          = 4;
    /**
     * Step in paise that rateFromUsage snaps its per-usage bounds to, so that ranges from
     * different usages can meet on one value.
     */
    private static final double      roundingStep            = 0.05;
    private static final MuEnvironment environment             = MuEnvironment.get ("RateManager");
    /**
     * The three limits are read once, when the class loads; a key missing from the config gives
     * 0.0.
     */
    private static final double      maxPaisePerSecLimit;
    private static final double      minPaisePerSecLimit;
    private static final double      minPaisePerMinLimit;
    
    /**
     * A static initialiser runs once per class load, so every RateManager in the process shares
     * these limits.
     */
    static
    {
        Json rateParam = environment.ad.master.getGenericClientValue ("RATE_CONFIG", "RATE_PARAM");
        maxPaisePerSecLimit = rateParam.optDouble ("maxPaisePerSec", 0.0);
        minPaisePerSecLimit = rateParam.optDouble ("minPaisePerSec", 0.0);
        minPaisePerMinLimit = rateParam.optDouble ("minPaisePerMin", 0.0);
    }
    
    /**
     * One bucket per RateType. bucketFor and calculateRate pick among them, and toJson, toString
     * and the serial methods all list them in this order.
     */
    RateBucket localCall;
    RateBucket nationalCall;
    RateBucket roamingIncomingCall;
    RateBucket roamingLocalCall;
    RateBucket roamingNationalCall;
    RateBucket localSms;
    RateBucket nationalSms;
    RateBucket roamingLocalSms;
    RateBucket roamingNationalSms;
    RateBucket allData;
    
    /**
     * Every bucket starts empty and non-null; fromSerialString later replaces all ten with
     * whatever the serial form holds.
     */
    public RateManager ()
    {
        localCall = new RateBucket ();
        nationalCall = new RateBucket ();
        roamingIncomingCall = new RateBucket ();
        roamingLocalCall = new RateBucket ();
        roamingNationalCall = new RateBucket ();
        localSms = new RateBucket ();
        nationalSms = new RateBucket ();
        roamingLocalSms = new RateBucket ();
        roamingNationalSms = new RateBucket ();
        allData = new RateBucket ();
    }
    
    /**
     * Emits only the buckets that have records, keyed as in toSerialString, each rendered for the
     * given SIM serial.
     */
    public Json toJson (String simSerailNo)
    {
        Json rateInfo = new Json ();
        if (!localCall.getRecords ().isEmpty ()) rateInfo.put ("localCall", localCall.toJsonArray (simSerailNo));
        if (!nationalCall.getRecords ().isEmpty ()) rateInfo.put ("nationalCall", nationalCall.toJsonArray (simSerailNo));
        if (!roamingIncomingCall.getRecords ().isEmpty ()) rateInfo.put ("roamingIncomingCall", roamingIncomingCall.toJsonArray (simSerailNo));
        if (!roamingLocalCall.getRecords ().isEmpty ()) rateInfo.put ("roamingLocalCall", roamingLocalCall.toJsonArray (simSerailNo));
        if (!roamingNationalCall.getRecords ().isEmpty ())
            rateInfo.put ("roamingNationalCall", roamingNationalCall.toJsonArray (simSerailNo));
        if (!localSms.getRecords ().isEmpty ()) rateInfo.put ("localSms", localSms.toJsonArray (simSerailNo));
        if (!nationalSms.getRecords ().isEmpty ()) rateInfo.put ("nationalSms", nationalSms.toJsonArray (simSerailNo));
        if (!roamingLocalSms.getRecords ().isEmpty ()) rateInfo.put ("roamingLocalSms", roamingLocalSms.toJsonArray (simSerailNo));
        if (!roamingNationalSms.getRecords ().isEmpty ()) rateInfo.put ("roamingNationalSms", roamingNationalSms.toJsonArray (simSerailNo));
        if (!allData.getRecords ().isEmpty ()) rateInfo.put ("allData", allData.toJsonArray (simSerailNo));
        return rateInfo;
    }
    
    /**
     * @param simSerialNo serial of the SIM the usage belongs to
     * @param duration duration in sec
     * @param deduction amount deducted from ULB prepaid perspective in paise
     * @param bytesUsed bytes used for data
     */
    public Rate calculateRate (String simSerialNo,
            int duration,
            double deduction,
            long bytesUsed,
            CallSmsType contactType,
            ServiceType serviceType,
            long receivedTs,
            boolean isRoaming,
            boolean isIncoming,
            String contact,
            String usageContactNo)
    {
        // CALL and SMS are matched by identity; any other service type, null included, takes the
        // data path. Only the call path rewrites stored events or narrows a rate.
        if (ServiceType.CALL == serviceType)
        {
            // A zero or negative duration is rejected before rateFor divides by it, and a missing
            // contact type has no bucket category.
            if (duration <= 0 || deduction <= 0 || contactType == null) return null;
            // For a category that callCategory can't place, bucketFor falls back to
            // roamingNationalCall, but the rateType == null path below returns before the bucket
            // is used.
            RateBucket bucket = bucketFor (serviceType, contactType, isRoaming, isIncoming);
            Collection rateRecords = bucket.getRecords ();
            // Null here means no candidate pulse rounded cleanly and the per-minute fallback fell
            // below its minimum; such a usage is not recorded.
            Rate receivedRate = findCorrectRate (duration, deduction, contact, simSerialNo);
            RateType rateType = callCategory (contactType, isIncoming, isRoaming);
            if (receivedRate == null) return null;
            if (rateType == null)
            {
                // Uncategorised calls skip the buckets. The per-second rate is kept unless the
                // call is international or above maxPaisePerSecLimit. Example: 120 paise over 60 s
                // gives 2.0/sec; with a max of 1.5 the result is per-minute 120 / ceil(60/60) =
                // 120.
                receivedRate = rateFor (RatePulse.PER_SEC, deduction, duration);
                if (contactType == CallSmsType.INTERNATIONAL || receivedRate.getValue () > maxPaisePerSecLimit)
                    return rateFor (RatePulse.PER_MIN, deduction, duration);
                else
                    return receivedRate;
            }
            
            // A bucket with no record list yet gets its first record, holding this usage's
            // duration, zero bytes and its deduction.
            if (rateRecords == null)
            {
                bucket.addRecord (new RateRecord (receivedRate, rateType, receivedTs, duration, 0, deduction, usageContactNo));
                return receivedRate;
            }
            
            Rate finalRate = null;
            RateRecord matchingRateRecord = null;
            // Walks the records in bucket order. The first record for which this usage and all the
            // record's earlier usages share one rate takes the usage and that rate, and the loop
            // stops. matchingRate tries the rounded pulse candidates; uniformRate tries the exact
            // per-minute value.
            Iterator itr = rateRecords.iterator ();
            while (itr.hasNext ())
            {
                matchingRateRecord = (RateRecord) itr.next ();
                Rate matchingRate = matchingRate (deduction, duration, matchingRateRecord.getUsageRecords ());
                Rate uniformRate = uniformRate (deduction, duration, matchingRateRecord.getUsageRecords ());
                if (matchingRate == null && uniformRate == null) continue;
                // notNull chooses between the two results; at least one of them is non-null here.
                finalRate = (Rate) environment.object.notNull (matchingRate, uniformRate);
                // The rate is overwritten before the usage is added, so the record carries the
                // rate that fits its whole usage set, this usage included.
                matchingRateRecord.setRate (finalRate);
                matchingRateRecord.addUsage (receivedTs, duration, 0, deduction, usageContactNo);
                break;
            }
            
            // The record's rate differs from this usage's own estimate, so each event already
            // stored for the record, looked up by SIM serial and usage timestamp, gets the new
            // rate and is updated for rateValueDb and ratePulseDb. The loop runs after addUsage,
            // so it also covers the new usage.
            if (finalRate != null && !finalRate.equals (receivedRate))
            {
                Iterator rateRecordSetItr = matchingRateRecord.getUsageRecords ().iterator ();
                while (rateRecordSetItr.hasNext ())
                {
                    UsageRecord usageRecord = (UsageRecord) rateRecordSetItr.next ();
                    VaadukaEvent vaadukaEvent = (VaadukaEvent) VaadukaEvent.getSchema ().select (simSerialNo, usageRecord.getUsageRecordTS ());
                    if (vaadukaEvent != null)
                    {
                        vaadukaEvent.setRate (finalRate);
                        vaadukaEvent.update ("rateValueDb", "ratePulseDb");
                    }
                    else environment.log.warn ("calculateRate unable to find usageMessage simSerial:{} eventTs:{}", simSerialNo, usageRecord.getUsageRecordTS ());
                }
                // Narrowing starts from the matched record's new rate, not from this usage's
                // estimate.
                return narrowRate (bucket, finalRate, simSerialNo);
            }
            // Reached when no record matched, or when the matched record's rate equals
            // receivedRate. Only an unmatched usage gets a new record.
            if (finalRate == null) bucket.addRecord (new RateRecord (receivedRate, rateType, receivedTs, duration, 0, deduction, usageContactNo));
            // receivedRate reaches this point either as a new record's rate or as the matched
            // record's unchanged rate.
            return narrowRate (bucket, receivedRate, simSerialNo);
        }
        else if (ServiceType.SMS == serviceType)
        {
            // SMS needs only a contact type; the deduction is not checked, so zero or negative
            // amounts still form a rate.
            if (contactType == null) return null;
            
            RateBucket smsBucket = bucketFor (serviceType, contactType, isRoaming, isIncoming);
            Collection smsRateRecords = smsBucket.getRecords ();
            // The SMS rate is the deduction rounded to whole paise per message: 1.4 becomes 1 and
            // 1.5 becomes 2.
            Rate smsRate = smsRate (deduction);
            RateType smsType = smsCategory (contactType, isRoaming);
            // Uncategorised SMS are priced the same way but never stored.
            if (smsType == null)
            {
                smsRate = new Rate (Math.round (deduction), RatePulse.PER_SMS);
                return smsRate;
            }
            // A bucket with no record list gets its first record built from this usage.
            if (smsRateRecords == null)
            {
                smsBucket.addRecord (new RateRecord (smsRate, smsType, receivedTs, duration, 0, deduction, usageContactNo));
                return smsRate;
            }
            
            Iterator<RateRecord> itr = smsRateRecords.iterator ();
            while (itr.hasNext ())
            {
                RateRecord rateRecord = itr.next ();
                // Records match on value alone. The first record whose rate equals the rounded
                // deduction takes the SMS; if none does, a new record is added after the loop.
                if (ratesEqual (rateRecord.getRate (), smsRate))
                {
                    rateRecord.addUsage (receivedTs, 0, 0, deduction, usageContactNo);
                    return smsRate;
                }
            }
            smsBucket.addRecord (new RateRecord (smsRate, smsType, receivedTs, 0, 0, deduction, usageContactNo));
            return smsRate;
        }
        else
        {
            // Non-positive byte counts are dropped before dataRate divides by a size derived from
            // them.
            if (bytesUsed <= 0) return null;
            
            // Data never goes through bucketFor; every data usage lands in allData, whatever its
            // contact type or roaming flag.
            RateBucket dataBucket = allData;
            Collection dataRateRecords = dataBucket.getRecords ();
            Rate dataRate = dataRate (deduction, bytesUsed);
            RateType dataType = RateType.ALL_DATA;
            
            if (dataRateRecords == null)
            {
                dataBucket.addRecord (new RateRecord (dataRate, dataType, receivedTs, 0, bytesUsed, deduction, usageContactNo));
                return dataRate;
            }
            
            Iterator<RateRecord> itr = dataRateRecords.iterator ();
            while (itr.hasNext ())
            {
                RateRecord rateRecord = itr.next ();
                // As with SMS, the first record with the same value takes the usage and the method
                // returns; the pulse is not compared.
                if (ratesEqualValue (rateRecord.getRate (), dataRate))
                {
                    rateRecord.addUsage (receivedTs, 0, bytesUsed, deduction, usageContactNo);
                    return dataRate;
                }
            }
            
            Rate rate = dataRate;
            dataBucket.addRecord (new RateRecord (rate, dataType, receivedTs, 0, bytesUsed, deduction, usageContactNo));
            return rate;
        }
    }
    
    @Override
    public String toString ()
    {
        // Relies on each RateBucket's own toString.
        StringBuilder strBuilder = new StringBuilder ();
        strBuilder = strBuilder.append ("RateManager{");
        strBuilder.append ("localCall: ").append (localCall).append (", ");
        strBuilder.append ("nationalCall: ").append (nationalCall).append (", ");
        strBuilder.append ("roamingIncomingCall: ").append (roamingIncomingCall).append (", ");
        strBuilder.append ("roamingLocalCall: ").append (roamingLocalCall).append (", ");
        strBuilder.append ("roamingNationalCall: ").append (roamingNationalCall).append (", ");
        strBuilder.append ("localSms: ").append (localSms).append (", ");
        strBuilder.append ("nationalSms: ").append (nationalSms).append (", ");
        strBuilder.append ("roamingLocalSms: ").append (roamingLocalSms).append (", ");
        strBuilder.append ("roamingNationalSms: ").append (roamingNationalSms).append (", ");
        strBuilder.append ("allData: ").append (allData).append ("}");
        
        return strBuilder.toString ();
    }
    
    @Override
    public String toSerialString ()
    {
        // The bucket objects themselves go into the Json, so their serial form is whatever Json
        // makes of a RateBucket; fromSerialString reads back the same keys.
        Json json = new Json ();
        json.put ("localCall", localCall);
        json.put ("nationalCall", nationalCall);
        json.put ("roamingIncomingCall", roamingIncomingCall);
        json.put ("roamingLocalCall", roamingLocalCall);
        json.put ("roamingNationalCall", roamingNationalCall);
        json.put ("localSms", localSms);
        json.put ("nationalSms", nationalSms);
        json.put ("roamingLocalSms", roamingLocalSms);
        json.put ("roamingNationalSms", roamingNationalSms);
        json.put ("allData", allData);
        return json.toString ();
    }
    
    @Override
    public void fromSerialString (final String serrialString)
    {
        // Each field is replaced by params.opt for its key, with RateBucket as the target type, so
        // state from before this call is discarded.
        Json params = environment.string.toJson (serrialString);
        localCall = (RateBucket) params.opt ("localCall", RateBucket.class);
        nationalCall = (RateBucket) params.opt ("nationalCall", RateBucket.class);
        roamingIncomingCall = (RateBucket) params.opt ("roamingIncomingCall", RateBucket.class);
        roamingLocalCall = (RateBucket) params.opt ("roamingLocalCall", RateBucket.class);
        roamingNationalCall = (RateBucket) params.opt ("roamingNationalCall", RateBucket.class);
        localSms = (RateBucket) params.opt ("localSms", RateBucket.class);
        nationalSms = (RateBucket) params.opt ("nationalSms", RateBucket.class);
        roamingLocalSms = (RateBucket) params.opt ("roamingLocalSms", RateBucket.class);
        roamingNationalSms = (RateBucket) params.opt ("roamingNationalSms", RateBucket.class);
        allData = (RateBucket) params.opt ("allData", RateBucket.class);
    }
    
    /**
     * The event's subtype acts as the service type, so an event resolves to the same bucket that
     * calculateRate chose for the same flags.
     */
    public RateBucket getBucketFor (VaadukaEvent event)
    {
        return bucketFor (event.getSubType (), event.getContactType (), event.isRoaming (), event.isIncoming ());
    }
    
    /**
     * When the category is null, each service falls through to its last bucket:
     * roamingNationalCall for calls, roamingNationalSms for SMS. Any other service type, null
     * included, maps to allData, because CALL.equals(null) is false.
     */
    RateBucket bucketFor (ServiceType servType,
            CallSmsType contactType,
            boolean isRoaming,
            boolean isIncoming)
    {
        if (ServiceType.CALL.equals (servType))
        {
            RateType cat = callCategory (contactType, isIncoming, isRoaming);
            if (RateType.LOCAL_CALL == cat)
                return localCall;
            else if (RateType.NATIONAL_CALL == cat)
                return nationalCall;
            else if (RateType.ROAMING_INCOMING_CALL == cat)
                return roamingIncomingCall;
            else if (RateType.ROAMING_LOCAL_CALL == cat)
                return roamingLocalCall;
            else return roamingNationalCall;
        }
        else if (ServiceType.SMS.equals (servType))
        {
            RateType smsCat = smsCategory (contactType, isRoaming);
            if (RateType.LOCAL_SMS == smsCat)
                return localSms;
            else if (RateType.NATIONAL_SMS == smsCat)
                return nationalSms;
            else if (RateType.ROAMING_LOCAL_SMS == smsCat)
                return roamingLocalSms;
            else return roamingNationalSms;
        }
        else return allData;
    }
    
    /**
     * Tries the candidates finer pulse first and returns the first one roundRate accepts, subject
     * to the limits. Example: 30 paise over 60 s gives 0.5/sec; if that is within the limits,
     * roundRate keeps 0.5 and the search ends without trying coarser pulses.
     */
    private Rate findCorrectRate (int duration,
            double deduction,
            String number,
            String simSerialNo)
    {
        Rate correctRate = null;
        Rate validPerSecRate = null;
        
        ArrayList<Rate> probableRates = buildRateCandidates (duration, deduction);
        for (Rate rate: probableRates)
        {
            double value = rate.getValue ();
            RatePulse pulse = rate.getPulse ();
            
            // Only the per-second candidate enters here, and it is remembered for the fallback
            // below. Outside the per-second limits the search stops at once, so no coarser pulse
            // is tried.
            if (pulse.secondPulse && RatePulse.PER_SEC.equals (rate.getPulse ()))
            {
                if (value > maxPaisePerSecLimit || value < minPaisePerSecLimit)
                {
                    validPerSecRate = rate;
                    break;
                }
                else
                {
                    validPerSecRate = rate;
                }
            }
            else if (!pulse.secondPulse && value < minPaisePerMinLimit)
            {
                // A non-second pulse below the per-minute minimum also ends the search without a
                // result.
                break;
            }
            
            // A candidate that fails rounding moves the search on to the next pulse.
            if (roundRate (rate) == null) continue;
            correctRate = roundRate (rate);
            break;
        }
        
        // Applies only when the per-second value broke the limits and nothing rounded: the
        // per-minute rate is used if it reaches minPaisePerMinLimit, otherwise the result stays
        // null.
        if (validPerSecRate != null && (validPerSecRate.getValue () > maxPaisePerSecLimit || validPerSecRate.getValue () < minPaisePerSecLimit) && correctRate == null)
        {
            Rate per60SecRate = rateFor (RatePulse.PER_MIN, deduction, duration);
            if (per60SecRate.getValue () >= minPaisePerMinLimit) correctRate = per60SecRate;
        }
        
        environment.log.info ("correct rate is {}", correctRate);
        return correctRate;
    }
    
    /**
     * Keeps the rounded form of each candidate that rounds cleanly and whose raw value lies within
     * the per-second limits, whatever its pulse; the order follows buildRateCandidates.
     */
    private ArrayList collectValidRates (int duration, double deduction)
    {
        ArrayList<Rate> probableRates = buildRateCandidates (duration, deduction);
        ArrayList<Rate> validRates = new ArrayList<> ();
        for (Rate rate: probableRates)
        {
            if (roundRate (rate) != null && rate.getValue () >= minPaisePerSecLimit && rate.getValue () <= maxPaisePerSecLimit)
                validRates.add (roundRate (rate));
        }
        return validRates;
    }
    
    /**
     * Always builds four candidates, in the order per-second, per-two-second, per-three-second,
     * per-minute; findCorrectRate and matchingRate rely on this order to prefer finer pulses.
     */
    private ArrayList buildRateCandidates (int duration, double deduction)
    {
        ArrayList<Rate> receivedRates = new ArrayList<> ();
        ArrayList<RatePulse> rateTypes = new ArrayList<> ();
        rateTypes.add (RatePulse.PER_SEC);
        rateTypes.add (RatePulse.PER_TWO_SEC);
        rateTypes.add (RatePulse.PER_THREE_SEC);
        rateTypes.add (RatePulse.PER_MIN);
        for (RatePulse rateType: rateTypes)
        {
            Rate receivedRate = rateFor (rateType, deduction, duration);
            receivedRates.add (receivedRate);
        }
        return receivedRates;
    }
    
    private Rate rateFor (RatePulse pulseType,
            double deduction,
            int duration)
    {
        Rate receivedRate;
        // Multi-second pulses count their units as duration divided by pulse length, rounded half
        // up: 5 s is round(2.5) = 3 two-second units, and 7 s is round(2.33) = 2 three-second
        // units. A 1 s call gives 0 three-second units, and the double division then yields
        // Infinity.
        switch (pulseType)
        {
            case PER_SEC:
                receivedRate = new Rate (deduction / duration, RatePulse.PER_SEC);
                break;
            case PER_TWO_SEC:
                receivedRate = new Rate (deduction / Math.round (duration / 2.0), RatePulse.PER_TWO_SEC);
                break;
            case PER_THREE_SEC:
                receivedRate = new Rate (deduction / Math.round (duration / 3.0), RatePulse.PER_THREE_SEC);
                break;
            case PER_MIN:
                // The cast applies to deduction only, dropping its fraction before the division by
                // started minutes: 90.7 paise over 61 s gives 90 / 2 = 45 per minute.
                receivedRate = new Rate ((int) deduction / Math.ceil (duration / 60.0), RatePulse.PER_MIN);
                break;
            // Any other pulse is treated as per-second.
            default:
                receivedRate = new Rate (deduction / duration, RatePulse.PER_SEC);
                break;
        }
        
        return receivedRate;
    }
    
    /**
     * Accepts a rate whose two-decimal value is a multiple of 0.05. For a non-minute pulse it
     * falls back to the one-decimal value when isRoundTo passes it. Otherwise the result is null
     * unless the raw value is whole. Examples: 0.35/sec stays 0.35; 0.3333/sec gives 0.33, which
     * fails, so it becomes 0.3; per-minute 33.33 returns null; per-minute 45.0 stays 45.0.
     */
    private Rate roundRate (Rate rate)
    {
        double twoDecimalRate = Math.round (rate.getValue () * 100) / 100d;
        double oneDecimalRate = Math.round (rate.getValue () * 10) / 10d;
        boolean isOneDecimal = rate.getPulse () != RatePulse.PER_MIN && isRoundTo (oneDecimalRate, 1);
        
        if (isOneDecimal || isRoundTo (twoDecimalRate, 2))
        {
            if (isRoundTo (twoDecimalRate, 2))
                rate = new Rate (twoDecimalRate, rate.getPulse ());
            else rate = new Rate (oneDecimalRate, rate.getPulse ());
        }
        else if (!isRoundTo (rate.getValue (), 0)) rate = null;
        
        return rate;
    }
    
    private Rate smsRate (double deduction)
    {
        Rate smsRate;
        smsRate = new Rate (Math.round (deduction), RatePulse.PER_SMS);
        return smsRate;
    }
    
    private Rate dataRate (double deduction, long bytesUsed)
    {
        double perTenKBRate;
        Rate dataRate;
        // Bytes become whole KB, then are raised to the next multiple of 10 strictly above, so an
        // exact multiple still gains 10. 25600 bytes is 25 KB, charged as 30; 20 KB is also
        // charged as 30. With 6 paise over 30 KB the rate is round(6 × 10 / 30) = 2 per 10 KB.
        double dataUsageInKB = Math.round ((bytesUsed / 1024D));
        double effDataUsageInKB = dataUsageInKB + ((double) 10 - (dataUsageInKB % (double) 10));
        perTenKBRate = deduction * (double) 10 / (double) effDataUsageInKB;
        perTenKBRate = Math.round (perTenKBRate);
        dataRate = new Rate (perTenKBRate, RatePulse.PER_TEN_KB);
        return dataRate;
    }
    
    /**
     * With digit 2 and exactly two digits after the point in the string form, checks that those
     * hundredths are a multiple of 5 (0.35 passes, 0.37 fails). Otherwise it checks that the value
     * times 10^digit is whole, so digit 0 tests for an integer and "0.5" passes for digit 2.
     */
    private boolean isRoundTo (double doubleVal, int digit)
    {
        int multiple = (int) Math.pow (10, digit);
        String strRate = String.valueOf (doubleVal);
        int index = strRate.indexOf ('.');
        
        if (digit == 2 && index > -1 && ((strRate.length () - index) - 2) == 1)
        {
            int decimalTwoDigit = Integer.parseInt (strRate.substring (index + 1, index + 3));
            if (decimalTwoDigit % 5 == 0) return true;
            else return false;
        }
        else return ((doubleVal * multiple) % 1) == 0;
    }
    
    /**
     * Compares the per-minute rate of the new usage with the per-minute rate of each stored usage
     * by exact double equality; an empty set matches trivially and returns the reference rate.
     */
    private Rate uniformRate (double deduction,
            int duration,
            Set usageRecords)
    {
        Rate referenceRate = rateFor (RatePulse.PER_MIN, deduction, duration);
        Iterator itr = usageRecords.iterator ();
        boolean isMatched = true;
        
        while (itr.hasNext ())
        {
            UsageRecord usageRecord = (UsageRecord) itr.next ();
            Rate matchingRate = rateFor (RatePulse.PER_MIN, usageRecord.getUsageDeduction (), usageRecord.getUsageDuration ());
            if (Double.compare (matchingRate.getValue (), referenceRate.getValue ()) == 0) continue;
            
            isMatched = false;
            break;
        }
        return isMatched ? referenceRate : null;
    }
    
    /**
     * For each valid candidate of the new usage, recomputes every stored usage under the same
     * pulse, rounds it and requires exactly the same value. Returns the first candidate all usages
     * agree on; with no stored usages, that is simply the first valid candidate.
     */
    private Rate matchingRate (double deduction,
            int duration,
            Set usageRecords)
    {
        ArrayList<Rate> validRates = collectValidRates (duration, deduction);
        
        for (Rate rate: validRates)
        {
            boolean isMatched = true;
            Iterator itr = usageRecords.iterator ();
            while (itr.hasNext ())
            {
                UsageRecord usageRecord = (UsageRecord) itr.next ();
                Rate matchingRate = rateFor (rate.getPulse (), usageRecord.getUsageDeduction (), usageRecord.getUsageDuration ());
                Rate roundedRate = roundRate (matchingRate);
                
                if (roundedRate == null || Double.compare (rate.getValue (), roundedRate.getValue ()) != 0)
                {
                    isMatched = false;
                    break;
                }
            }
            if (isMatched) return rate;
        }
        return null;
    }
    
    /**
     * Compares values only and ignores the pulse; Double.compare also treats NaN as equal to
     * itself.
     */
    private boolean ratesEqual (Rate rate1, Rate rate2)
    {
        return Double.compare (rate1.getValue (), rate2.getValue ()) == 0;
    }
    
    /**
     * The same value-only comparison, used for data records.
     */
    private boolean ratesEqualValue (Rate rate1, Rate rate2)
    {
        return Double.compare (rate1.getValue (), rate2.getValue ()) == 0;
    }
    
    /**
     * The tests run in a fixed order and the first match wins, so a later test only sees the cases
     * the earlier ones let through. Any contact type left over returns null, unless the call is
     * both roaming and incoming, which returns ROAMING_INCOMING_CALL whatever the type.
     */
    private RateType callCategory (CallSmsType calleeType,
            boolean isIncoming,
            boolean isRoaming)
    {
        if (CallSmsType.IN_NET_LOCAL.equals (calleeType)
                || CallSmsType.OFF_NET_LOCAL.equals (calleeType)
                || (CallSmsType.FIXED_LINE_LOCAL.equals (calleeType) && !isRoaming)) return RateType.LOCAL_CALL;
                
        if (CallSmsType.IN_NET_NATIONAL.equals (calleeType)
                || CallSmsType.OFF_NET_NATIONAL.equals (calleeType)
                || (CallSmsType.FIXED_LINE_NATIONAL.equals (calleeType) && !isRoaming)) return RateType.NATIONAL_CALL;
                
        if (isIncoming && isRoaming) return RateType.ROAMING_INCOMING_CALL;
        
        if (CallSmsType.IN_NET_LOCAL.equals (calleeType)
                || CallSmsType.OFF_NET_LOCAL.equals (calleeType)
                || (CallSmsType.FIXED_LINE_LOCAL.equals (calleeType) &&
                        isRoaming)) return RateType.ROAMING_LOCAL_CALL;
                        
        if ((isRoaming && CallSmsType.IN_NET_NATIONAL.equals (calleeType))
                || CallSmsType.OFF_NET_NATIONAL.equals (calleeType)
                || CallSmsType.FIXED_LINE_NATIONAL.equals (calleeType)) return RateType.ROAMING_NATIONAL_CALL;
                
        return null;
    }
    
    /**
     * Uses the same first-match order as callCategory. Direction plays no part, and types outside
     * the four in-net and off-net local and national kinds return null.
     */
    private RateType smsCategory (CallSmsType suType, boolean isRoaming)
    {
        if (CallSmsType.IN_NET_LOCAL.equals (suType)
                || (CallSmsType.OFF_NET_LOCAL.equals (suType) && !isRoaming)) return RateType.LOCAL_SMS;
                
        if (CallSmsType.IN_NET_NATIONAL.equals (suType)
                || (CallSmsType.OFF_NET_NATIONAL.equals (suType) &&
                        !isRoaming)) return RateType.NATIONAL_SMS;
                        
        if ((isRoaming && CallSmsType.IN_NET_LOCAL.equals (suType))
                || (CallSmsType.OFF_NET_LOCAL.equals (suType))) return RateType.ROAMING_LOCAL_SMS;
                
        if ((isRoaming && CallSmsType.IN_NET_NATIONAL.equals (suType))
                || (CallSmsType.OFF_NET_NATIONAL.equals (suType))) return RateType.ROAMING_NATIONAL_SMS;
                
        return null;
    }
    
    /**
     * Narrowing needs at least two records and a non-minute rate, and it can replace the bucket's
     * whole record list.
     */
    private Rate narrowRate (RateBucket bucket, Rate correctRate, String simSerialNo)
    {
        List<RateRecord> rateRecords = bucket.getRecords ();
        if (rateRecords == null || rateRecords.size () <= 1 || RatePulse.PER_MIN == correctRate.getPulse ()) return correctRate;
        
        List<RateRecord> perSecRateRecords = new ArrayList<> ();
        List<RateRecord> perTwoSecRateRecords = new ArrayList<> ();
        for (RateRecord rateRecord: rateRecords)
        {
            // Records with second-based pulses are compared below; all others go straight to the
            // far list and survive any narrowing untouched.
            if (rateRecord.getRate ().getPulse ().secondPulse)
                perSecRateRecords.add (rateRecord);
            else perTwoSecRateRecords.add (rateRecord);
        }
        RateRecord exactRateRecord = null;
        List<RateRecord> nearRateRecords = new ArrayList<> ();
        List<RateRecord> farRateRecords = new ArrayList<> ();
        for (RateRecord rateRecord: perSecRateRecords)
        {
            // Example: a current rate of 0.5/sec against a record at 1.05 per two seconds gives
            // 1.05 × 1 against 0.5 × 2, a difference of 0.05. That is below 0.1 × 2 = 0.2, so the
            // record is near.
            double correctRateSecond = pulseSeconds (correctRate.getPulse ());
            double rateRecordSecond = pulseSeconds (rateRecord.getRate ().getPulse ());
            
            // cross-multiply so that rates with different pulses can be compared
            double s2MultiplyD2 = rateRecord.getRate ().getValue () * correctRateSecond;
            double s1MultiplyD1 = correctRate.getValue () * rateRecordSecond;
            double difference = environment.number.round (Math.abs ((s2MultiplyD2 - s1MultiplyD1)), 2);
            double maxSecond = Math.max (correctRateSecond, rateRecordSecond);
            
            // Exactness uses Rate.equals; if several records equal the current rate, the last one
            // seen is kept.
            if (rateRecord.getRate ().equals (correctRate)) exactRateRecord = rateRecord;
            else if (narrowTolerance * maxSecond > difference) nearRateRecords.add (rateRecord);
            else farRateRecords.add (rateRecord);
        }
        
        farRateRecords.addAll (perTwoSecRateRecords);
        // Narrowing needs both an exact record and at least one near record.
        if (exactRateRecord == null || nearRateRecords.size () == 0) return correctRate;
        
        // Near records are tried in bucket order; the first with enough combined usages whose
        // union yields a single rate wins.
        for (RateRecord nearRateRecord: nearRateRecords)
        {
            if (nearRateRecord.getUsageRecords ().size () + exactRateRecord.getUsageRecords ().size () >= minNarrowCount)
            {
                ArrayList finalUsageRecords = new ArrayList ();
                finalUsageRecords.addAll (nearRateRecord.getUsageRecords ());
                finalUsageRecords.addAll (exactRateRecord.getUsageRecords ());
                
                Rate narrowRate = rateFromUsage (finalUsageRecords);
                environment.log.trace ("narrowed rate is {}",narrowRate);
                if (narrowRate == null) continue;
                
                // The new record list is the far records plus the merged near record, so the exact
                // record and every other near record drop out of the bucket.
                List<RateRecord> updatedRateRecords = new ArrayList<> (farRateRecords);
                Iterator rateRecordSetItr = finalUsageRecords.iterator ();
                /*updating stored rate of the event behind each usage record*/
                while (rateRecordSetItr.hasNext ())
                {
                    UsageRecord usageRecord = (UsageRecord) rateRecordSetItr.next ();
                    VaadukaEvent vaadukaEvent = (VaadukaEvent) VaadukaEvent.getSchema ().select (simSerialNo, usageRecord.getUsageRecordTS ());
                    // Missing events are skipped here without a log entry.
                    if (vaadukaEvent == null) continue;
                    vaadukaEvent.setRate (narrowRate);
                    vaadukaEvent.update ("rateValueDb", "ratePulseDb");
                }
                
                // The exact record's usages are merged into the near record, which then carries
                // the narrowed rate.
                nearRateRecord.addUsageRecords (finalUsageRecords);
                nearRateRecord.setRate (narrowRate);
                updatedRateRecords.add (nearRateRecord);
                bucket.setRecords (updatedRateRecords);
                return narrowRate;
            }
        }
        return correctRate;
    }
    
    /**
     * Pulse length in seconds for the cross-multiplication; every pulse other than two- and
     * three-second counts as 1.
     */
    private int pulseSeconds (RatePulse pulse)
    {
        switch (pulse)
        {
            case PER_TWO_SEC:
                return 2;
            case PER_THREE_SEC:
                return 3;
            default:
                return 1;
        }
    }
    
    /**
     * Starts each pulse's range from the configured per-second limits scaled by pulse length, then
     * narrows it usage by usage. Each usage's deduction is widened to floor − 1 and ceil + 1
     * paise, divided by its pulse units, and each bound is snapped to the nearest 0.05. Example:
     * 10 paise over 20 s gives 0.45 to 0.55 per second, 0.9 to 1.1 per two seconds, and 9/7 to
     * 11/7, snapped to 1.30 to 1.55, per three seconds.
     */
    private Rate rateFromUsage (Collection usages)
    {
        double perSecRateMin = minPaisePerSecLimit;
        double perSecRateMax = maxPaisePerSecLimit;
        double perTwoSecRateMin = minPaisePerSecLimit * 2;
        double perTwoSecRateMax = maxPaisePerSecLimit * 2;
        double perThreeSecRateMin = minPaisePerSecLimit * 3;
        double perThreeSecRateMax = maxPaisePerSecLimit * 3;
        
        Iterator itr = usages.iterator ();
        while (itr.hasNext ())
        {
            UsageRecord usage = (UsageRecord) itr.next ();
            double currentDeduction = usage.getUsageDeduction ();
            int currentDuration = usage.getUsageDuration ();
            
            double tmpDeductionMin = Math.floor (currentDeduction) - 1;
            double tmpDeductionMax = Math.ceil (currentDeduction) + 1;
            
            double perSecRateMinFloor = environment.number.round (Math.round ((tmpDeductionMin / currentDuration) / roundingStep) * roundingStep, 2);
            double perSecRateMaxCeil = environment.number.round (Math.round ((tmpDeductionMax / currentDuration) / roundingStep) * roundingStep, 2);
            
            double perTwoSecRateMinFloor = environment.number.round (Math.round ((tmpDeductionMin / Math.round (currentDuration / 2D)) / roundingStep) * roundingStep, 2);
            double perTwoSecRateMaxCeil = environment.number.round (Math.round ((tmpDeductionMax / Math.round (currentDuration / 2D)) / roundingStep) * roundingStep, 2);
            
            double perThreeSecRateMinFloor = environment.number.round (Math.round ((tmpDeductionMin / Math.round (currentDuration / 3D)) / roundingStep) * roundingStep, 2);
            double perThreeSecRateMaxCeil = environment.number.round (Math.round ((tmpDeductionMax / Math.round (currentDuration / 3D)) / roundingStep) * roundingStep, 2);
            
            // Intersects with the running range: the minimum only rises and the maximum only
            // falls, so after all usages each range holds only values that every usage allows.
            perSecRateMin = Math.max (perSecRateMin, perSecRateMinFloor);
            perSecRateMax = Math.min (perSecRateMax, perSecRateMaxCeil);
            
            perTwoSecRateMin = Math.max (perTwoSecRateMin, perTwoSecRateMinFloor);
            perTwoSecRateMax = Math.min (perTwoSecRateMax, perTwoSecRateMaxCeil);
            
            perThreeSecRateMin = Math.max (perThreeSecRateMin, perThreeSecRateMinFloor);
            perThreeSecRateMax = Math.min (perThreeSecRateMax, perThreeSecRateMaxCeil);
        }
        
        // A rate comes out only when exactly one pulse's range has shrunk to a single value and
        // both others are empty (minimum above maximum); any other combination gives null.
        if (Double.compare (perSecRateMin, perSecRateMax) == 0 && Double.compare (perTwoSecRateMin, perTwoSecRateMax) == 1 && Double.compare (perThreeSecRateMin, perThreeSecRateMax) == 1) return new Rate (perSecRateMax, RatePulse.PER_SEC);
        else if (Double.compare (perSecRateMin, perSecRateMax) == 1 && Double.compare (perTwoSecRateMin, perTwoSecRateMax) == 0 && Double.compare (perThreeSecRateMin, perThreeSecRateMax) == 1) return new Rate (perTwoSecRateMax, RatePulse.PER_TWO_SEC);
        else if (Double.compare (perSecRateMin, perSecRateMax) == 1 && Double.compare (perTwoSecRateMin, perTwoSecRateMax) == 1 && Double.compare (perThreeSecRateMin, perThreeSecRateMax) == 0) return new Rate (perThreeSecRateMin, RatePulse.PER_THREE_SEC);
        else return null;
    }
}
