package unnamed;

import java.util.Map;

/**
 * One entry of an EntryMapBase, linked to the entries put before and after it.
 */
class MapNode implements Map.Entry {

    final Object key;
    final Object value;
    MapNode next;
    MapNode previous;

    MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry keeps the value it was put with");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
