package unnamed;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils extends HelperBase {
    private static CollectionUtils instance;

    public static CollectionUtils getDefault(MuEnvironment helpers) {

        if (instance == null)
            instance = new CollectionUtils(helpers);

        return instance;
    }

    private CollectionUtils(MuEnvironment helpers) {
        super(helpers);
    }

    /**
     * Concatenates a collection into a single string. Elements are separated
     * by a delimiter. If null or empty, return null.
     *
     * @param collection - the collection to concatenate
     * @param sep        - the separator string
     * @return - the concatenated string, null if collection is null or empty
     */
    public String join(Collection collection, String sep) {

        if (collection == null || collection.size() == 0 || sep == null)
            return null;

        Iterator ite = collection.iterator();

        StringBuilder s = new StringBuilder(ite.next().toString());

        while (ite.hasNext()) {
            s.append(sep).append(ite.next());
        }

        return s.toString();
    }

    public String toString(Collection c) {

        if (c == null)
            return null;

        StringBuilder b = new StringBuilder();
        int i = 1;
        for (Object o : c) {
        	b.append(" ").append(i).append(": ").append(__.object.toString(o));
        	i++;
        }
        return b.toString();
    }

    /**
     * Returns a {@link Collection} containing the union of the given {@link Iterable}s.
     * <p/>
     * The cardinality of each element in the returned {@link Collection} will be equal to the
     * maximum of the cardinality of that element in the two given {@link Iterable}s.
     *
     * @param a - the first collection, must not be null
     * @param b - the second collection, must not be null
     * @return the union of the two collections
     */
    public Collection union(final Iterable a, final Iterable b) {

        final CardinalityCombiner combiner = new CardinalityCombiner(this, a, b);
        for (Object value : combiner) {
            combiner.addOccurrences(value, combiner.maxCount(value));
        }
        return combiner.toList();
    }

    /**
     * Returns a {@link Collection} containing the intersection of the given {@link Iterable}s.
     * <p/>
     * The cardinality of each element in the returned {@link Collection} will be equal to the
     * minimum of the cardinality of that element in the two given {@link Iterable}s.
     *
     * @param a - the first collection, must not be null
     * @param b - the second collection, must not be null
     * @return the intersection of the two collections
     */
    public Collection intersection(final Iterable a, final Iterable b) {

        final CardinalityCombiner combiner = new CardinalityCombiner(this, a, b);
        for (Object value : combiner) {
            combiner.addOccurrences(value, combiner.minCount(value));
        }
        return combiner.toList();
    }

    /**
     * Returns a {@link Collection} containing the exclusive disjunction (symmetric difference) of the given {@link
     * Iterable}s.
     * <p/>
     * The cardinality of each element <i>e</i> in the returned {@link Collection} will be equal to <br/>
     * <code>max(cardinality(<i>e</i>,<i>a</i>),cardinality(<i>e</i>,<i>b</i>)) - min(cardinality(<i>e</i>,<i>a</i>),cardinality(<i>e</i>,<i>b</i>))</code>.
     * <p/>
     * This is equivalent to <code>{@link #union union}(a,b) - {@link #intersection intersection}(a,b)</code>.
     *
     * @param a - the first collection, must not be null
     * @param b - the second collection, must not be null
     * @return the symmetric difference of the two collections
     */
    public Collection disjunction(final Iterable a, final Iterable b) {

        final CardinalityCombiner combiner = new CardinalityCombiner(this, a, b);
        for (Object value : combiner) {
            combiner.addOccurrences(value, combiner.maxCount(value) - combiner.minCount(value));
        }
        return combiner.toList();
    }

    /**
     * Returns <code>true</code> iff <i>all</i> of the elements
     * in <code>b</code> are also contained in <code>a</code>.
     *
     * @param a the collection to check against
     * @param b the sub collection
     * @return <code>true</code> iff every element of <code>b</code> is contained in <code>a</code>
     */
    public boolean containsAll(Collection a, Collection b) {

        if (b.isEmpty()) {
            return true;
        } else {
            Iterator it1 = a.iterator();
            Set seen = new HashSet();

            for (Iterator it2 = b.iterator(); it2.hasNext(); ) {
                Object o;
                if (seen.contains(o = it2.next())) {
                    continue;
                }

                boolean found = false;
                while (it1.hasNext()) {
                    Object o1 = it1.next();
                    seen.add(o1);
                    if (o != null ? !o.equals(o1) : o1 != null) {
                        continue;
                    }
                    found = true;
                    break;
                }

                if (!found) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns <code>true</code> iff at least
     * <i>one</i> element is contained in both input collections.
     *
     * @param a the first collection
     * @param b the second collection
     * @return <code>false</code> iff the intersection of the two
     * collections is empty
     */
    public boolean containsAny(Collection a, Collection b) {

        if (a.size() < b.size()) {
            // a has fewer elements than b: Loop over "a", test membership in "b".
            for (Object obj : a) {
                if (b.contains(obj))
                    return true;
            }
        } else {
            // b has <= the number of elements in a: Loop over "b", test membership in "a".
            for (Object obj : b) {
                if (a.contains(obj))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a {@link Map} mapping each unique element in the given {@link Iterable} to an {@link Integer}
     * representing the number of occurrences of that element in the {@link Iterable}.
     * <p/>
     * Only those elements present in the collection will appear as keys in the map.
     *
     * @param c the collection to create a cardinality map for, may not be null
     * @return the map mapping each unique element to the number of occurrences in the given collection
     */
    public Map getCardinalityMap(Iterable c) {

        final Map count = new HashMap();
        for (final Iterator it = c.iterator(); it.hasNext(); ) {
            final Object obj = it.next();
            final Integer o = (Integer) count.get(obj);
            if (null == o) {
                count.put(obj, 1);
            } else {
                count.put(obj, o + 1);
            }
        }
        return count;
    }

    /**
     * Returns <code>true</code> iff <i>all</i> elements in
     * <code>a</code> are also contained in <code>b</code>.
     * There must be at least the same number of duplicates
     * in <code>b</code> as in <code>a</code>.
     *
     * @param a the first (sub?) collection
     * @param b the second (super?) collection
     * @return <code>true</code> iff <code>a</code> is a sub-collection of <code>b</code>
     */
    public boolean isSubCollection(final Collection a, final Collection b) {

        CardinalityMaps maps = new CardinalityMaps(this, a, b);
        for (Object obj : a) {
            if (maps.firstCount(obj) > maps.secondCount(obj))
                return false;
        }
        return true;
    }

    /**
     * Returns <code>true</code> iff <i>all</i> elements in
     * <code>a</code> are also contained in <code>b</code> and
     * <code>b</code> is not {@link #isEqualCollection} equal to <code>a</code>.
     * There must be at least the same number of duplicates
     * in <code>b</code> as in <code>a</code>.
     *
     * @param a the first (sub?) collection
     * @param b the second (super?) collection
     * @return <code>true</code> iff <code>a</code> is a proper sub-collection of <code>b</code>
     */
    public boolean isProperSubCollection(final Collection a, final Collection b) {
        return (a.size() < b.size()) && isSubCollection(a, b);
    }

    /**
     * Returns <code>true</code> iff the given {@link Collection}s contain
     * exactly the same elements with exactly the same cardinalities.
     * <p/>
     * That is, iff the cardinality of <i>e</i> in <i>a</i> is
     * equal to the cardinality of <i>e</i> in <i>b</i>
     * for each element <i>e</i> in <i>a</i> or <i>b</i>.
     *
     * @param a the first collection, must not be null
     * @param b the second collection, must not be null
     * @return true iff the collections contain the same elements with the same cardinalities.
     */
    public boolean isEqualCollection(final Collection a, final Collection b) {

        if (a.size() != b.size()) {
            return false;
        }
        CardinalityMaps maps = new CardinalityMaps(this, a, b);
        if (maps.firstCounts.size() != maps.secondCounts.size()) {
            return false;
        }
        for (Object obj : maps.firstCounts.keySet()) {

            if (maps.firstCount(obj) != maps.secondCount(obj)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Adds all elements in the iterable to the given collection.
     *
     * @param collection the collection to add to
     * @param elements   the iterable to get the elements from
     */
    public boolean addAll(Collection collection, Iterable elements) {

        if (elements instanceof Collection) {
            return collection.addAll((Collection) elements);
        } else {
            return addAll(collection, elements.iterator());
        }
    }

    /**
     * Adds all elements in the iterator to the given collection.
     *
     * @param collection the collection to add to
     * @param iterator   the iterator of elements to add, must not be null
     */
    public boolean addAll(Collection collection, Iterator iterator) {
        boolean added = false;
        while (iterator.hasNext()) {
            final Object obj = iterator.next();
            added = added | collection.add(obj);
        }
        return added;
    }

    /**
     * Adds all elements in the enumeration to the given collection.
     *
     * @param collection  the collection to add to
     * @param enumeration the enumeration of elements to add, must not be null
     */
    public boolean addAll(Collection collection, Enumeration enumeration) {
        boolean added = false;
        while (enumeration.hasMoreElements()) {
            final Object obj = enumeration.nextElement();
            added = added | collection.add(obj);
        }
        return added;
    }

    /**
     * Adds all elements in the array to the given collection.
     *
     * @param collection the collection to add to
     * @param elements   the array of elements to add, must not be null
     */
    public boolean addAll(Collection collection, Object[] elements) {
        boolean added = false;
        Object[] array = elements;
        for (Object element : array) {
            added = added | collection.add(element);
        }
        return added;
    }
}
