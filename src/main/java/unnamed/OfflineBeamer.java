/*
 * Sends queued upload packets one at a time, keeping at most one live beamer in a static slot.
 * create takes the ready head packet from the shared PacketQueue. On success the packet leaves
 * both queue and storage; on an API error it is retried, deleted or demoted. Apart from the retry
 * path, each outcome clears the slot and posts a tick so the next packet can go.
 */
package unnamed;

import android.os.AsyncTask;

import in.zalridor.mu.ds.Json;

final class OfflineBeamer extends AbstractBeamer {

    private static final MuEnvironment logger = MuEnvironment.get("OfflineBeamer:Static");

    private static OfflineBeamer instance;
    private long createTime = hub.date.getTime();

    private OfflineBeamer(UploadPacket packet, boolean securityViolated) {
        super("OfflineBeamer", packet, securityViolated);
    }

    public static OfflineBeamer create(boolean securityViolated) {
        // An unfinished previous beamer blocks creation for only 65 seconds; after that a new one
        // replaces it even if the old one still runs.
        if (instance != null && (instance.getStatus() != AsyncTask.Status.FINISHED) && !instance.isStale()) {
            logger.log.trace("Not creating new beamer as previous beamer status is:{}", instance.getStatus());
            return null;
        }

        UploadPacket packet = logger.ad.beamSync.packetQueue.peekReadyPacket();
        // Null means either an empty queue or a head that is not ready yet, in which case
        // peekReadyPacket has already scheduled a wake-up.
        if (packet == null) return null;

        logger.log.trace("creating new offline beamer");
        instance = new OfflineBeamer(packet, securityViolated);
        return OfflineBeamer.instance;
    }

    @Override
    public void onSuccess(Json rawRes) {
        super.onSuccess(rawRes);
        postResponse(ResponseCode._SUCCESS_, rawRes);

        UploadPacket packet = (UploadPacket) this.request;
        boolean removed = hub.ad.beamSync.packetQueue.removePacket(packet);
        hub.log.trace("Removing: successfully sent packet:", removed);

        packet.hardDelete();
        instance = null;
        hub.ad.beamSync.postTickTask();
    }

    @Override
    public void onApiError(boolean doNotRetry, ResponseCode errorCode, Json rawRes) {
        super.onApiError(doNotRetry, errorCode, rawRes);

        UploadPacket packet = (UploadPacket) this.request;

        if (ResponseCode._REPEAT_.equals(errorCode)) {
            hub.log.trace("Received repeat gonna retry");
            instance = null;
            // Clearing the slot first lets create build a new beamer at once with the security
            // flag set; no tick is posted on this path.
            OfflineBeamer offlineBeamer = OfflineBeamer.create(true);
            if (offlineBeamer != null) offlineBeamer.execute();
            return;
        }

        // A permanent failure deletes the packet without posting a response.
        if (ResponseCode._FAILED_PERMANENTLY_.equals(errorCode)) {
            boolean removed = hub.ad.beamSync.packetQueue.removePacket(packet);
            hub.log.trace("Deleting: packet as codeBug:{} {}", "error", removed);
            packet.hardDelete();
        } else if (packet.getPriority() == Priority.LOW) {
            // A low-priority packet has used its second chance, so its error is reported and the
            // packet is dropped.
            postResponse(errorCode, rawRes);

            boolean removed = hub.ad.beamSync.packetQueue.removePacket(packet);
            hub.log.trace("Deleting: packet as onApiError on low priority {}", removed);
            packet.hardDelete();
        } else {
            hub.log.trace("Reducing priority and delaying packet.");
            // Other packets get one more try: demoted to low and held for 4 hours (14,400,000 ms),
            // with only those two columns written.
            long nextTry = hub.date.getTime() + 4 * 60 * 60 * 1000L;
            packet.setPriority(Priority.LOW)
                    .setSendingTime(nextTry)
                    .update("priority", "sendingTime");
        }
        instance = null;
        hub.ad.beamSync.postTickTask();
    }

    @Override
    protected ResponseCode checkPreconditions() {
        ApiEndpoint api = ((UploadPacket) this.request).getApi();

        boolean screenOff = !hub.android.isScreenOn();
        boolean mobile = (ConnectionType.MOBILE == hub.android.getCurrentNetworkType());

        // Sends on a mobile connection pause while the screen is off.
        if (screenOff && mobile) {
            hub.log.trace("Cancelling Api:{} due to screen off.", api);
            return ResponseCode._NO_INTERNET_;
        }

        boolean backOff = (hub.ad.beamSync.backoffUntil > hub.date.getTime());
        if (backOff) {
            hub.log.trace("Cancelling Api:{} due to nextTryTime:{}", api, hub.ad.beamSync.backoffUntil);
            return ResponseCode._CONGESTION_;
        }

        return super.checkPreconditions();
    }

    private boolean isStale() {
        return (this.createTime + 65 * 1000) < hub.date.getTime();
    }
}
