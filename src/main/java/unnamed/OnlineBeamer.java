package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Sends one request immediately without storing it. Results are posted through postResponse.
 */
final class OnlineBeamer extends AbstractBeamer {

    OnlineBeamer(ConcreteBeamable request, boolean securityViolated) {
        super("OnlineBeamer", request, securityViolated);
    }

    @Override
    public void onSuccess(Json rawRes) {
        super.onSuccess(rawRes);
        postResponse(ResponseCode._SUCCESS_, rawRes);
        // A success also schedules a tick so that queued packets get sent.
        hub.ad.beamSync.postTickTask();
    }

    @Override
    public void onError(ResponseCode errorCode) {
        super.onError(errorCode);
        postResponse(errorCode, new Json());
    }

    @Override
    public void onApiError(boolean doNotRetryHint, ResponseCode errorCode, Json busRes) {
        super.onApiError(doNotRetryHint, errorCode, busRes);

        // _REPEAT_ is retried once with a new beamer: the retry is built with sessionRequired true.
        // For device-auth APIs the backoff flag is cleared first.
        if (ResponseCode._REPEAT_.equals(errorCode) && !this.sessionRequired) {
            ConcreteBeamable request = (ConcreteBeamable) this.request;
            boolean deviceAuthApi = ApiEndpoint.isDeviceAuthApi(request.getApi());
            if (deviceAuthApi) hub.ad.beamSync.stopBackoff();
            new OnlineBeamer(request, true).execute();
        } else
            postResponse(errorCode, busRes);
    }
}
