/*
 * Reads the advertiser id and the stored "Campaign" preference in the background. In onPostExecute
 * it sends whichever of them is non-blank as one SERVER_EVENTS offline request, under UPDATE_AD_ID
 * and UPDATE_ACQ_MODE. If both are blank, nothing is sent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import in.zalridor.mu.ds.Json;

final class InstallReferrerTask extends AsyncTask<Void, Void, Void> {

    final AsyncRequestBase owner;
    private String advertiserId;
    private String campaign;

    InstallReferrerTask(AsyncRequestBase owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadInstallReferrer(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        sendInstallData(result);
    }

    protected Void loadInstallReferrer(Void... params) {
        try {
            SharedPreferences preferences = owner.context.app.getContext()
                    .getSharedPreferences("InstallReferrer", Context.MODE_PRIVATE);

            advertiserId = owner.context.android.getAdvertiserId();
            // Defaults to null when the key is absent.
            campaign = preferences.getString("Campaign", null);

        } catch (Exception e) {
            owner.context.log.warn("error:{}", owner.context.exception.toString(e));
        }
        return null;
    }

    protected void sendInstallData(Void result) {

        Json request = new Json();
        if (owner.context.string.isNotBlank(advertiserId)) {
            Json adIdData = new Json();
            adIdData.put("adId", advertiserId);
            request.put("UPDATE_AD_ID", adIdData);
        }

        if (owner.context.string.isNotBlank(campaign)) {
            Json campaignData = new Json();
            campaignData.put("campaign", campaign);
            request.put("UPDATE_ACQ_MODE", campaignData);
        }

        if (request.isEmpty())
            return;

        owner.context.beam.sendOfflineRequest("SERVER_EVENTS", request);
    }
}
