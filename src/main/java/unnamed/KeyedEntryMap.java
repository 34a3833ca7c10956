/*
 * Keeps a HashMap index from key to MapNode beside the inherited entry structure, so putIfAbsent,
 * remove and lookups stay in step.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class KeyedEntryMap extends EntryMapBase {

  @Override
  protected MapNode get(Object k) {
    return (MapNode) map.get(k);
  }

  @Override
  public Object putIfAbsent(Object k, Object v) {
    MapNode node = get(k);
    if (node != null) return node.value;
    // The result of the inherited put is indexed under k, and get casts it back to MapNode.
    Object res = put(k, v);
    map.put(k, res);
    return null;
  }

  @Override
  public Object remove(Object k) {
    Object res = super.remove(k);
    map.remove(k);
    return res;
  }

  public boolean contains(Object obj) {
    return map.containsKey(obj);
  }

  private HashMap map = new HashMap();

  /**
   * Returns the previous link of the node for obj, or null when obj is not indexed.
   */
  public Map.Entry ceil(Object obj) {
    if (contains(obj)) return ((MapNode) map.get(obj)).previous;
    else return null;
  }
}
