/*
 * Gathers the distinct elements of two iterables into a set that iteration walks, and builds an
 * output list that callers fill by adding each element a chosen number of times.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class CardinalityCombiner extends CardinalityMaps implements Iterable {

    /**
     * The distinct elements of both iterables
     */
    private final Set uniqueElements = new HashSet();
    private final List result;

    public CardinalityCombiner(CollectionUtils utils, Iterable a, Iterable b) {

        super(utils, a, b);
        utils.addAll(uniqueElements, a);
        utils.addAll(uniqueElements, b);
        // Capacity is the distinct count, but addOccurrences may still grow the list past it.
        result = new ArrayList(uniqueElements.size());
    }

    @Override
    public Iterator iterator() {
        return uniqueElements.iterator();
    }

    /**
     * A count of zero or less adds nothing; count 3 appends obj three times.
     */
    public void addOccurrences(Object obj, int count) {
        for (int i = 0; i < count; i++) {
            result.add(obj);
        }
    }

    public Collection toList() {
        return result;
    }
}
