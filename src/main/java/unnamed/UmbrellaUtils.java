/*
 * Builds JSON payloads for app screens from services reached through the shared MuEnvironment:
 * plan suggestions for a SIM, the naya message feed, per-SIM summaries, family recharge reminders,
 * data, talk-time and bill views, per-app usage, and the start of an offer fetch. Each builder
 * reads configuration and records through utils, shapes them into a Json or JsonArray and returns
 * it. Suggestions flow from getSuggestions through mapSuggestionsToPlans and getSimOperatorPlans
 * into the recharge monitor's pack builder. SMS and ROAMING account types instead go through
 * getTagSuggestions. Apart from the timer, only initOffers keeps state, in the offers field.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UmbrellaUtils {

    /**
     * Every method reaches logging, dates, strings, app settings and the services under utils.ad
     * through this one object.
     */
    private static MuEnvironment utils = MuEnvironment.get("UmbrellaUtils");
    /**
     * Each timed builder assigns a new TaskTimer here before its first tick, so the field holds
     * the timer of the most recent call.
     */
    private static TaskTimer timer;
    /**
     * Only initOffers assigns this field, replacing any fetcher started earlier.
     */
    private static ThirdPartyOfferFetcher offers;

    /**
     * Maps recharge tags to the flags to request. Data tags add "lowBalance", plus "validity" when
     * validityRequired is set. Voice-like tags add only "validity", and only when it is required.
     * The contains checks keep each flag at most once. Example: tags resolving to DATA_3G then
     * VOICE give ["validity","lowBalance"] with validityRequired true, and ["lowBalance"] with
     * false.
     */
    static JsonArray getValidityFlags(JsonArray tagsJA, boolean validityRequired) {
        JsonArray flagsJA = new JsonArray();
        for(String tag: (Iterable<String>) tagsJA) {
            RechargeTag ptag = RechargeTag.getTag(tag);
            // An unrecognised tag ends the scan and returns the flags gathered so far, so tags
            // after it are never looked at.
            if( ptag == null) return flagsJA;
            // RechargeTag constants not listed in either group add no flag, because the switch has
            // no default branch.
            switch (ptag) {
                case DATA_2G:
                case DATA_3G:
                case DATA_4G:
                    if ((!flagsJA.contains("validity")) && (validityRequired))
                        flagsJA.add("validity");
                    if (!flagsJA.contains("lowBalance"))
                        flagsJA.add("lowBalance");
                    break;

                case VOICE:
                case SMS:
                case INNET:
                case OFFNET:
                case ROAMING:
                case PROMO:
                case RATE_CUTTER:
                    if ((!flagsJA.contains("validity")) && (validityRequired))
                        flagsJA.add("validity");
                    break;

            }
        }
        return flagsJA;
    }

    /**
     * Takes the model-based path when the account type yields both a suggestion category string
     * and a PlanCategory. That path reads the SIM's stored SuggestionModel and takes that
     * category's SuggestionPlan list. It joins each plan to the operator plan with the same rc and
     * mode and builds one pack per match, in suggestion order, truncated to requiredCount.
     * Otherwise SMS and ROAMING types fall back to tag matching, whose result is not truncated,
     * and every other type gets an empty array.
     */
    public static JsonArray getSuggestions(String simSerial, String accountType, int requiredCount) {
        JsonArray suggestedPacksJA = new JsonArray();
        String category = AccountType.getType(accountType).sugCategory;
        PlanCategory planCategory = PlanCategory.fromAccountType(accountType);
        if((category != null) && (planCategory != null)) {
            SuggestionModel suggestionModel = (SuggestionModel) SuggestionModel.find(SuggestionModel.class,
                    "SuggestionModel", simSerial);
            utils.log.debug("Get suggestions model {}", suggestionModel);

            // With no stored model for this SIM there is nothing to rank, so the caller gets an
            // empty array rather than null.
            if(suggestionModel == null) {
                utils.log.error("No suggestions found for the sim {}. Returning Empty", simSerial);
                return suggestedPacksJA;
            }

            //Get Suggestions by category.
            CategorySuggestion categorySuggestions =
                    (CategorySuggestion) suggestionModel.getValue().get(category);

            if(categorySuggestions == null) {
                utils.log.error("No category suggestions found for the sim {}. Returning Empty", simSerial);
                return suggestedPacksJA;
            }

            Json accountJson =
                    utils.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
            // These four values can be null when the SIM record lacks the key; they are passed
            // unchanged to the pack builder for every suggestion.
            String op = accountJson.optString("op", null);
            String cir = accountJson.optString("cir", null);
            String opStr = accountJson.optString("operator", null);
            String crStr = accountJson.optString("circle", null);

            List<SuggestionPlan> allSugPlans = categorySuggestions.getSuggestions();
            // The join is built once up front, so each suggestion below costs one map lookup
            // instead of a scan over all operator plans.
            Map<SuggestionPlan, Json> sugPlansMap = mapSuggestionsToPlans(simSerial, allSugPlans);

            for(SuggestionPlan sugPlan: allSugPlans) {
                Json opPlanJson = sugPlansMap.get(sugPlan);
                // A suggestion whose rc and mode match no current operator plan for this SIM's
                // operator and circle is skipped.
                if(opPlanJson == null) continue;

                Json currPlanJson = opPlanJson.optJson("currentPlanEdited");
                Json packJson = utils.ad.rechargeMonitor.getRechargePackJson(simSerial,
                        opPlanJson, true, op, cir, opStr, crStr, sugPlan);

                // Packs the recharge monitor returns as null are dropped, so the result can hold
                // fewer than requiredCount entries even before truncation.
                if(packJson != null) {
                    packJson.put("savings", sugPlan.getSavings());
                    packJson.put("justificationText", sugPlan.getJustification());

                    String primaryBenefit = currPlanJson.optString("primaryBenefit", null);
                    // "benefit" is written only when the current plan names a primary benefit, so
                    // otherwise any value the pack builder put there stays.
                    if(primaryBenefit != null) packJson.put("benefit", primaryBenefit);

                    utils.log.debug("Suggested Plan sim {} category {} is {}", simSerial, category, packJson);
                    suggestedPacksJA.add(packJson);
                }
            }

            // Example: five packs built with requiredCount 3 keep the first three in
            // suggestion-list order.
            if (suggestedPacksJA.size() > requiredCount)
                suggestedPacksJA = suggestedPacksJA.subList(0, requiredCount);
        } else {
            utils.log.debug("No Suggestion category found for account type {} {}", accountType, category);
            AccountType actualAccType = AccountType.getType(accountType);

            // Only these two types have a fallback; the category string is reused as the tag name
            // that plans must carry.
            if((actualAccType == AccountType.SMS) || (actualAccType == AccountType.ROAMING)) {
                category = (actualAccType == AccountType.ROAMING)? "ROAMING": "SMS";
                suggestedPacksJA = getTagSuggestions(simSerial, category);
            }
        }

        return suggestedPacksJA;
    }

    /**
     * Before afterIntroReadHours have passed since the first read, or while no first read is
     * recorded (Long.MIN_VALUE), the result holds only intro messages and canRefresh is false.
     * After that, regular messages capped at maxMessageCount come first. Intro messages follow
     * them while the first read is within introTimeoutDays. Example: afterIntroReadHours 24 and a
     * first read 30 hours ago take the refresh path.
     */
    public static Json getNayaConfig() {
        Json nayaConfig = utils.ad.master.getGenericClientValue("NAYA", "CONFIG");
        utils.log.trace("NayaConfig {}", nayaConfig.toString());
        // Without a maxCount in the pin config this is Integer.MIN_VALUE, and that value is sent
        // as pinItemCount unchanged.
        int maxCount = utils.ad.master.getGenericClientValue("PINNED_NAYA_ITEMS", "PIN_CONFIG").optInt("maxCount", Integer.MIN_VALUE);

        boolean canRefresh = false;
        int afterIntroReadHours = nayaConfig.getInt("afterIntroReadHours");
        int maxMessageCount = nayaConfig.getInt("maxMessageCount");
        JsonArray languages = nayaConfig.optNewJsonArray("languages");
        JsonArray categories = nayaConfig.optNewJsonArray("categories");
        long firstReadTS = utils.ad.global.getSettings().getFirstReadTS();
        JsonArray introMessagesJA = buildMessages
                (utils.ad.master.getGenericClientValue("NAYA", "INRO_MESSAGES").getJsonArray("messages"), true);

        utils.log.trace("IntroMessages {}", introMessagesJA.size());
        List<Json> finalNayaMessagesList = new ArrayList<>();
        // The L suffix makes the hours-to-milliseconds product a long, so large hour settings are
        // not computed in int.
        if((firstReadTS != Long.MIN_VALUE) && (utils.date.getTime() - firstReadTS >=
                (afterIntroReadHours * (3600000L)))) {
            canRefresh = true;
            JsonArray nayaJA = utils.ad.master.getNayaMessageRecords();
            JsonArray cardsJA = buildMessages(nayaJA, false);
            // The cap is applied after buildMessages has sorted, so the kept cards are the first
            // maxMessageCount in PublishTimeComparator order.
            if (cardsJA.size() > maxMessageCount)
                cardsJA = cardsJA.subList(0, maxMessageCount);

            utils.log.trace("nayaMessages {}", cardsJA.size());
            finalNayaMessagesList.addAll(cardsJA);

            int introTimeOutDays = nayaConfig.getInt("introTimeoutDays");
            long todayTS = utils.date.getTime();
            long dayDiff = utils.date.getDayDiff(todayTS, firstReadTS);
            // The comparison is inclusive, so intro messages still show on the day the day
            // difference equals introTimeoutDays.
            if(dayDiff <= introTimeOutDays) finalNayaMessagesList.addAll(introMessagesJA);
        } else finalNayaMessagesList.addAll(introMessagesJA);

        utils.log.trace("Messages size {}", finalNayaMessagesList.size());
        Json retJson = new Json();
        retJson.put("nayaMessages", finalNayaMessagesList);
        retJson.put("canRefresh", canRefresh);
        // This can be Long.MIN_VALUE when no first read is recorded; it is sent as is.
        retJson.put("firstReadTs", firstReadTS);
        retJson.put("lngCodes", (Collection) languages);
        retJson.put("pinItemCount", maxCount);
        retJson.put("categories", (Collection) categories);
        return retJson;
    }

    /**
     * The result is sorted by PublishTimeComparator, whatever order the input had. Messages with no
     * content in either language, or past their expiry, are dropped.
     */
    public static JsonArray buildMessages(JsonArray nayaMessageJA, boolean introMessage) {
        JsonArray nayaMessagesJA = new JsonArray();
        final Json langCodes = utils.ad.master.getGenericClientValue("NAYA", "LANG_MAP");
        long currentTime = utils.date.getTime();
        String currentLanguageCode = (String) utils.app.getInitState("nayaLanguage", "en");
        // The map is keyed by the lowercased current code, so "EN" and "en" resolve to the same
        // fallback entry.
        String fallbackLanguageCode = langCodes.getString(currentLanguageCode.toLowerCase());

        for(Json nayaMsgJson: (Iterable<Json>) nayaMessageJA) {
            Json nayaMessageJson = buildMessage(nayaMsgJson, introMessage, currentTime,
                    currentLanguageCode, fallbackLanguageCode);
            // A null from buildMessage means the message had no usable language or had expired, so
            // it is left out.
            if(nayaMessageJson == null) continue;
            nayaMessagesJA.add(nayaMessageJson);
        }
        Collections.sort(nayaMessagesJA, new PublishTimeComparator(null));
        return nayaMessagesJA;
    }

    /**
     * Uses the current language when the item has content for it, else the fallback language, else
     * drops the message. It then drops messages past publishTS plus expiry. Example: publishTS
     * 1000, expiry 500 and currentTime 1600 give 1600 > 1500, so the message is dropped; at 1400
     * it is kept. A missing expiry (default -1), zero, any negative value or Long.MIN_VALUE means
     * the message never expires.
     */
    private static Json buildMessage(Json nayaMessageJson, boolean introMessage, long currentTime, String currentLangCode, String fallbackLangCode) {
        Json contentJson = nayaMessageJson.optJson("item");
        String langCode = (contentJson.containsKey(currentLangCode)) ? currentLangCode : (contentJson.containsKey(fallbackLangCode)) ? fallbackLangCode : null;
        // isBlank also covers the null produced when neither language is present.
        if (utils.string.isBlank(langCode)) return null;

        long messageTS = nayaMessageJson.getLong("publishTS");

        long expirtyT = nayaMessageJson.optLong("expiry", -1L);
        if((expirtyT != Long.MIN_VALUE) && (expirtyT > 0)) {
            if (currentTime > (messageTS + expirtyT)) return null;
        }

        // The item is narrowed to the chosen language only after that choice, so headline, title
        // and URLs all come from the same language block.
        contentJson = contentJson.optJson(langCode);

        Json nayaJson = new Json();
        // Fields read with get are required by this builder; those read with opt default to null
        // or false when absent.
        nayaJson.put("id", nayaMessageJson.getInt("_id"));
        nayaJson.put("headline", contentJson.getString("headline"));
        nayaJson.put("title", contentJson.optString("title", null));
        nayaJson.put("contentUrl", contentJson.getString("url"));
        nayaJson.put("shareUrl", contentJson.getString("shareUrl"));
        nayaJson.put("publishTS", messageTS);
        nayaJson.put("expiry", expirtyT);
        nayaJson.put("notify", nayaMessageJson.getBoolean("notify"));
        nayaJson.put("imageUrl", nayaMessageJson.getString("image"));
        nayaJson.put("bigImageUrl", nayaMessageJson.optString("otherImage", null));
        nayaJson.put("pinned", nayaMessageJson.optBoolean("pinned", false));
        nayaJson.put("secondaryText", nayaMessageJson.optString("secondaryText", null));
        nayaJson.put("lngCode", langCode);
        nayaJson.put("tags", nayaMessageJson.optNewJsonArray("tags"));
        nayaJson.put("intro", introMessage);
        nayaJson.put("hasVideo", nayaMessageJson.optBoolean("hasVideo", false));

        return nayaJson;
    }

    /**
     * Filters the operator plans for the SIM's operator and circle to those whose current plan's
     * tags contain the given tag exactly. It orders them with RcComparator and builds a pack for
     * each without a SuggestionPlan. Packs the monitor returns as null are dropped.
     */
    private static JsonArray getTagSuggestions(String simSerial, String tag) {
        Json vaadukaJson =
                utils.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
        String op = vaadukaJson.optString("op", null);
        String cir = vaadukaJson.optString("cir", null);
        String opStr = vaadukaJson.optString("operator", null);
        String crStr = vaadukaJson.optString("circle", null);

        JsonArray tagsPlanJA = getSimOperatorPlans(simSerial);
        JsonArray suggestedPacksJA = new JsonArray();
        List<Json> planJsonList = new ArrayList<>();
        for(Json opPlanJson: (Iterable<Json>) tagsPlanJA) {
            Json currPlanJson = opPlanJson.optJson("currentPlanEdited");
            JsonArray tagsJA =  currPlanJson.optStringList("tags");
            if(tagsJA.contains(tag)) planJsonList.add(opPlanJson);
        }

        // Ordering here comes only from RcComparator, since there is no suggestion list to follow.
        Collections.sort(planJsonList, new RcComparator());

        for(Json opPlanJson: planJsonList) {
            Json packJson = utils.ad.rechargeMonitor.getRechargePackJson(simSerial,
                    opPlanJson, true, op, cir, opStr, crStr, null);

            if (packJson != null) {
                // Empty strings give these packs the same keys as model-based suggestions, even
                // though there is no savings or justification to show.
                packJson.put("savings", "");
                packJson.put("justificationText", "");
                utils.log.debug("Suggested Plan sim {} category {} is {}", simSerial, tag, packJson);
                suggestedPacksJA.add(packJson);
            }
        }
        return suggestedPacksJA;
    }

    /**
     * Indexes suggestions by their id Json, then rebuilds an {rc, mode} Json from each operator
     * plan's _id and looks it up. A match needs the rebuilt Json to equal the suggestion's id
     * under Json's equals and hashCode. Duplicate suggestion ids keep the last suggestion. Several
     * operator plans with the same rc and mode leave the last one mapped.
     */
    private static Map<SuggestionPlan, Json> mapSuggestionsToPlans(String simSerial, List<SuggestionPlan> allSugPlans) {
        Map<Json, SuggestionPlan> plansIdMap = new HashMap<>();
        for(SuggestionPlan sp: allSugPlans) {
            plansIdMap.put(sp.getId(), sp);
        }

        Map<SuggestionPlan, Json> plansMap = new HashMap<>();
        JsonArray opPlans = getSimOperatorPlans(simSerial);
        for(Json opPlanJson: (Iterable<Json>) opPlans) {
            Json planId = opPlanJson.optJson("_id");
            // A missing rc becomes Integer.MIN_VALUE and a missing mode becomes null, and those
            // values are still used as the lookup key.
            int rc = planId.optInt("rc", Integer.MIN_VALUE);
            String mode = planId.optString("mode", null);
            // Only rc and mode are copied, so any other fields in the plan's _id play no part in
            // matching.
            Json idJson = new Json();
            idJson.put("rc", rc);
            idJson.put("mode", mode);

            if(plansIdMap.containsKey(idJson)) {
                SuggestionPlan sp = plansIdMap.get(idJson);
                plansMap.put(sp, opPlanJson);
            }
        }
        return plansMap;
    }

    /**
     * Invalid numbers get an empty Json with none of the keys below. Otherwise the operator and
     * circle come from the first source that knows the number: an active SIM with exactly this
     * number, then people, then master. When all three miss, currOp and currCr are null, and the
     * full ops, crs and validCrs lists are still returned.
     */
    static Json getNumberOperatorInfo(String numbers) {
        if(!PhoneContact.isValidIndianMobile(numbers))
            return new Json();

        // Sanitising happens after validation, so the comparison with stored SIM numbers uses the
        // sanitised form.
        numbers = PhoneContact.sanitizeNumber(numbers);
        Pair<String, String> opCr = null;

        for(Json vaadukaJson: utils.ad.vaaduka.getActiveVaadukaSimsJson()) {
            String number = vaadukaJson.optString("number", null);
            if(utils.string.equals(number, numbers)) {
                opCr = Pair.create(vaadukaJson.getString("op"), vaadukaJson.getString("cir"));
                // The first active SIM with the number wins; later SIMs are not checked.
                break;
            }
        }

        if(opCr == null)
            opCr = utils.ad.people.getOpCr(numbers);

        if(opCr == null)
            opCr = utils.ad.master.getOpcrForNumber(numbers);

        Json ops = utils.ad.rechargeMonitor.getOpCrs();
        Json retJson = new Json();
        retJson.put("currOp", (opCr != null)? opCr.first: null);
        retJson.put("currCr", (opCr != null)? opCr.second: null);
        retJson.put("ops", ops.optNewJson("ops"));
        retJson.put("crs", ops.optNewJson("crs"));
        retJson.put("validCrs", ops.optNewJson("validCrs"));

        return retJson;
    }

    /**
     * Both suggestion paths use this helper, so plan lookup follows the same operator and circle
     * rule; op and cir can be null when the SIM record lacks them.
     */
    private static JsonArray getSimOperatorPlans(String simSerial) {
        Json vaadukaJson =
                utils.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
        String op = vaadukaJson.optString("op", null);
        String cir = vaadukaJson.optString("cir", null);
        return utils.ad.master.getOperatorPlans(op, cir, true);
    }

    /**
     * Collects, in tick order, accounts, six completed days of usage, SMS balance pull support,
     * metering support, live data, a seven-day summary, the first user-entered RATE account with
     * its plan, entry presence and old-SMS-read status. Active accounts are fetched up to three
     * times rather than reused. activeRateAccPlan and activeRateAccount are absent when no account
     * qualifies.
     */
    static Json getJioSimData(String simSerial) {
        timer = new TaskTimer(" getJioSimData");
        Json umbrellaJson = new Json();

        utils.log.info("serial:{}", simSerial);

        JsonArray simAccounts = utils.ad.vaaduka.getActiveAccounts(simSerial);
        // This tick follows the accounts fetch, while the later ticks come before the step they
        // label.
        timer.tick(" Jio Accounts ");
        umbrellaJson.put("accounts", simAccounts);

        timer.tick(" DataUsageOfLast6Days ");
        Json dataUsageOfLast6Days = utils.ad.dataMeter.getCompletedDayWiseTotalUsage(simSerial, 6);
        umbrellaJson.put("dataUsageOfLast6Days", dataUsageOfLast6Days);

        timer.tick(" JioSmsBalPullSupported ");
        Json smsPullConfig = utils.ad.master.getGenericClientValue("SMS_BAL_JIO", "JIO_SMS_CONFIG");
        umbrellaJson.put("smsPullBalSupported", smsPullConfig.optBoolean("active", false));

        timer.tick(" DataMeteringSupported ");
        boolean isMeterSupported = utils.ad.dataMeter.isDataMeteringSupported();
        umbrellaJson.put("isDataMeteringSupported", isMeterSupported);

        timer.tick(" LiveData ");
        Json highData = null;
        // Without metering, live data is built from the first DATA account; with metering it comes
        // from the data meter.
        if (!isMeterSupported) {
            for (Json account : (Iterable<Json>) utils.ad.vaaduka.getActiveAccounts(simSerial)) {
                AccountType accountType = AccountType.getType(account.optString("accountType", null));
                if (accountType != AccountType.DATA)
                    continue;

                highData = buildLiveData(simSerial, account, accountType);
                // Only the first DATA account is used; with none, highData stays null and
                // "liveData" is stored as null.
                break;
            }
        } else {
            highData = utils.ad.dataMeter.getLiveData(simSerial, null);
        }
        umbrellaJson.put("liveData", highData);

        timer.tick(" last7DaysMinSummary ");
        umbrellaJson.put("last7DaysMinSummary", utils.ad.vaaduka.getVaadukaMinSummaryByDays(simSerial, 7));

        timer.tick(" ActiveRateAccount ");
        Json activeRateAccountPlan;
        for (Json account : (Iterable<Json>) utils.ad.vaaduka.getActiveAccounts(simSerial)) {
            // Here accountType and source are read as enum objects cast from opt, unlike the
            // live-data loop, which parses the type from a string.
            AccountType accountType = (AccountType) account.opt("accountType");
            ParseSource parseSource = (ParseSource) account.opt("source");

            if (accountType != AccountType.RATE || parseSource != ParseSource.USER_INPUT)
                continue;

            // A missing recharge value is looked up as rc 0.
            int rc = account.optInt("rechargeValue", 0);
            activeRateAccountPlan = utils.ad.rechargeMonitor.getPlanForRc(simSerial, rc);

            umbrellaJson.put("activeRateAccPlan", activeRateAccountPlan);
            umbrellaJson.put("activeRateAccount", account);
            break;
        }

        timer.tick(" Sim First Entry present ");
        long firstEntryTS = utils.ad.vaaduka.getFirstVaadukaEntryTs(" ");
        // Long.MIN_VALUE is the value this check treats as no entry recorded.
        boolean vaadukaEntryPresent = (firstEntryTS != Long.MIN_VALUE);
        umbrellaJson.put("vaadukaEntryPresent", vaadukaEntryPresent);

        timer.tick(" OldSmsReadInProgress ");
        boolean smsStatus = utils.ad.rechargeMonitor.oldSmsReadInProgress();
        umbrellaJson.put("oldSmsReadInProgress", smsStatus);

        timer.finish();

        return umbrellaJson;
    }

    /**
     * Gathers, in tick order, the SIM summary for a prepaid view: accounts, metering support, live
     * data, six completed days of usage, past recharges, raised JIT alerts, the recommendation
     * interval, roaming incoming charging, the operator offers entry, a seven-day summary and
     * entry presence. The live-data fallback reuses the accounts already fetched instead of
     * fetching them again. debug is passed straight to getSelfPastRecharges.
     */
    static Json getPrepaidSimData(String simSerial, int debug) {
        timer = new TaskTimer(" getPrepaidSimData");

        Json umbrellaJson = new Json();

        utils.log.info("serial:{}", simSerial);

        JsonArray simAccounts = utils.ad.vaaduka.getActiveAccounts(simSerial);
        timer.tick(" Accounts ");
        umbrellaJson.put("accounts", simAccounts);

        timer.tick(" DataMeteringSupported ");
        boolean isMeterSupported = utils.ad.dataMeter.isDataMeteringSupported();
        umbrellaJson.put("isDataMeteringSupported", isMeterSupported);

        timer.tick(" LiveData ");
        Json highData = null;
        if(!isMeterSupported) {
            for (Json account : (Iterable<Json>) simAccounts) {
                AccountType accountType = AccountType.getType(account.optString("accountType", null));
                if (accountType != AccountType.DATA)
                    continue;

                highData = buildLiveData(simSerial, account, accountType);
                break;
            }
        } else {
            highData = utils.ad.dataMeter.getLiveData(simSerial, null);
        }
        umbrellaJson.put("liveData", highData);

        timer.tick(" DataUsageOfLast6Days ");
        Json dataUsageOfLast6Days = utils.ad.dataMeter.getCompletedDayWiseTotalUsage(simSerial, 6);
        umbrellaJson.put("dataUsageOfLast6Days", dataUsageOfLast6Days);

        timer.tick(" SelfPastRecharges ");
        JsonArray selfPastRecharges = utils.ad.rechargeMonitor.getSelfPastRecharges(simSerial, debug);
        umbrellaJson.put("selfPastRecharges", selfPastRecharges);

        timer.tick(" JIT Alerts ");
        JsonArray jitAlerts = utils.ad.alertManager.getCurrentRaisedJits(simSerial);
        umbrellaJson.put("jitAlerts", jitAlerts);

        timer.tick(" Recommendation Interval ");
        Json recomConfig = utils.ad.master.getGenericClientValue("SIM_RECOM_ACTIVATION", "GENERAL_CONFIG");
        // A missing config yields 0 days; a present config must carry "days" for getInt.
        umbrellaJson.put("recomDays", recomConfig != null ? recomConfig.getInt("days") : 0);

        timer.tick(" Sim Roaming Incoming Charged ");
        boolean isRoamIncCharged = utils.ad.vaaduka.isSimRoamingIncCharged(simSerial);
        umbrellaJson.put("roamIncCharged", isRoamIncCharged);

        timer.tick(" Operator Offers Entry ");
        Json vaadukaJson =
                utils.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
        String op = vaadukaJson.optString("op", null);
        String cir = vaadukaJson.optString("cir", null);
        // Offers entry lookup uses the SIM's operator and circle, either of which can be null.
        Json opOffersEntry = utils.ad.ussdManager.getOpOffersEntry(op, cir);
        umbrellaJson.put("opOffersEntry",opOffersEntry);

        timer.tick(" Last7DaysMinSummary ");
        Json last7DaysMinSummary = utils.ad.vaaduka.getVaadukaMinSummaryByDays(simSerial, 7);
        umbrellaJson.put("last7DaysMinSummary", last7DaysMinSummary);

        timer.tick(" Sim First Entry present ");
        long firstEntryTS = utils.ad.vaaduka.getFirstVaadukaEntryTs(" ");
        boolean vaadukaEntryPresent = (firstEntryTS != Long.MIN_VALUE);
        umbrellaJson.put("vaadukaEntryPresent", vaadukaEntryPresent);

        timer.finish();

        return umbrellaJson;
    }

    /**
     * Live data is worked out before the first tick, then used to pick the data account. When live
     * data exists, its accKey selects the account. Otherwise the active DATA account is used. The
     * bill summary starts at the beginning of the current month.
     */
    static Json getPostpaidSimData(String simSerial) {
        timer = new TaskTimer(" getPostpaidSimData ");

        Json umbrellaJson = new Json();

        utils.log.info("serial:{}", simSerial);

        boolean isMeterSupported = utils.ad.dataMeter.isDataMeteringSupported();
        Json highData = null;
        if(!isMeterSupported) {
            for (Json account : (Iterable<Json>) utils.ad.vaaduka.getActiveAccounts(simSerial)) {
                AccountType accountType = AccountType.getType(account.optString("accountType", null));
                if (accountType != AccountType.DATA)
                    continue;

                highData = buildLiveData(simSerial, account, accountType);
                break;
            }
        } else {
            highData = utils.ad.dataMeter.getLiveData(simSerial, null);
        }

        timer.tick(" LiveData ");
        umbrellaJson.put("liveData", highData);

        timer.tick(" PostpaidSummary ");
        Json postpaidBillSummary = utils.ad.vaaduka.getBillSummary(simSerial, utils.date.getBeginningOfMonth(utils.date.getTime()), false);
        umbrellaJson.put("postpaidBillSummary", postpaidBillSummary);

        timer.tick(" LiveData ");
        if(highData != null) {
            String dataAccKey = highData.optString("accKey", null);
            Json dataAccount = utils.ad.vaaduka.getAccount(simSerial, dataAccKey);
            umbrellaJson.put("dataAccount", dataAccount);

        } else {
            Json dataAccount = utils.ad.vaaduka.getActiveAccountByType(simSerial, AccountType.DATA);
            umbrellaJson.put("dataAccount", dataAccount);
        }

        long firstEntryTS = utils.ad.vaaduka.getFirstVaadukaEntryTs(" ");
        boolean vaadukaEntryPresent = (firstEntryTS != Long.MIN_VALUE);
        umbrellaJson.put("vaadukaEntryPresent", vaadukaEntryPresent);

        timer.finish();

        return umbrellaJson;
    }

    /**
     * rem caps the number of entries, fid selects whose reminders to read, and rchCount caps the
     * recharges per entry. Reminders with a matching recharges-for-others record get their
     * recharges filtered to the reminder's suggestion category, and that record is removed from
     * the map. Each record left in the map is then appended as its own entry with its last
     * rchCount recharges. Example: five recharges with rchCount 2 give sI 3, keeping indices 3 and
     * 4.
     */
    static Json getFamilyFragmentData(int rem, int fid, int rchCount) {
        timer = new TaskTimer(" getFamilyFragmentData ");

        Json famUmJson = new Json();

        //Reminders and recharges
        timer.tick(" RechargeNReminder ");

        JsonArray rechargesNreminders = utils.ad.people.getDependentsReminder(fid);
        Map<String, Json> nonConnectedDefsRechargesMap =
                utils.ad.rechargeMonitor.getRechargesForOthers();
        for(Json reminderJson: (Iterable<Json>) rechargesNreminders) {
            String dependentNumber = reminderJson.optString("number", null);

            if(nonConnectedDefsRechargesMap.containsKey(dependentNumber)) {
                Json rechargesJson = nonConnectedDefsRechargesMap.get(dependentNumber);
                JsonArray recharges = rechargesJson.getJsonArray("recharges");

                JsonArray categoryWiseJA = new JsonArray();
                PlanCategory category = (PlanCategory) reminderJson.opt("suggestionCategory");

                // The list is scanned from its end, so categoryWiseJA holds the matches in reverse
                // of their stored order.
                for(int i=recharges.size()-1; i>=0; i--) {
                    Json rc = (Json) recharges.get(i);
                    JsonArray tags =  rc.optNewJsonArray("planTag");
                    if(matchesCategory(category, tags)){
                        categoryWiseJA.add(rc);
                        // The check runs right after an add, when size is at least 1, so with
                        // rchCount 0 or less the break never fires and every matching recharge is
                        // kept.
                        if(categoryWiseJA.size() == rchCount)
                            break;
                    }
                }

                reminderJson.put("recharges", categoryWiseJA);
                // Removing the record keeps the loop below from adding the same number again; a
                // later reminder with the same number then finds nothing.
                nonConnectedDefsRechargesMap.remove(dependentNumber);
            }
        }

        for(String nonConnectedDefNumber: nonConnectedDefsRechargesMap.keySet()) {
            Json noDefJson = nonConnectedDefsRechargesMap.get(nonConnectedDefNumber);
            JsonArray recharges = noDefJson.getJsonArray("recharges");

            int sI = 0;
            if(recharges.size() > rchCount)
                sI = recharges.size()-rchCount;

            recharges = recharges.subList(sI, recharges.size());
            noDefJson.put("recharges", recharges);
            rechargesNreminders.add(noDefJson);
        }

        // Math.min keeps the end index within bounds when rem exceeds the number of entries.
        rechargesNreminders = rechargesNreminders.subList(0,
                Math.min(rem, rechargesNreminders.size()));

        famUmJson.put("rechargeNReminder", rechargesNreminders);

        String connectionRole = (String) utils.app.getGlobalSetting("connRole", "");
        SubscriberRole role = SubscriberRole.getRole(connectionRole);
        // Reminder status is added only for the DEPENDENT role; connRole defaults to "", which is
        // passed to getRole like any other value.
        if(role == SubscriberRole.DEPENDENT) {
            timer.tick(" ReminderStatus ");

            Json reminderStatusJson = utils.ad.people.getReminderStatus();
            famUmJson.put("ReminderStatus", reminderStatusJson);
        }

        timer.finish();

        return famUmJson;
    }

    /**
     * Live data here always comes from the data meter, whatever the metering-support flag says.
     * Its accKey picks the active account, and without live data the active DATA account is used.
     */
    static Json getDataInfo(String simSerial) {
        timer = new TaskTimer("dataInfo");

        Json dataInfo = new Json();

        timer.tick(" DayWiseUsage ");
        Json dayWiseUsage = utils.ad.dataMeter.getDayWiseData(simSerial);
        dataInfo.put("dayWiseUsage", dayWiseUsage);

        timer.tick(" DataMeteringSupported");
        dataInfo.put("isDataMeteringSupported", utils.ad.dataMeter.isDataMeteringSupported());

        Json liveData = utils.ad.dataMeter.getLiveData(simSerial, null);
        if(liveData != null) {
            String dataAccKey = liveData.optString("accKey", null);
            Json dataAccount = utils.ad.vaaduka.getActiveAccount(simSerial, dataAccKey);
            dataInfo.put("dataAccount", dataAccount);

        } else {
            Json dataAccount = utils.ad.vaaduka.getActiveAccountByType(simSerial, AccountType.DATA);
            dataInfo.put("dataAccount", dataAccount);
        }

        timer.finish();

        return dataInfo;
    }

    /**
     * The bill summary covers the period from the caller's beginTS.
     */
    static Json getTalkTimeInfo(String simSerial, long beginTS) {
        timer = new TaskTimer("getTalkTimeInfo");

        Json voiceInfo = new Json();

        timer.tick("accounts");
        JsonArray accounts = utils.ad.vaaduka.getActiveAccounts(simSerial);
        voiceInfo.put("accounts", accounts);

        timer.tick("billsummary");
        Json billSummary = utils.ad.vaaduka.getBillSummary(simSerial, beginTS, false);
        voiceInfo.put("billSummary", billSummary);

        timer.finish();

        return voiceInfo;
    }

    /**
     * Returns accounts, the summary with today's deduction entries, up to limit call-log entries
     * and whether a first entry exists for this SIM.
     */
    static Json getTalkTimeInfoWithLogs(String simSerial, int limit, boolean neeedContacts) {
        timer = new TaskTimer("getTalkTimeInfo");

        Json voiceInfoJson = new Json();

        timer.tick("accounts");
        JsonArray accountsJsonArray = utils.ad.vaaduka.getActiveAccounts(simSerial);
        voiceInfoJson.put("accounts", accountsJsonArray);

        timer.tick(" dedLogs ");
        Json deductionLogsJsonArray = utils.ad.vaaduka.getVaadukaSummaryAndTodaysEntries(simSerial);
        voiceInfoJson.put("dedLogs",deductionLogsJsonArray);

        timer.tick(" callLogs ");
        JsonArray callLogsJsonArray = utils.ad.doorsanchar.getCallLogEntries(simSerial, limit, true);
        voiceInfoJson.put("callLogs",callLogsJsonArray);

        long firstEntryTS = utils.ad.vaaduka.getFirstVaadukaEntryTs(simSerial);
        boolean vaadukaEntryPresent = (firstEntryTS != Long.MIN_VALUE);
        voiceInfoJson.put("vaadukaEntryPresent", vaadukaEntryPresent);

        timer.finish();

        return voiceInfoJson;
    }

    /**
     * Merges the data summary and the usage-time summary over the union of their package names.
     * The "android" bucket adds to systemApps. Removed or uninstalled packages add to removedApps,
     * except "android.tethering", which is always listed. Every other package becomes one entry
     * with bg and fg bytes, and with usage time when known. An entry gets highBg when average
     * daily background bytes reach the data threshold and it was not used today. Average daily
     * usage time must also reach the time threshold. Entries are sorted by TrafficComparator.
     */
    static Json getAppUsageData(String simSerial, String fromDateStamp, String toDateStamp) {
        int startDateStamp = utils.date.getDateStampInt(fromDateStamp);
        int endDateStamp = utils.date.getDateStampInt(toDateStamp);
        int todayDateStamp = utils.date.getDateStampIntToday();

        // The range must end no earlier than it starts and no later than today.
        utils.asserT(endDateStamp >= startDateStamp && endDateStamp <= todayDateStamp, "DateStamps provided in app usage page data api are not valid");

        Map<String, Json> sysMap = utils.ad.dataMeter.getAppWiseDataSummary(simSerial, fromDateStamp, startDateStamp, endDateStamp, todayDateStamp);
        Map<String, Json> usageMap = utils.ad.appMonitor.getAppsUsageSummary(fromDateStamp, toDateStamp, startDateStamp, endDateStamp, todayDateStamp);
        PackageManager pkgMgr = utils.app.getContext().getPackageManager();
        JsonArray appList = new JsonArray();
        // countDaysBetween returns at least 1, so the per-day averages below never divide by zero.
        int totalDays = countDaysBetween(startDateStamp, endDateStamp);
        Json appConfig = utils.ad.master.getGenericClientValue("APP_USAGE_SUMMARY", "HIGH_BACKGROUND");
        // Thresholds default to DataUnit.MB.sizeInBytes and 10000 ms when the HIGH_BACKGROUND
        // config lacks them.
        long DATA_THRESHOLD = appConfig.optLong("minAvgDataInBytes", DataUnit.MB.sizeInBytes);
        long TIME_THRESHOLD = appConfig.optLong("minAvgTimeInMillis", 10000);

        boolean hasHighUsage;
        long deletedApps = 0, systemApps = 0;
        long totalDataUsage = 0;
        int appCount = 0, noStatsCount = 0;

        for (String packageName : (Iterable<String>) utils.collection.union(sysMap.keySet(), usageMap.keySet())) {
            Json sysJson = sysMap.get(packageName);

            // The "android" bucket is only added to systemApps and never appears in appList.
            if (utils.string.equals(packageName, "android")) {
                if (sysJson != null)
                    systemApps += sysJson.getLong("bg") + sysJson.getLong("fg");
                continue;
            }

            // A package counts as removed when named "android.removed" or when the package manager
            // cannot find it. Tethering is exempt from both tests.
            if (utils.string.notEquals(packageName, "android.tethering") && (utils.string.equals(packageName, "android.removed") || !isPackageInstalled(packageName, pkgMgr))) {
                if (sysJson != null)
                    deletedApps += sysJson.getLong("bg") + sysJson.getLong("fg");
                continue;
            }

            Json usageJson = usageMap.get(packageName);
            hasHighUsage = false;
            Json jsonObj = new Json();
            appCount++;

            long firstInstallTime = getFirstInstallTime(packageName, pkgMgr);
            int appInstallStamp = 0;
            // getFirstInstallTime gives Long.MIN_VALUE for unknown packages, so the stamp stays 0
            // and the app is averaged over the whole range.
            if (firstInstallTime > 0)
                appInstallStamp = utils.date.getDateStampInt(firstInstallTime);

            // Apps installed after the start of the range are averaged over their own days only
            int appDayCount;
            // Example: in a seven-day range, an app installed on the fifth day gets appDayCount 3,
            // counting the fifth, sixth and seventh days.
            if (appInstallStamp <= 0 || appInstallStamp <= startDateStamp)
                appDayCount = totalDays;
            else
                appDayCount = countDaysBetween(appInstallStamp, endDateStamp);

            long fg = 0;
            if (sysJson != null) {
                long bg = sysJson.getLong("bg");
                fg = sysJson.getLong("fg");

                totalDataUsage += (fg + bg);

                jsonObj.put("app", sysJson.getString("app"));
                jsonObj.put("bg", bg);
                jsonObj.put("fg", fg);

                // Integer division; example: bg 3,000,000 over 3 days averages 1,000,000 per day,
                // which meets a threshold of 1,000,000.
                long avgBgUsage = bg / appDayCount;
                if (avgBgUsage >= DATA_THRESHOLD)
                    hasHighUsage = true;
            } else {
                // Without a data record, the display name comes from the app monitor, and zero
                // bytes are reported.
                jsonObj.put("app", utils.ad.appMonitor.getAppName(packageName));
                jsonObj.put("bg", (long) 0);
                jsonObj.put("fg", (long) 0);
            }

            if (usageJson != null) {
                long totalTime = usageJson.getLong("totalTime");
                long lastUsedTs = usageJson.getLong("lastUsedTs");


                jsonObj.put("totalTime", totalTime);
                jsonObj.put("lastUsedTs", lastUsedTs);

                long avgUsageTime = totalTime / appDayCount;
                // highBg is only ever set to true, so the key is absent rather than false for
                // other apps.
                if (hasHighUsage && !utils.date.isToday(lastUsedTs) && avgUsageTime >= TIME_THRESHOLD)
                    jsonObj.put("highBg", true);
            } else {
                // Counts apps that used foreground data but have no usage-time record; this feeds
                // the report below.
                if (fg > 0)
                    noStatsCount++;
            }

            jsonObj.put("pkg", packageName);
            appList.add(jsonObj);
        }

        // The report is raised only on API level 23 or higher, when no usage-time stats exist at
        // all and at least one app had foreground data.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && usageMap.isEmpty() && noStatsCount > 0) {
            utils.dataBugWithSupportingData("APP_USAGE_STATS_NOT_PRESENT",
                    "APP_USAGE_STATS_NOT_PRESENT",
                    "{} of {}", noStatsCount, appCount);
        }

        Collections.sort(appList, new TrafficComparator());

        // The device total includes the system and removed buckets, while the top-three sum below
        // covers listed apps only.
        long totalUsageOfDevice = totalDataUsage + deletedApps + systemApps;

        // Sums the data of the first three apps as ordered by TrafficComparator, or of all apps when
        // fewer than three are listed.
        int top3DataApps = 3;
        if (appList.size() <= 3)
            top3DataApps = appList.size();

        long usageOfThreeApps = 0;
        for (int i = 0; i < top3DataApps; i++) {
            Json json = (Json) appList.opt(i, null);
            if (json == null)
                break;

            usageOfThreeApps += json.getLong("bg") + json.getLong("fg");
        }

        Json retJson = new Json();
        retJson.put("totalUsage", totalUsageOfDevice);
        retJson.put("systemApps", systemApps);
        retJson.put("removedApps", deletedApps);
        retJson.put("top3AppsDataUsage", usageOfThreeApps);
        retJson.put("appList", appList);

        return retJson;
    }

    /**
     * The package counts as installed exactly when getPackageInfo does not throw
     * NameNotFoundException.
     */
    private static boolean isPackageInstalled(String packageName, PackageManager pkgMgr) {
        try {
            pkgMgr.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds a live-data Json from an account record when the data meter is not used; "live" is
     * always false here. A missing balance or expiry gets a fixed negative default, and a missing
     * createTs or refreshTs gets Long.MIN_VALUE.
     */
    private static Json buildLiveData(String simSerial, Json account, AccountType accountType) {
        Json liveData = new Json();

        liveData.put("simSerial", simSerial);
        liveData.put("accKey", account.optString("key", null));
        liveData.put("bal", account.optDouble("parsedBalance", -1.7976931348623157E308));
        liveData.put("exp", account.optDouble("expiry", -1.7976931348623157E308));
        liveData.put("accCreateTs", account.optLong("createTs", Long.MIN_VALUE));

        liveData.put("accType", accountType.value);
        liveData.put("subtypes", account.optStringList("subtypes"));
        liveData.put("refreshTs", account.optLong("refreshTs", Long.MIN_VALUE));
        liveData.put("live", false);

        return liveData;
    }

    /**
     * Returns the bill summary from refTimestamp with its flag set to true, plus past recharges
     * with recentRechargeLimit passed as the second argument.
     */
    static Json getBillFragmentData( String simSerial, long refTimestamp,
                                     int recentRechargeLimit) {
        timer = new TaskTimer("getBillFragmentData");

        Json data = new Json();

        data.put("summary", utils.ad.vaaduka.getBillSummary(simSerial, refTimestamp, true));
        data.put("pastRecharges", utils.ad.rechargeMonitor.getSelfPastRecharges(simSerial, recentRechargeLimit));

        return data;
    }

    /**
     * True when any tag resolves to a RechargeTag whose suggestion category equals the given one.
     * Unknown tags are skipped rather than ending the scan, and an empty tag array gives false.
     */
    private static boolean matchesCategory(PlanCategory category, JsonArray tagsJA) {
        for(String tag: (Iterable<String>) tagsJA) {
            RechargeTag pTag = RechargeTag.getTag(tag);
            if((pTag != null) && (pTag.getSuggestionCategory() == category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Long.MIN_VALUE marks a package the package manager cannot find; the caller treats any value
     * of 0 or less as unknown.
     */
    private static long getFirstInstallTime(String packageName, PackageManager pkgMgr) {
        try {
            return pkgMgr.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Counts the days from start to end inclusive by stepping day beginnings through the date
     * utilities, not by subtracting stamps. Example: equal stamps give 1, and consecutive days
     * give 2. When start is after end the loop never runs, and 1 is returned instead of 0.
     */
    private static int countDaysBetween(int startDateStamp, int endDateStamp) {
        int totalDays = 0;

        while (startDateStamp <= endDateStamp) {
            totalDays++;

            long dayBeginTs = utils.date.getBeginningOfDay(String.valueOf(startDateStamp));
            long nextDayBeginTs = utils.date.addDay(dayBeginTs, 1);
            startDateStamp = utils.date.getDateStampInt(nextDayBeginTs);
        }

        return (totalDays == 0) ? 1 : totalDays;
    }

    /**
     * Reads catWiseMaxOfferCount from the offer config, defaulting to 3. It then starts a new
     * ThirdPartyOfferFetcher with that setting and the caller's maxCount.
     */
    static void initOffers(int maxCount) {
        Json retailerOffersJson = utils.ad.master.getGenericClientValue("OFFERS", "OFFER_CONFIG");
        utils.log.trace("offer config: {}", retailerOffersJson);

        int categoryWiseMaxOfferCount = retailerOffersJson.optInt("catWiseMaxOfferCount", 3);

        Json offerJson = new Json();
        offerJson.put("catWiseMaxOfferCount", categoryWiseMaxOfferCount);

        offers = new ThirdPartyOfferFetcher();
        offers.fetch(offerJson, maxCount);
    }
}
