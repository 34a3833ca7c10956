/*
 * Keeps pending upload packets in memory, rebuilt from stored active packets at construction and
 * ordered by PacketComparator. peekReadyPacket discards expired heads and returns the head only
 * once its sending time has come. Purge events are passed on to each packet.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.PriorityQueue;

final class PacketQueue {

    private static final MuEnvironment logger = MuEnvironment.get("PacketQueue");

    private PriorityQueue<UploadPacket> queue;

    PacketQueue() {
        this.queue = new PriorityQueue<>(5, new PacketComparator(this));
        this.queue.addAll(UploadPacket.allActive());

        logger.eventBus.subscribe(this, "Purge.Force.EventId", "Purge.Ui.EventId");
    }

    UploadPacket peekReadyPacket() {
        UploadPacket packet = this.queue.peek();

        // Expired packets are removed from both memory and storage before the head is judged.
        while (packet != null && packet.isExpired()) {
            this.queue.remove(packet);
            packet.hardDelete();
            packet = this.queue.peek();
        }

        if (packet == null) {
            logger.log.trace("peek No more packets");
            return null;
        }

        if (!packet.isReadyToSend()) {
            logger.log.trace("peek Packet not ready to be sent.");
            // The timer fires one second after the sending time, so a packet due in 30000 ms gives
            // a 31000 ms delay. Only the head is checked, so a ready packet behind it also waits.
            long delay = packet.getSendingTime() - logger.date.getTime() + 1000;
            logger.asyncBus.setTimeout(logger, this, "BEAM_WAITING_PACKET", delay);
            return null;
        }

        logger.log.trace("peek No of packets in queue:{}", this.queue.size());

        return packet;
    }

    boolean removePacket(UploadPacket packet) {
        return this.queue.remove(packet);
    }

    void addPacket(UploadPacket packet) {
        // A packet already in the queue is not offered again.
        if (!this.queue.contains(packet)) {
            this.queue.offer(packet);
        }
    }

    int maxRequestId(int value) {
        if (this.queue.size() != 0) {
            for (UploadPacket packet : this.queue) {
                if (value < packet.getRequestId())
                    value = packet.getRequestId();
            }
        }
        return value;
    }

    private void onResponse(int requestId, ResponseCode code, Json appRes) {
        logger.log.trace("In onResponse resId:{} code:{} res:{}", requestId, code, appRes);
        // Any response only posts a tick so the queue is examined again.
        logger.ad.beamSync.postTickTask();
    }

    private void onEvent(String eventId, Json feed) {

        switch (eventId) {
            case "Purge.Force.EventId":
            case "Purge.Ui.EventId":
                for (UploadPacket packet : this.queue) {
                    packet.purge();
                }
                break;
        }
    }
}
