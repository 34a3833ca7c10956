/*
 * Fetches third-party offers in two steps and answers a single async id with done. fetch stores
 * the offer data and reply id and sends GET_THIRD_PARTY_OFFERS. A successful first response
 * supplies the follow-up id, and the second response completes the reply, adding catWiseOffers to
 * the stored offer data only on success.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class ThirdPartyOfferFetcher {

    private static final MuEnvironment logger = MuEnvironment.get("GetOffer");
    private int firstAsyncId;
    private int secondAsyncId;
    private Json offerData;
    private int responseAsyncId;

    void fetch(Json offerData, int responseAsyncId) {
        this.offerData = offerData;
        this.responseAsyncId = responseAsyncId;
        firstAsyncId = logger.beam.sendOnlineRequest(this, "GET_THIRD_PARTY_OFFERS", new Json());

    }


    private void onResponse(int asyncId, ResponseCode code, Json json) {

        if(firstAsyncId == asyncId) {

            logger.log.trace("first response: {}, {}", json, code);

            // A failed first step replies at once with the offer data unchanged, and no second
            // request is awaited.
            if(code != ResponseCode._SUCCESS_) {
                Json asyncJson = new Json();
                asyncJson.put("offerFragmentData", offerData);
                logger.asyncBus.done(logger, responseAsyncId, code, asyncJson);

            } else {
                secondAsyncId = json.optInt("requestId", Integer.MIN_VALUE);
            }

        } else if (secondAsyncId == asyncId) {

            logger.log.trace("second response: {}, {}", json, code);

            if(code == ResponseCode._SUCCESS_) {
                JsonArray jsonArray = json.getJsonArray("catWiseOffers");
                offerData.put("catWiseOffers", jsonArray);
            }

            Json asyncJson = new Json();
            asyncJson.put("offerFragmentData", offerData);

            logger.asyncBus.done(logger, responseAsyncId, code, asyncJson);
        }


        // Logged for every response, including ids matching neither step, which are otherwise
        // ignored.
        logger.log.info("onResponse resId:{}, code:{}, res:{}",asyncId,code,json);
    }
}
