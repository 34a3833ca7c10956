/*
 * Pairs a byte count with a set of interface ids, starting with the one given.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

final class IfaceIdState {

    final DataMeter owner;
    long bytes;
    Set ifaceIds;

    IfaceIdState(DataMeter owner, long bytes, int ifaceId) {
        this.owner = owner;
        this.bytes = bytes;
        this.ifaceIds = new HashSet();
        // The int id is stored boxed as an Integer.
        ifaceIds.add(ifaceId);
    }
}
