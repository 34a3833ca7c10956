/*
 * Shared application constants: settings expiry times for production and debug builds, a date
 * pattern, the log folder path, a sentinel id and alert thresholds.
 */
package unnamed;

import java.io.File;

public interface AppConstants {

    long VER_SETTINGS_EXP_PROD = 3600000; // 60 minutes
    long VER_SETTINGS_EXP_DEBUG = 5 * 60000; // 5 minutes
    String DATE_FORMAT_MMM_dd = "MMM dd";

    /**
     * Built with the platform separator, for example "ExampleApp/logs" on Android.
     */
    String LOGS_FOLDER_NAME = "ExampleApp" + File.separatorChar + "logs";

    /**
     * Equal to Integer.MIN_VALUE.
     */
    int NO_RESPONSE_ID = 0x80000000;

    int EXPIRY_ALERT_DAYS = 2;
    String UNKNOWN = "UNKNOWN";
}
