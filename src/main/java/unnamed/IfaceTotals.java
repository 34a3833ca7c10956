/*
 * Parses one per-interface totals row into the interface name and its received and transmitted
 * byte counts, finding each column through the reader's totalIndexes map.
 */
package unnamed;

import java.util.ArrayList;

final class IfaceTotals {

    final DataStatsReader source;

    final String ifname;
    final long rxBytes;
    final long txBytes;

    IfaceTotals(DataStatsReader source, ArrayList<String> row) {
        this.source = source;

        // The newer column set is used when every one of totalKeys has an index; otherwise the
        // older per-protocol columns are summed, so tx of 100 TCP + 20 UDP + 5 other gives 125. A
        // non-numeric field throws NumberFormatException.
        if (source.totalIndexes.size() == DataStatsReader.totalKeys.length) {
            // There is no TCP, UDP difference , so use the new parsing mechanism

            ifname = row.get(source.totalIndexes.get("ifname"));
            txBytes = Long.parseLong(row.get(source.totalIndexes.get("total_skb_tx_bytes")));
            rxBytes = Long.parseLong(row.get(source.totalIndexes.get("total_skb_rx_bytes")));

        } else {
            // use the old style parsing for the set

            ifname = row.get(source.totalIndexes.get("ifname"));

            txBytes = Long.parseLong(row.get(source.totalIndexes.get("tx_tcp_bytes")))
                    + Long.parseLong(row.get(source.totalIndexes.get("tx_udp_bytes")))
                    + Long.parseLong(row.get(source.totalIndexes.get("tx_other_bytes")));

            rxBytes = Long.parseLong(row.get(source.totalIndexes.get("rx_tcp_bytes")))
                    + Long.parseLong(row.get(source.totalIndexes.get("rx_udp_bytes")))
                    + Long.parseLong(row.get(source.totalIndexes.get("rx_other_bytes")));
        }
    }
}
