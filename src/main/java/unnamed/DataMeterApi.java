/*
 * Exposes the DataMeter service through one shared requester. Each method packs its arguments into
 * a Json parameter object and passes it, with a fixed API name, to ApiRequester.request, then
 * returns that call's int result. Every call carries the SIM serial; the two per-day queries add a
 * date stamp string, and the dummy-entry call adds a day count.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class DataMeterApi extends ApiRequester {

    /**
     * Created once when the class loads; getDefault ignores its env argument and always returns
     * this instance.
     */
    private static DataMeterApi sDefault = new DataMeterApi();

    public static DataMeterApi getDefault(MuEnvironment env) {
        return sDefault;
    }

    private DataMeterApi() {
        // Registers the service name that ApiRequester uses.
        super("DataMeter");
    }

    // API methods
    public int getDayWiseData(MuEnvironment env, Object requestor, String simSerial) {

        Json parameters = new Json();
        parameters.put("simSerial", simSerial);

        String API_NAME = "getDayWiseData";
        return request(env, requestor, API_NAME, parameters);
    }

    public int getDataUsageForDay(MuEnvironment env, Object requestor, String simSerial, String dateStampStr) {

        Json parameters = new Json();
        parameters.put("simSerial", simSerial);
        // The date stamp is sent as the caller's string, without parsing.
        parameters.put("dateStamp", dateStampStr);

        String API_NAME = "getDataUsageForDay";
        return request(env, requestor, API_NAME, parameters);
    }

    public int getAppWiseUsageForDay(MuEnvironment env, Object requestor, String simSerial, String dateStampStr) {

        Json parameters = new Json();
        parameters.put("simSerial", simSerial);
        parameters.put("dateStamp", dateStampStr);

        String API_NAME = "getAppWiseUsageForDay";
        return request(env, requestor, API_NAME, parameters);
    }

    public int makeDummyDataEntries(MuEnvironment env, Object requestor, String simSerial, int days) {

        Json parameters = new Json();
        parameters.put("simSerial", simSerial);
        // The number of days is passed as an int parameter.
        parameters.put("days", days);

        String API_NAME = "makeDummyDataEntries";
        return request(env, requestor, API_NAME, parameters);
    }

    public int getLiveData(MuEnvironment env, Object requestor, String simSerial) {

        Json parameters = new Json();
        parameters.put("simSerial", simSerial);

        String API_NAME = "getLiveData";
        return request(env, requestor, API_NAME, parameters);
    }
}
