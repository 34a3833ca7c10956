/*
 * Orders packets for the PriorityQueue, whose head is the smallest element: non-login packets
 * before login ones, then higher priority value first, then older creation time first. For
 * example, two equal-priority non-login packets created at 100 and 200 put the one from 100 at the
 * head.
 */
package unnamed;

import java.util.Comparator;

final class PacketComparator implements Comparator {

    final PacketQueue queue;

    PacketComparator(PacketQueue queue) {
        this.queue = queue;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparePackets((UploadPacket) o1, (UploadPacket) o2);
    }

    public int comparePackets(UploadPacket packet1, UploadPacket packet2) {

        if (!packet1.getApi().isLoginApi && packet2.getApi().isLoginApi)
            return -1;

        if (packet1.getApi().isLoginApi && !packet2.getApi().isLoginApi)
            return 1;

        // On basis of priority if priority is same then time
        if (packet1.getPriority().value < packet2.getPriority().value)
            return 1;

        if (packet1.getPriority().value > packet2.getPriority().value)
            return -1;

        if (packet1.getPriority().value < packet2.getPriority().value)
            return 1;

        if (packet1.getCreateTs() < packet2.getCreateTs())
            return -1;

        if (packet1.getCreateTs() > packet2.getCreateTs())
            return 1;

        return 0;
    }
}
