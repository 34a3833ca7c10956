/*
 * Keeps occurrence counts for two iterables, built once in the constructor, and reports how often
 * an element occurs in either one. An element missing from a map counts as zero. For example, with
 * a = [x, x] and b = [x], maxCount(x) is 2 and minCount(x) is 1.
 */
package unnamed;

import java.util.Map;

class CardinalityMaps {

    final CollectionUtils utils;
    final Map firstCounts;
    final Map secondCounts;

    public CardinalityMaps(CollectionUtils utils, Iterable a, Iterable b) {

        this.utils = utils;
        firstCounts = utils.getCardinalityMap(a);
        secondCounts = utils.getCardinalityMap(b);
    }

    public final int maxCount(Object obj) {
        int firstCount = firstCount(obj);
        int secondCount = secondCount(obj);
        return Math.max(firstCount, secondCount);
    }

    public final int minCount(Object obj) {
        int firstCount = firstCount(obj);
        int secondCount = secondCount(obj);
        return Math.min(firstCount, secondCount);
    }

    public int firstCount(Object obj) {
        return countIn(obj, firstCounts);
    }

    public int secondCount(Object obj) {
        return countIn(obj, secondCounts);
    }

    /**
     * A missing key gives null, which is read as zero. Keys are matched by equals and hashCode
     * because getCardinalityMap builds a HashMap.
     */
    private int countIn(Object obj, Map counts) {
        Integer count = (Integer) counts.get(obj);
        return null != count ? count : 0;
    }
}
