/*
 * Turns raw account data into display text: balances with their units, titles, subtype labels,
 * keys, recharge costs and underlined USSD replies. getBalance is the core. It scales a raw number
 * by account type and picks a unit label, and getBalanceDiffAmount, getSimpleAmount and
 * getParserAccountBal all build on its (value, unit) pair. Every method is static and stateless
 * apart from the shared toolkit, which supplies joining, rounding, string checks and resource
 * lookup. getDecoratedUssd relies on extractTaggedBalances to find tagged values before it strips
 * the tags and underlines those values.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountUtils {

    /**
     * Shared helper that every method uses for collection joining, number rounding, string tests
     * and string resources.
     */
    private static final MuEnvironment toolkit = MuEnvironment.get("AccountUtils");

    /**
     * Builds a key as the type value followed by the subtypes joined with "|", so subtypes [a, b]
     * on type value X give "X|a|b"; getSubtype reads this format back.
     */
    public static String getKey(final AccountType accountType, final List subtypes){
        final String key;
        final String val = toolkit.collection.join(subtypes, "|");
        // When the join yields null, the key is only the account type value.
        if (val != null) {
            key = accountType.value + "|" + val;
        } else {
            key = accountType.value;
        }

        return key;
    }

    public static String getSimpleAmountForPoint(String circle, double amount) {
        final String roundedAmount = toolkit.number.roundStripped(amount);

        // Only the circle "VF" uses the points label; every other circle, null included, gets the
        // reward point label.
        final String pointAlias = toolkit.string.equals(circle, "VF")
                ? toolkit.screen.getString(R.string.points)
                : toolkit.screen.getString(R.string.reward_point);

        return roundedAmount + " " + pointAlias;
    }

    public static String getTitleForPoint(String circle, List subtypes) {
        int titleId = toolkit.string.equals(circle, "VF")
                ? R.string.mobile_points
                : R.string.reward_points;

        return toolkit.screen.getString(titleId);
    }

    /**
     * Mutates the caller's list: the first "unlimited" entry is removed before the title is built.
     */
    public static String getTitleForNotification(final AccountType accountType, final List subtypes) {
        if (accountType == AccountType.DATA && subtypes != null && subtypes.contains("unlimited")) {
            subtypes.remove("unlimited");
            // ["unlimited", "4G"] gives "Unlimited 4G"; a list that held only "unlimited" gives
            // "Unlimited Data".
            if (subtypes.size() > 0) {
                return "Unlimited " + subtypes.get(0);
            } else {
                return "Unlimited Data";
            }
        }

        return getTitle(accountType, subtypes);
    }

    /**
     * Returns (difference, unit label), where the difference is signed: negative means the balance
     * dropped.
     */
    public static Pair getBalanceDiffAmount(final AccountType type, final double balance,
                                             final double oldBalance) {
        double balDiff;
        String unit;
        Pair bal;
        DataUnit dataUnit;

        switch (type) {
            case DATA:
                // The unit is taken from how the old balance would be shown, so the difference
                // uses that same unit; an old balance of 3 GB shows in GB, giving a difference in
                // GB.
                bal = AccountUtils.getBalance(AccountType.DATA, oldBalance);

                unit = (String) bal.second;
                // Converts the unit label back into a DataUnit so its byte size can scale both
                // balances.
                dataUnit = DataUnit.getByUnit(toolkit, unit);

                balDiff = (balance / dataUnit.sizeInBytes) - (oldBalance / dataUnit.sizeInBytes);
                break;

            case VOICE:
            case DT:
                int action;
                // The cast applies to the floored value before the division, so 150 s and 90 s
                // give 2 and 1 whole minutes, a difference of -1.
                final int oldMin = (int) Math.floor(oldBalance) / 60;
                final int currentMin = (int) Math.floor(balance) / 60;

                // Below one whole minute of old balance, the difference is the raw seconds and is
                // not floored.
                if (oldMin > 0) {
                    // Difference in minutes
                    balDiff = currentMin - oldMin;
                    // Only a difference of exactly 1 takes the singular label, so -1 still reads
                    // as plural.
                    action = balDiff == 1 ? R.string.minute_left : R.string.minutes_left;

                } else {
                    // Difference in seconds
                    balDiff = balance - oldBalance;
                    action = balDiff == 1 ? R.string.second_left : R.string.seconds_left;
                }

                unit = toolkit.screen.getString(action);
                break;

            default:
                // The absolute difference goes through getBalance for scaling, then its sign is
                // restored: MAIN 5000 to 3000 gives -2000, shown as 20, returned as -20.
                final double diff = balance - oldBalance;
                bal = AccountUtils.getBalance(type, Math.abs(diff));

                balDiff = Double.parseDouble((String) bal.first);
                if (diff < 0) {
                    balDiff = -balDiff;
                }
                unit = (String) bal.second;
                break;
        }

        return Pair.create(balDiff, unit);
    }

    /**
     * The default branch capitalises the type value, so "data" becomes "Data"; subtypes, if any,
     * follow after a space.
     */
    public static String getTitle(final AccountType accountType, final List subtypes) {
        String topText;

        switch (accountType) {
            case TT:
                topText = toolkit.screen.getString(R.string.talk_time);
                break;

            case SMS:
                topText = toolkit.screen.getString(R.string.sms);
                break;

            default:
                final String accountValue = accountType.value;
                topText = accountValue.substring(0, 1).toUpperCase() + accountValue.substring(1).toLowerCase();
                break;
        }

        if (subtypes != null && !subtypes.isEmpty()) {
            topText += " " + getUiSubtype(subtypes);
        }

        return topText;
    }

    /**
     * Elements must be non-empty, because the last branch takes substring(0, 1); ["in", "std",
     * "roaming"] gives "IN STD Roaming".
     */
    public static String getUiSubtype(final List<String> subtypes) {
        String subType = "";
        if (subtypes != null && !subtypes.isEmpty()) {
            for (int i = 0; i < subtypes.size(); i++) {
                final String subTypeString = subtypes.get(i);
                // Elements are joined with single spaces and no trailing space.
                final String appending = (i == subtypes.size() - 1) ? "" : " ";

                if (subTypeString.length() == 2) {
                    // For ISO Codes, we should show as upper case always
                    subType += subTypeString.toUpperCase();

                } else if(toolkit.string.equalsAnyIgnoreCase(subTypeString, "std", "isd")){

                    // Show UPPER for STD & ISD
                    subType += subTypeString.toUpperCase();

                } else {
                    // For other key values, show camel case
                    subType += subTypeString.substring(0, 1).toUpperCase() + subTypeString.substring(1).toLowerCase();
                }
                subType += appending;
            }
        }
        return subType;
    }

    /**
     * Converts an account key, as built by getKey, into a display subtype
     */
    public static String getSubtype(final String key) {
        // A null key throws on the first comparison; the MAIN and TT checks ignore case.
        String subType = "";

        if (key.equalsIgnoreCase(AccountType.MAIN.value)) {
            subType = toolkit.screen.getString(R.string.main_account);

        } else if (key.equalsIgnoreCase(AccountType.TT.value)) {
            subType = toolkit.screen.getString(R.string.add_balance);

        } else if (key.contains("|")) {
            // The limit of 2 keeps any later pipes in pair[1], so "data|4g|night" becomes "4G,
            // NIGHT".
            final String[] pair = key.split("\\|", 2);
            // A key ending in a bare pipe, such as "data|", falls back to the type part, "DATA".
            if (toolkit.string.equals(pair[1], "")) {
                subType += pair[0].toUpperCase();
            } else {
                subType += pair[1].replace("|", ", ").toUpperCase();
            }
        } else {
            subType = key.toUpperCase();
        }

        return subType;
    }

    /**
     * Finds balance from accounts list returned by the parser
     */
    public static Pair getParserAccountBal(final AccountType accountType, final List accounts) {

        double bal = 0;
        boolean hasAccount = false;

        // Each element must be a Json, or the cast throws ClassCastException; only the first
        // account whose parser type matches is used.
        for (final Object object : accounts) {

            final Json acctJson = (Json) object;
            final AccountType type = AccountType.getTypeParserName(
                    acctJson.optString("type", null));

            if (type == accountType) {
                hasAccount = true;
                // A matching account with no balance field counts as a zero balance and not as
                // missing.
                bal = acctJson.optDouble("balance", 0);
                break;
            }
        }

        // Without a match, both the value and the unit are the placeholder string.
        return hasAccount
                ? AccountUtils.getBalance(accountType, bal)
                : Pair.create(toolkit.screen.getString(R.string.nonula_string), toolkit.screen.getString(R.string.nonula_string));
    }

    /**
     * @return Balance value - Unit pair
     */
    public static Pair<String, String> getBalance(final AccountType type, final double bal) {

        String balance;
        String unitString;

        // Any negative balance returns the placeholder value with a unit label chosen by type, and
        // scaling is skipped.
        if ((bal < 0) || (bal == -Double.MAX_VALUE)) {
            // Negative or unknown balance: a placeholder value with the unit of the account type
            final int unitStringId;

            switch (type) {
                case DATA:
                case DT:
                    unitStringId = R.string.unlimited_data;
                    break;

                case VOICE:
                    unitStringId = R.string.seconds_left;
                    break;

                case SMS:
                    unitStringId = R.string.msgs;
                    break;

                case POINT:
                    unitStringId = AccountType.POINT.unitId;
                    break;

                default:
                    unitStringId = R.string.rs;
                    break;
            }

            balance = toolkit.screen.getString(R.string.nonula_string);
            unitString = toolkit.screen.getString(unitStringId);

            return Pair.create(balance, unitString);
        }

        switch (type) {
            case DATA:
                // Zero gives "0.0" MB, and anything under 10 KB shows as 0.01 MB, so a tiny
                // balance never reads as zero.
                if (bal == 0) {
                    unitString = toolkit.screen.getString(DataUnit.MB.unitId);
                    balance = String.valueOf(bal);

                } else if (bal < 10 * DataUnit.KB.sizeInBytes) {
                    unitString = toolkit.screen.getString(DataUnit.MB.unitId);
                    balance = String.valueOf(0.01);

                } else if (bal < 2 * DataUnit.GB.sizeInBytes) {
                    final double mb = (bal / DataUnit.MB.sizeInBytes);
                    unitString = toolkit.screen.getString(DataUnit.MB.unitId);
                    balance = toolkit.number.roundStripped(mb);

                } else {
                    final double gb = (bal / DataUnit.GB.sizeInBytes);
                    unitString = toolkit.screen.getString(DataUnit.GB.unitId);
                    balance = toolkit.number.roundStripped(gb);
                }

                break;

            case TT:
            case MAIN:
                // The raw value is in hundredths of a rupee: 12345 becomes 123.45 before
                // roundStripped formats it.
                final double rs = bal / 100;
                balance = toolkit.number.roundStripped(rs);
                unitString = toolkit.screen.getString(R.string.rs);
                break;

            case VOICE:
            case DT:
                // Below code is for minutes & seconds
                final int oldSecs = (int) Math.floor(bal);
                final int oldMin = oldSecs / 60;

                if (oldMin > 0) {
                    // Balance in minutes
                    balance = String.valueOf(oldMin);
                    unitString = oldMin == 1
                            ? toolkit.screen.getString(R.string.minute_left)
                            : toolkit.screen.getString(R.string.minutes_left);

                } else {
                    // Balance in seconds
                    balance = String.valueOf(oldSecs);
                    unitString = oldSecs == 1
                            ? toolkit.screen.getString(R.string.second_left)
                            : toolkit.screen.getString(R.string.seconds_left);
                }

                break;

            case SMS:
                balance = toolkit.number.roundStripped(bal);
                unitString = toolkit.screen.getString(R.string.msgs);
                break;

            case POINT:
                // String.valueOf keeps the decimal, so 5 points give "5.0".
                balance = String.valueOf(bal);
                unitString = toolkit.screen.getString(AccountType.POINT.unitId);
                break;

            default:
                // TT, MAIN, DATA, VOICE, DT, SMS and POINT are handled; any other type throws
                // here.
                throw new ResponseBugException("Illegal VaadukaAccount Type");
        }

        return Pair.create(balance, unitString);
    }

    /**
     * If showZero is false, only the integer part of the value is kept, and "0" is used
     * when that part is zero or not a number.
     */
    public static String getSimpleAmount(final AccountType type, final double amount,
                                         boolean showZero) {
        Pair balance = AccountUtils.getBalance(type, amount);

        // With showZero false, "123.45" becomes "123", and "0.50" becomes "0".
        if (!showZero) {
            boolean isZero;
            final Pair split = AccountUtils.getBalancePair((String) balance.first);
            final String mainBal = (String) split.first;
            // The negative-balance placeholder is not a number, so it is shown as "0".
            if (toolkit.string.isNumber(mainBal)) {
                isZero = Integer.parseInt(mainBal) == 0;

            } else {
                // A balance that is not a number is shown as 0
                isZero = true;
            }

            if (isZero) {
                balance = Pair.create("0", balance.second);

            } else {
                balance = Pair.create(mainBal, balance.second);
            }
        }

        // Rupee types put the unit before the value, and every other type puts it after.
        if ((type == AccountType.MAIN) || (type == AccountType.TT)) {
            return balance.second + " " + balance.first;

        } else {
            return balance.first + " " + balance.second;
        }
    }

    public static String getSimpleAmount(final AccountType accountType, final double amount) {
        return AccountUtils.getSimpleAmount(accountType, amount, true);
    }

    /**
     * Splits at the first dot, and the fraction keeps the dot: "12.50" gives ("12", ".50") and
     * "12.00" gives ("12", ""). A trailing dot with no digits makes parseInt throw on the empty
     * string.
     */
    public static Pair getBalancePair(String balance) {
        String val, paisa;

        final int index = balance.indexOf('.');
        if (index != -1) {
            val = balance.substring(0, index);

            paisa = balance.substring(index);
            if (Integer.parseInt(paisa.replaceAll("[^0-9]", "")) == 0) {
                paisa = "";
            }
        } else {
            val = balance;
            paisa = "";
        }

        return Pair.create(val, paisa);
    }

    public static Spannable getDecoratedUssd(final String decoratedUssd,
                                             final AccountType accountType){

        if(toolkit.string.isBlank(decoratedUssd)){
            return new SpannableString("");
        }

        // Tagged values must be found before the tags are stripped, since stripping removes their
        // markers.
        final List tags = extractTaggedBalances(decoratedUssd, accountType);

        // Each opening and closing tag becomes one space, so the tagged value's text stays intact
        // and can still be found by indexOf.
        final String undecoredUssd = decoratedUssd.replaceAll("<[a-z\\.]+>", " ")
                .replaceAll("</[a-z\\.]+>", " ");

        final Spannable text;
        text = new SpannableString(undecoredUssd);
        UnderlineSpan underlineSpan;

        int index = 0;
        try {
            for (Object tagObj : tags) {
                String tag = (String) tagObj;

                // The search resumes from the start of the previous match, so repeated values land
                // on successive occurrences in list order.
                index = undecoredUssd.indexOf(tag, index);

                int len = tag.length();
                underlineSpan = new UnderlineSpan();
                text.setSpan(underlineSpan, index, index + len, 0);
            }
        } catch (IndexOutOfBoundsException ignore) {
            // A tagged value missing from the text leaves the remaining spans out
        }
        return text;
    }

    public static Pair getRechargeCost(double rawCost, boolean isRupee){
        final String cost;
        final String unit;

        // The cost is shown in rupees or in mPoint units, picked by isRupee.
        unit = toolkit.screen.getString(isRupee ? R.string.rs : R.string.mPoint);
        cost = toolkit.number.roundStripped(rawCost);

        return Pair.create(cost, unit);
    }

    public static String getSimpleRechargeCost(double rawCost, boolean isRupee){
        final Pair cost = AccountUtils.getRechargeCost(rawCost, isRupee);
        // The unit comes before the cost, as with rupee balances in getSimpleAmount.
        return cost.second + " " + cost.first;
    }

    /**
     * The cast truncates toward zero before the division, so 119.9 seconds gives 1.
     */
    public static long secsToMins(final double secs) {
        return ((long) secs) / 60;
    }

    private static List extractTaggedBalances(final String undecoredUssd, final AccountType acctType){

        final List values = new ArrayList();
        // Without an account type, any lowercase, dotted tag pair counts, and the lazy group takes
        // the shortest content between the tags.
        Pattern balTags = Pattern.compile("<[a-z\\.]+>(.+?)</[a-z\\.]+>");
        Pattern expTags = null;

        if(acctType != null){
            // With a type, only that type's ".bal" and ".exp" tags, named by its parser name, are
            // matched.
            balTags = Pattern.compile("<" + acctType.parserName
                    + ".bal>(.+?)</" + acctType.parserName + ".bal>");
            expTags = Pattern.compile("<" + acctType.parserName
                    + ".exp>(.+?)</" + acctType.parserName + ".exp>");
        }

        final Matcher m = balTags.matcher(undecoredUssd);

        while (m.find()) {
            values.add(m.group(1));
        }

        // Expiry values are added after every balance value, so getDecoratedUssd underlines the
        // balances first.
        if(expTags != null){
            // Extract expiry if exp tags are passed
            final Matcher expMatcher = expTags.matcher(undecoredUssd);
            while (expMatcher.find()) {
                values.add(expMatcher.group(1));
            }
        }
        return values;
    }


}
