/*
 * Runs the suggestion-init stage of an AsyncRequestBase, reporting through the owner's
 * subscribers. start ends early with a final _CONGESTION_ when AdManager is not ready, or with a
 * final 100 of 100 success when the client model needs no suggestion init; otherwise it sends
 * SUGGESTION_INIT. Like the owner, it uses a two-step reply: the first response supplies a
 * follow-up id and pings 70–90, and the second pings 90–95 and queues SuggestionDoneTask for the
 * final notification.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class SuggestionInitWorker {

    private int requestId;
    private int subRequestId;
    final AsyncRequestBase owner;

    SuggestionInitWorker(AsyncRequestBase owner) {
        this.owner = owner;
    }

    final void start() {

        if (AdManager.isReady() == false) {
            owner.notifySubscribers(ResponseCode._CONGESTION_, true, null, null, null);
            return;
        }

        if (!owner.context.ad.clientModel.isSuggestionInitReq()) {
            owner.context.app.setInitState("deviceInfo", "done");
            owner.notifySubscribers(ResponseCode._SUCCESS_, true, null, 100, 100);
            return;
        }

        Json json = new Json();

        Json suggestionInitData = owner.context.ad.clientModel.getSuggestionInitData(false);
        json.put("suggestion", suggestionInitData);

        requestId = owner.context.beam.sendOnlineRequest(this, "SUGGESTION_INIT", json);
    }

    private void onResponse(int asycnId, ResponseCode code, Json json) {

        owner.context.log.trace("In onResponse, asyncId:{}, code:{} and resp:{}", asycnId, code,
                json);

        if (code != ResponseCode._SUCCESS_) {

            if (asycnId == requestId) {
                owner.context.log.warn("request failed asyncId:{}, code:{}", asycnId, code);
                owner.notifySubscribers(code, true, null, null, null);
            } else if (asycnId == subRequestId) {
                // Second-step failures go through the owner's onFailure, so an override there also
                // applies here.
                owner.onFailure(code, json);
            } else
                throw new ResponseBugException("Called for unregistered asyncId:" + asycnId);
            return;
        }

        if (requestId == asycnId) {

            // Becomes -1 when the first response lacks requestId.
            subRequestId = json.optInt("requestId", -1);
            owner.notifySubscribers(ResponseCode._SUCCESS_, false, null, 70, 90);

        } else if (subRequestId == asycnId) {

            owner.notifySubscribers(ResponseCode._SUCCESS_, false, null, 90, 95);

            SuggestionDoneTask suggestionDoneTask = new SuggestionDoneTask(this);
            owner.context.todo.add(owner.context, suggestionDoneTask);

        } else
            throw new ResponseBugException("Called for unregistered asyncId:" + asycnId);

    }
}
