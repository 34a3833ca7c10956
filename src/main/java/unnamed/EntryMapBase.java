package unnamed;

/**
 * A map that keeps its entries in the order they were put, as a chain of MapNodes. It is
 * android.arch.core.internal.SafeIterableMap in the app's own package, because that map's entry
 * class is not visible outside its package and KeyedEntryMap reads the nodes' value and previous.
 * Lookups walk the chain; KeyedEntryMap overrides get with a hash lookup.
 */
class EntryMapBase {

    private MapNode start;
    private MapNode end;

    /**
     * The node of the key, or null.
     */
    protected MapNode get(Object k) {
        MapNode node = start;
        while (node != null) {
            if (node.key.equals(k)) break;
            node = node.next;
        }
        return node;
    }

    /**
     * An existing key keeps its value, and that value is returned; a new key is put at the end and
     * null is returned.
     */
    public Object putIfAbsent(Object k, Object v) {
        MapNode node = get(k);
        if (node != null) return node.value;
        put(k, v);
        return null;
    }

    /**
     * Links a new node for the key at the end of the chain, without looking for the key first.
     */
    protected MapNode put(Object k, Object v) {
        MapNode node = new MapNode(k, v);
        if (end == null) {
            start = node;
            end = node;
            return node;
        }

        end.next = node;
        node.previous = end;
        end = node;
        return node;
    }

    /**
     * Unlinks the key's node and returns its value, or null when the key is absent.
     */
    public Object remove(Object k) {
        MapNode node = get(k);
        if (node == null) return null;

        if (node.previous != null) node.previous.next = node.next;
        else start = node.next;

        if (node.next != null) node.next.previous = node.previous;
        else end = node.previous;

        node.next = null;
        node.previous = null;
        return node.value;
    }
}
