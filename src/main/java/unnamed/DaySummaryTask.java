/*
 * Builds a per-day summary Json from each loader in AdManager.modules, adds the advertiser id off
 * the main thread, and sends the result as a DAY_ANALYTICS offline request. Module summaries are
 * collected in onPreExecute, adId is added in doInBackground, and sending happens in
 * onPostExecute, following AsyncTask's order.
 */
package unnamed;

import android.os.AsyncTask;

import in.zalridor.mu.ds.Json;

import java.util.List;

public final class DaySummaryTask extends AsyncTask<Void, Void, Void> {

    private static final MuEnvironment logger = MuEnvironment.get("DaySummary");
    private String day;
    private Json summary;

    public DaySummaryTask(String day) {
        this.day = day;
    }

    @Override
    protected void onPreExecute() {
        summary = new Json();
        summary.put("ds", day);
        final List<ReflectiveDefaultLoader> loaderList = AdManager.modules;
        for (ReflectiveDefaultLoader loader : loaderList) {
            // A module that throws is logged and left out, so one bad module does not stop the
            // rest; each summary is keyed by its loader's name.
            try {
                SummaryProvider modInstance = loader.loadDefault();
                summary.put(loader.name, modInstance.getSummary(day));

            } catch (final Exception e) {
                logger.codeBug(e, "Error while module init {}", loader.name);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return addAdvertiserId(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        sendSummary(result);
    }

    protected Void addAdvertiserId(Void... params) {
        try {
            summary.put("adId", logger.android.getAdvertiserId());
        } catch (Exception e) {
            logger.log.warn("error:{}", logger.exception.toString(e));
        }
        return null;
    }

    protected void sendSummary(Void result) {
        logger.beam.sendOfflineRequest("DAY_ANALYTICS", summary);
    }
}
