/*
 * Defines recharge plan filters. Each has a group key (type, special, validity or price), an
 * optional RechargeTag and an optional server tag string. Lists per SuggestionCategory decide
 * which filters a category offers; getFiltersForKey and isAvailableFor read these lists, and
 * filterByKey regroups a chosen list. matches tests a plan Json against one filter: filters with a
 * RechargeTag look for it in the plan's tags, and the rest compare the new flag, the suggestion
 * check, validity days or rc price. Filters travel as constant names through getFilterNames and
 * toFilters, while getFilterNamesForAccSubtype maps server tag strings to names.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum RechargeFilter {

    /**
     * Constructor arguments are the group key, the RechargeTag matched against plan tags, and the
     * tag string findByTag looks up; a null tag string means the filter is never found by tag.
     */
    DATA_2G("type", RechargeTag.DATA_2G, "2g"),
    DATA_3G("type", RechargeTag.DATA_3G, "3g"),
    DATA_4G("type", RechargeTag.DATA_4G, "4g"),
    LOCAL("type", RechargeTag.LOCAL, "local"),
    STD("type", RechargeTag.STD, "std"),
    SMS("type", RechargeTag.SMS, "sms"),
    TOPUP("type", RechargeTag.TOPUP, null),
    FTT("type", RechargeTag.FTT, null),
    FTT_PLUS("type", RechargeTag.FTT_PLUS, null),
    ISD("type", RechargeTag.ISD, "isd"),
    PROMO("type", RechargeTag.PROMO, "promo"),
    /**
     * NATIONAL shares RechargeTag.STD with STD, so both match the same plans even though their tag
     * strings differ.
     */
    NATIONAL("type", RechargeTag.STD, "national"),
    INNET("type", RechargeTag.INNET, "innet"),
    OFFNET("type", RechargeTag.OFFNET, "offnet"),
    ROAMING("type", RechargeTag.ROAMING, null),
    RATE("type", RechargeTag.RATE_CUTTER, null),
    VOICE("type", RechargeTag.VOICE, null),
    /**
     * NIGHT is in the special group but carries a RechargeTag, so matches handles it through tags
     * and never through matchesSpecial.
     */
    NIGHT("special", RechargeTag.NIGHT, "night"),
    /**
     * From here on the RechargeTag is null, so matches routes by key, and getDisplayName and getId
     * take their null-category branches.
     */
    NEW("special", null, null),
    BEST("special", null, null),
    VAL_SHORT("validity", null, null),
    VAL_MEDIUM("validity", null, null),
    VAL_LONG("validity", null, null),
    LIFETIME("validity", null, null),
    RS_LOW("price", null, null),
    RS_MEDIUM("price", null, null),
    RS_HIGH("price", null, null);

    private static final MuEnvironment log = MuEnvironment.get("RechargeFilter");
    /**
     * Group key: one of type, special, validity or price.
     */
    private final String key;
    /**
     * RechargeTag compared with plan tags; null for filters judged by key instead.
     */
    private final RechargeTag category;
    /**
     * Server tag string read by findByTag; null when the filter cannot be looked up that way.
     */
    private final String tag;
    RechargeFilter(String key, RechargeTag category, String tag) {
        this.category = category;
        this.key = key;
        this.tag = tag;
    }

    /**
     * Maps each server tag to the first filter whose tag string matches it ignoring case, and
     * drops tags that match none. Example: ["4g", "xyz"] gives ["DATA_4G"].
     */
    public static ArrayList getFilterNamesForAccSubtype(List tags) {
        ArrayList names = new ArrayList();
        for (String tag : (List<String>) tags) {
            RechargeFilter filter = findByTag(tag);
            if (filter != null)
                names.add(filter.name());
        }
        return names;
    }

    /**
     * Scans constants in declaration order; the first match wins, and the result is null when none
     * matches.
     */
    private static RechargeFilter findByTag(String tag) {
        for (RechargeFilter filter : RechargeFilter.values()) {
            if (log.string.equalsIgnoreCase(filter.tag, tag))
                return filter;
        }
        return null;
    }

    /**
     * Produces the constant names that toFilters reads back.
     */
    public static ArrayList getFilterNames(List filters) {
        ArrayList names = new ArrayList();
        for (RechargeFilter filter : (List<RechargeFilter>) filters)
            names.add(filter.name());
        return names;
    }

    /**
     * Null or empty input gives an empty list; names that match no constant exactly are skipped,
     * and the rest keep their order.
     */
    static List toFilters(List filterNames) {
        List filters = new ArrayList();
        if (filterNames == null || filterNames.isEmpty())
            return filters;
        for (String name : (List<String>) filterNames) {
            RechargeFilter filter = findByName(name);
            if (filter != null)
                filters.add(filter);
        }
        return filters;
    }

    /**
     * True when the filter is in any of the category's four lists; price filters are offered for
     * every category.
     */
    static boolean isAvailableFor(SuggestionCategory category, RechargeFilter rechargeFilter) {
        if (defaultFilters(category).contains(rechargeFilter))
            return true;
        if (specialFilters(category).contains(rechargeFilter))
            return true;
        if (validityFilters(category).contains(rechargeFilter))
            return true;
        return priceFilters().contains(rechargeFilter);
    }

    /**
     * Matches the constant name exactly; null when none matches.
     */
    private static RechargeFilter findByName(String name) {
        for (RechargeFilter filter : RechargeFilter.values()) {
            if (log.string.equals(filter.name(), name))
                return filter;
        }
        return null;
    }

    /**
     * Filters with a RechargeTag use the tag's display name for the category. Validity and price
     * filters use string resources, with a suffix for validity. The rest (NEW, BEST, LIFETIME)
     * fall back to the constant name.
     */
    String getDisplayName(String rechargeCategory) {

        String displayName;
        if (category != null)
            displayName = category.getDisplayName(rechargeCategory);
        else if (this == VAL_SHORT)
            displayName = log.screen.getString(R.string.filter_val_short) + " "
                    + log.screen.getString(R.string.filter_validity_suffix);
        else if (this == VAL_MEDIUM)
            displayName = log.screen.getString(R.string.filter_val_medium) + " "
                    + log.screen.getString(R.string.filter_validity_suffix);
        else if (this == VAL_LONG)
            displayName = log.screen.getString(R.string.filter_val_long) + " "
                    + log.screen.getString(R.string.filter_validity_suffix);
        else if (this == RS_LOW)
            displayName = log.screen.getString(R.string.filter_price_low);
        else if (this == RS_MEDIUM)
            displayName = log.screen.getString(R.string.filter_price_medium);
        else if (this == RS_HIGH)
            displayName = log.screen.getString(R.string.filter_price_high);
        else {
            // Keeps the first letter and lowercases the rest, so BEST shows as Best and LIFETIME
            // as Lifetime.
            String nameStr = name();
            displayName = nameStr.substring(0, 1)
                    + nameStr.substring(1, name().length()).toLowerCase();
        }
        return displayName;
    }

    /**
     * Returns the list behind one group key; an unknown key gives an empty list, and a null key
     * throws from the string switch.
     */
    static List getFiltersForKey(String filterType, SuggestionCategory category) {
        List filterList = new ArrayList();

        switch (filterType) {
            case "price":
                filterList = priceFilters();
                break;
            case "validity":
                filterList = validityFilters(category);
                break;
            case "special":
                filterList = specialFilters(category);
                break;
            case "type":
                filterList = defaultFilters(category);
                break;
        }
        return filterList;
    }

    /**
     * Keeps, in order, the filters whose group key as reported by getTypeKey for this category
     * equals key.
     */
    static List filterByKey(String key, SuggestionCategory category, List list) {
        List filteredList = new ArrayList();

        for (RechargeFilter filter : (List<RechargeFilter>) list) {
            if (log.string.equals(key, filter.getTypeKey(category, filter))) {
                filteredList.add(filter);
            }
        }
        return filteredList;
    }

    /**
     * Type filters per category; any category not listed gets an empty list. INNET is a type
     * filter for BASE but a special one for CALLING.
     */
    private static List defaultFilters(SuggestionCategory category) {
        List filters = new ArrayList();
        switch (category) {
            case BASE:
                filters.add(LOCAL);
                filters.add(STD);
                filters.add(INNET);
                break;
            case CALLING:
                filters.add(LOCAL);
                filters.add(STD);
                filters.add(RATE);
                filters.add(VOICE);
                break;
            case DATA:
                filters.add(DATA_2G);
                filters.add(DATA_3G);
                filters.add(DATA_4G);
                break;
            case OTHERS:
                filters.add(ISD);
                filters.add(SMS);
                filters.add(ROAMING);
                break;
            case TOPUP:
                filters.add(FTT);
                filters.add(FTT_PLUS);
                filters.add(PROMO);
                break;
            default:
                break;
        }
        return filters;
    }

    /**
     * Special filters per category; for OTHERS, NEW and NIGHT are later reported under the type
     * key by getTypeKey.
     */
    private static List specialFilters(SuggestionCategory category) {
        List filters = new ArrayList();
        switch (category) {
            case BASE:
                filters.add(NEW);
                break;
            case CALLING:
                filters.add(BEST);
                filters.add(INNET);
                filters.add(NEW);
                break;
            case DATA:
                filters.add(BEST);
                filters.add(NIGHT);
                filters.add(NEW);
                break;
            case OTHERS:
                filters.add(NEW);
                filters.add(NIGHT);
                break;
            case TOPUP:
                filters.add(BEST);
                filters.add(NEW);
                break;
            default:
                break;
        }

        return filters;
    }

    /**
     * BASE gets no validity filters and TOPUP gets only LIFETIME; CALLING, DATA and OTHERS get the
     * three ranged ones.
     */
    private static List validityFilters(SuggestionCategory category) {
        List filters = new ArrayList();
        switch (category) {
            case BASE:
                break;
            case CALLING:
            case DATA:
                filters.add(VAL_SHORT);
                filters.add(VAL_MEDIUM);
                filters.add(VAL_LONG);
                break;
            case OTHERS:
                filters.add(VAL_SHORT);
                filters.add(VAL_MEDIUM);
                filters.add(VAL_LONG);
                break;
            case TOPUP:
                filters.add(LIFETIME);
                break;
            default:
                break;
        }

        return filters;
    }

    /**
     * The same three price bands for every category.
     */
    private static List priceFilters() {
        List filters = new ArrayList();
        filters.add(RS_LOW);
        filters.add(RS_MEDIUM);
        filters.add(RS_HIGH);
        return filters;
    }

    /**
     * For OTHERS, special filters report the type key, so filterByKey("type", OTHERS, ...) also
     * returns NEW and NIGHT; every other case keeps the filter's own key. It reads the passed
     * filter, not this.
     */
    private String getTypeKey(SuggestionCategory category, RechargeFilter filter) {
        String typeKey;
        if (category == SuggestionCategory.OTHERS && log.string.equals(filter.key, "special"))
            typeKey = "type";
        else
            typeKey = filter.key;
        return typeKey;
    }

    /**
     * Filters with a RechargeTag are decided by tags alone, whatever their key; the rest dispatch
     * on key, and an unmatched key gives false.
     */
    static boolean matches(Json planJson, RechargeFilter filter) {
        if (filter.category != null) {
            return matchesTags(planJson, filter);
        }

        switch (filter.key) {
            case "price":
                return matchesPrice(planJson, filter);
            case "validity":
                return matchesValidity(planJson, filter);
            case "special":
                return matchesSpecial(planJson, filter);
        }

        return false;
    }

    /**
     * NEW reads the plan's new flag, defaulting to false; BEST defers to
     * RechargeUtils.isSuggestedRecharge; any other filter gives false.
     */
    private static boolean matchesSpecial(Json planJson, RechargeFilter filter) {

        if (filter == RechargeFilter.NEW)
            return planJson.optBoolean("new", false);
        else if (filter == RechargeFilter.BEST) {
            return RechargeUtils.isSuggestedRecharge(planJson);
        } else
            return false;
    }

    /**
     * Converts each entry of the plan's tags list with RechargeTag.getTag and succeeds on the
     * first one equal to the filter's tag; missing tags give false.
     */
    private static boolean matchesTags(Json planJson, RechargeFilter filter) {
        if (filter.category != null) {
            Iterator iterator = planJson.optStringList("tags").iterator();
            while (iterator.hasNext()) {
                RechargeTag rechargeTag = RechargeTag.getTag((String) iterator.next());
                if (filter.category == rechargeTag)
                    return true;
            }
        }
        return false;
    }

    /**
     * A missing validity defaults to Long.MIN_VALUE, which divides to a large negative day count
     * and so falls in VAL_SHORT. Example: 2592000000 ms divides to 30 days, which is VAL_LONG.
     */
    private static boolean matchesValidity(Json planJson, RechargeFilter filter) {
        // validity is stored in milliseconds, compared here in days
        long validity = planJson.optLong("validity", Long.MIN_VALUE) / 86400000L;

        // Bands use whole days after truncation: under 7 is short, 7 to 27 is medium, and over 27
        // is long, except exactly 9999, which only LIFETIME matches. Example: 6.9 days truncates
        // to 6 and is short.
        if (filter == VAL_SHORT && (validity < 7))
            return true;
        if (filter == VAL_MEDIUM && (validity >= 7 && validity <= 27))
            return true;
        if (filter == VAL_LONG && (validity > 27 && validity != 9999))
            return true;

        return filter == LIFETIME && (validity == 9999);
    }

    /**
     * A missing rc defaults to Integer.MIN_VALUE and so falls in RS_LOW. Bands are below 100, 100
     * to 300 inclusive, and above 300; for example rc 300 is medium and 301 is high.
     */
    private static boolean matchesPrice(Json planJson, RechargeFilter filter) {
        int rc = planJson.optInt("rc", Integer.MIN_VALUE);

        if (filter == RS_LOW && rc < 100)
            return true;
        if (filter == RS_MEDIUM && (rc >= 100 && rc <= 300))
            return true;

        return filter == RS_HIGH && rc > 300;
    }

    /**
     * Null for filters without a RechargeTag; otherwise the tag's id.
     */
    String getId() {
        if (category == null)
            return null;
        return category.getId();
    }
}
