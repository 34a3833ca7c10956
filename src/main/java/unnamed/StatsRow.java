/*
 * Parses one per-uid stats row into account tag, interface, uid, counter set and byte counts,
 * finding each column through the reader's keyIndexes map. A non-numeric field throws
 * NumberFormatException.
 */
package unnamed;

import java.util.ArrayList;

final class StatsRow {

    final DataStatsReader source;

    final String accountTag;
    final String iface;
    final int uidTag;
    final int cntSet;
    final long rxBytes;
    final long txBytes;

    StatsRow(DataStatsReader source, ArrayList<String> row) {
        this.source = source;
        accountTag = row.get(source.keyIndexes.get("acct_tag_hex"));
        iface = row.get(source.keyIndexes.get("iface"));
        uidTag = Integer.parseInt(row.get(source.keyIndexes.get("uid_tag_int")));
        cntSet = Integer.parseInt(row.get(source.keyIndexes.get("cnt_set")));
        rxBytes = Long.parseLong(row.get(source.keyIndexes.get("rx_bytes")));
        txBytes = Long.parseLong(row.get(source.keyIndexes.get("tx_bytes")));
    }
}
