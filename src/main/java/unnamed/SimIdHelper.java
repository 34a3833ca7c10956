/*
 * Finds which column of a call-log or SMS content provider, or which key of a row already turned
 * into JSON, holds a SIM identifier, and classifies how that column encodes the SIM: serial, IMSI,
 * subscription id, slot id or slot-plus-ten. Names are first screened by containsSimKeyword. They
 * are then either classified through SimManager2 from a single value, or probed by sampling recent
 * provider rows. Probe results are written into the ColumnSetting for the event type in
 * SimManager2's shared settings and saved. The rest gathers device and network facts: manufacturer
 * match, connection type and generation, a hashed build fingerprint, battery, screen, sensors, CPU
 * and RAM text, and whether a SIM can be attributed for an event type.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import in.zalridor.mu.ds.Json;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SimIdHelper {

    private static final MuEnvironment utilMu = MuEnvironment.get("UtilDoorSanchar");

    /**
     * After suffix stripping, a name must be made entirely of these keywords. Order matters:
     * "subscriptionid" becomes "subscription" and matches, but if "sub" came first its prefix
     * would be consumed, leaving "scription", which fails.
     */
    private static final String[] simIdKeywords = new String[]{
            "subscription", "imsi", "phone", "slot", "icc", "sim", "sub"};

    /**
     * Each suffix is checked once, in array order, so after one is removed only later entries can
     * still be stripped; "simtypeid" loses "id" but keeps "type", becoming "simtype", which then
     * fails the keyword test.
     */
    private static final String[] simIdSuffixes = {"index", "indx", "type", "imsi", "idx", "id"};

    /**
     * Applied after lowercasing, so digits, underscores and dots are dropped and "SIM_ID_2"
     * becomes "simid".
     */
    private static final Pattern nonLowercasePattern = Pattern.compile("[^a-z]");

    private static final Pattern nonDigitPattern = Pattern.compile("[^\\d]");

    /**
     * Returns the first key whose value SimManager2 classifies as IMSI, SERIAL or SLOT_PLUS10.
     * Otherwise it remembers the first slot-named key (only while no call SIM is active), the
     * first SUB_ID key and the first other matching key. An active call SIM with a SUB_ID key
     * picks that key. Failing that, the slot key wins, then the generic key. The result is null
     * when no key passes the keyword test.
     */
    static String findSimIdColumn(Json json, EventType eventType) {

        List<String> fieldNames = new ArrayList<>(json.keySet());

        String colSimId = null, colPhoneId = null, colSubId = null;

        for (String fieldName : fieldNames) {

            // Keys may be dotted paths; only the segment after the last dot is keyword-tested,
            // while the full key is used to read the value.
            String[] terms = fieldName.split("\\.");
            int count = terms.length;

            if (containsSimKeyword(terms[count - 1], simIdKeywords)) {

                // readSimId turns short negative values into null, so getSimAccount can receive
                // null here.
                String value = readSimId(json, fieldName);

                TelephonyUse telephonyUse = SimManager2.getInstance().getSimAccount(value, eventType);

                if (telephonyUse != null && (telephonyUse == TelephonyUse.IMSI || telephonyUse
                        == TelephonyUse.SERIAL || telephonyUse == TelephonyUse.SLOT_PLUS10)) {
                    utilMu.log.trace("found simId{} " + fieldName + " uses " + telephonyUse);
                    return fieldName;
                }

                // The continue keeps a slot-named key out of colSimId, so it only wins through the
                // fallback below.
                boolean containsSlot = fieldName.toLowerCase().contains("slot");
                if (!SimManager2.getInstance().isCallSimActive()
                        && utilMu.string.isBlank(colPhoneId) && containsSlot) {
                    colPhoneId = fieldName;
                    continue;
                }

                if (utilMu.string.isBlank(colSubId) && telephonyUse != null && telephonyUse
                        == TelephonyUse.SUB_ID) {
                    colSubId = fieldName;
                    continue;
                }

                if (utilMu.string.isBlank(colSimId)) {
                    colSimId = fieldName;
                }
            }
        }

        utilMu.log.warn("getSimIdName: found the simId columnName:{}, and Colum having Slot:{}," +
                " Sub:{} ", colSimId, colPhoneId, colSubId);
        // When a call SIM is active, a subscription-id key takes precedence over both slot and
        // generic keys; otherwise a slot key replaces the generic one.
        if (SimManager2.getInstance().isCallSimActive() && utilMu.string.isNotBlank(colSubId)) colSimId = colSubId;
        else if (utilMu.string.isNotBlank(colPhoneId)) colSimId = colPhoneId;
        return colSimId;
    }

    static String readSimId(Json json, String simIdColumn) {

        String val = json.optString(simIdColumn, null);
        // Values of at most three characters that parse as negative numbers, such as "-1" or
        // "-12", mean no SIM and become null; "-100" has four characters and is returned
        // unchanged.
        if (utilMu.string.isNotBlank(val) && val.length() <= 3 && utilMu.string.isNumber(val)
                && Double.parseDouble(val) < 0) val = null;

        utilMu.log.trace("simId val:{}", val);
        return val;
    }

    /**
     * True only when the cleaned name, after suffix removal, is a concatenation of keywords.
     * Example: "sim_slot_id" becomes "simslotid", loses "id" to give "simslot", "sim" is consumed
     * to leave "slot", and the restarted scan finds "slot" equal to a keyword.
     */
    private static boolean containsSimKeyword(String columnName, String[] simKeywords) {

        if (utilMu.string.isBlank(columnName)) return false;

        String lowercase = columnName.toLowerCase(Locale.US);
        lowercase = nonLowercasePattern.matcher(lowercase)
                .replaceAll("");

        // Rejects names like "sim" or "sub" that are shorter than four letters after cleaning,
        // before any suffix is stripped.
        if (lowercase.length() < 4) return false;

        for (String suffix : simIdSuffixes)
            if (lowercase.endsWith(suffix))
                lowercase = lowercase.substring(0, lowercase.length() - suffix.length());

        for (int i = 0; i < simKeywords.length; i++) {

            String keyword = simKeywords[i];

            if (lowercase.equals(keyword)) return true;

            // Each restart shortens the string by a non-empty keyword, so the loop ends; an empty
            // remainder equals and starts with no keyword, giving false.
            if (lowercase.startsWith(keyword)) {

                lowercase = lowercase.substring(keyword.length());
                i = -1;     // check for keywords again
            }
        }

        return false;
    }

    static String[] getColumnNames(Uri uri, Context context) {

        String[] columnNames = new String[0];
        Cursor cursor = null;

        try {

            // The "date DESC" sort clause is passed to the provider; any exception from the query
            // is logged and an empty array is returned.
            cursor = context.getContentResolver().query(uri, null, null, null, "date DESC");

            if (cursor == null) {
                utilMu.log.warn("Cursor is null");
            } else {
                columnNames = cursor.getColumnNames();
            }

        } catch (Exception e) {
            utilMu.log.warn(e.toString());
        } finally {
            utilMu.io.closeQuietly(cursor);
        }

        return columnNames;
    }

    /**
     * Works like findSimIdColumn but classifies each keyword column by probing provider rows.
     * IMSI, SERIAL and SLOT_PLUS10 return at once. For SUB_ID and SLOT_ID, the last such column
     * seen is kept along with its type name. Unclassified columns fill colPhoneId (first "phone"
     * name) or colSimId (first other name). Classified columns of any other use also fill
     * colSimId.
     */
    static String findSimColumn(Context context, String[] columnNames, Uri uri, EventType
            eventType) {

        String colSimId = null, colPhoneId = null;
        Pair<String, String> colSub = null, colSlot = null;

        for (String columnName : columnNames) {
            if (containsSimKeyword(columnName, simIdKeywords)) {

                Pair<TelephonyUse, String> pair = probeSimColumn(uri, columnName, context);

                if (pair == null) {

                    boolean containsPhone = columnName.toLowerCase().contains("phone");

                    if (utilMu.string.isBlank(colPhoneId) && containsPhone) {
                        colPhoneId = columnName;
                        continue;
                    }

                    if (utilMu.string.isBlank(colSimId)) {
                        colSimId = columnName;
                    }

                    continue;
                }

                if (pair.first == TelephonyUse.IMSI || pair.first == TelephonyUse.SERIAL
                        || pair.first == TelephonyUse.SLOT_PLUS10) {

                    utilMu.log.info(Arrays.toString(columnNames) + " has column:{}", colSimId);
                    return columnName;

                } else if (pair.first == TelephonyUse.SUB_ID) {
                    // pair.second is the cursor type name from cursorTypeName, stored with the
                    // column so setColumn can record it.
                    colSub = Pair.create(columnName, pair.second);
                    continue;

                } else if (pair.first == TelephonyUse.SLOT_ID) {
                    colSlot = Pair.create(columnName, pair.second);
                    continue;
                }

                if (utilMu.string.isBlank(colSimId)) {
                    utilMu.log.info(Arrays.toString(columnNames) + " has column:{}", colSimId);
                    colSimId = columnName;
                }
            }
        }

        // With no generic column, the newest row is converted to JSON, handed to recordValue for
        // this event type and saved. This runs even when a subscription or slot column was found.
        if (utilMu.string.isBlank(colSimId)) {

            utilMu.log.debug("LOG_COL_NOT_FOUND in table:{}", Arrays.toString(columnNames));
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                SancharSettings sancharSettings = SimManager2.getInstance().settings;
                sancharSettings.getProperty(eventType).recordValue(CursorUtil.cursorToJson(cursor),
                        null, null, null, null, null);
                SimManager2.getInstance().settings.save();
            }
            utilMu.io.closeQuietly(cursor);
        }

        ColumnSetting columnSetting = SimManager2.getInstance().settings.getProperty(eventType);

        // On API 21+ a subscription-id column always wins; on older versions it wins only when no
        // slot column exists, otherwise the slot column is chosen. Either choice is persisted
        // before returning.
        if (colSub != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || colSlot ==
                null)) {

            columnSetting.setColumn(colSub.first, TelephonyUse.SUB_ID, colSub.second);
            SimManager2.getInstance().settings.save();
            utilMu.log.info("using subId column:{}", colSub.first);
            return colSub.first;

        } else if (colSlot != null) {

            columnSetting.setColumn(colSlot.first, TelephonyUse.SLOT_ID, colSlot.second);
            SimManager2.getInstance().settings.save();

            utilMu.log.info("using slotId column:{}", colSlot.first);
            return colSlot.first;
        }

        utilMu.log.info("using nothing colSimId:{}, phoneId:{} ", colSimId, colPhoneId);
        // The phone-named column is used only when no generic column exists, so the result may be
        // null.
        return utilMu.string.isNotBlank(colSimId) ? colSimId : colPhoneId;
    }

    /**
     * Samples up to 100 rows of one column, newest first, and classifies the column. It persists
     * and returns SLOT_PLUS10, SERIAL or IMSI as soon as a row proves it. Otherwise it returns
     * chooseSimColumn's verdict from the range of small values, which it does not persist. The
     * event type comes from a reference comparison with the call-log URI, so any other Uri object
     * counts as SMS_LOG.
     */
    static Pair<TelephonyUse, String> probeSimColumn(Uri uri, String columnName, Context context) {

        if (utilMu.string.isBlank(columnName)) return null;

        EventType eventType = uri == CallLogObserver.getInstance().getCallLogUri() ? EventType
                .CALL_LOG : EventType.SMS_LOG;

        ColumnSetting columnSetting = SimManager2.getInstance().settings.getProperty(eventType);

        utilMu.log.info("Uri:{}", uri);

        long millis = utilMu.date.getTime();
        long elapsedTime = SystemClock.elapsedRealtime();
        // now minus elapsed realtime is the boot time. Example: booted 30 days ago, rows from the
        // last 30 days are read. Booted 2 days ago, boot plus a week lies in the future, so the
        // window widens to the last 10 days.
        long startTime = millis - elapsedTime;
        if (startTime + DateUtils.WEEK_IN_MILLIS > millis) {
            startTime = millis - 10 * DateUtils.DAY_IN_MILLIS;
        }

        Cursor cursor = context.getContentResolver().query(uri, new String[]{columnName},
                "date > ?", new String[]{String.valueOf(startTime)}, "date DESC");

        // valIfSomething tracks the largest value in 0..99 and valIfNothing the smallest; both
        // stay -1 if no row yields such a value.
        int valIfNothing = -1, valIfSomething = -1, count = 0;
        String columnType = null;

        if (cursor == null) {

            utilMu.log.warn("Cursor is null");
            // A null cursor returns null directly, skipping the chooseSimColumn fallback.
            return null;

        } else if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
            columnType = cursorTypeName(cursor, 0);

            do {
                double val = readCursorNumber(cursor, 0);

                // Only a column named exactly "phone_type" can be classified this way, and a
                // single 10 or 11 is enough.
                if (utilMu.string.equals(columnName, "phone_type") && (val == 10 || val == 11)) {
                    cursor.close();
                    columnSetting.setColumn(columnName, TelephonyUse.SLOT_PLUS10, columnType);
                    SimManager2.getInstance().settings.save();
                    return Pair.create(TelephonyUse.SLOT_PLUS10, columnType);

                } else {
                    // In a do-while, continue jumps to the loop condition, so a skipped row still
                    // advances the cursor and counts toward the 100-row limit.
                    if (val == Long.MAX_VALUE || val == Integer.MAX_VALUE)
                        continue;
                    if (val > 99) {
                        // probably a SimId term

                        String valStr = readCursorString(cursor, 0);

                        // A SERIAL needs either a SIM whose hashed serial equals the hash of this
                        // value or any string longer than 17 characters. Numeric cells are
                        // formatted with Double.toString before hashSerial strips the non-digits.
                        if (SimManager2.getInstance().findSimBySerial(hashSerial(valStr != null
                                ? valStr : Double.toString(Math.floor(val)))) != null ||
                                (utilMu.string.isNotBlank(valStr) && valStr.length() > 17)) {

                            columnSetting.setColumn(columnName, TelephonyUse.SERIAL, columnType);
                            SimManager2.getInstance().settings.save();

                            cursor.close();
                            return Pair.create(TelephonyUse.SERIAL, columnType);

                        } else {

                            // Numeric cells are floored to a long for the IMSI lookup; a known
                            // IMSI or any string longer than 12 characters marks the column as
                            // IMSI.
                            String imsiStr = valStr != null ? valStr
                                    : Long.toString((long) Math.floor(val));
                            if (SimManager2.getInstance().findSimByImsi(imsiStr) != null ||
                                    (utilMu.string.isNotBlank(imsiStr) && imsiStr.length() > 12)) {

                                columnSetting.setColumn(columnName, TelephonyUse.IMSI, columnType);
                                SimManager2.getInstance().settings.save();

                                cursor.close();
                                return Pair.create(TelephonyUse.IMSI, columnType);
                            }
                        }

                    } else if (val >= 0) {
                        // probably a slotId value
                        if (valIfSomething < val) valIfSomething = (int) val;
                        // Example: values 0, 1, 1 leave valIfNothing 0 and valIfSomething 1, which
                        // chooseSimColumn reads as SLOT_ID.
                        if (valIfNothing < 0 || valIfNothing > val) valIfNothing = (int) val;
                    }
                }

            } while (cursor.moveToNext() && (++count) < 100);
        }

        cursor.close();

        // columnType stays null when the query returned no rows.
        return chooseSimColumn(valIfSomething, valIfNothing, eventType, columnType);
    }

    /**
     * Maps the cell's storage type to a name; NULL and BLOB cells give null.
     */
    static String cursorTypeName(Cursor cursor, int columnIndex) {

        String columnType = null;
        switch (cursor.getType(columnIndex)) {
            case Cursor.FIELD_TYPE_INTEGER:
                columnType = "Integer";
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                columnType = "Float";
                break;
            case Cursor.FIELD_TYPE_STRING:
                columnType = "String";
                break;
        }

        return columnType;
    }

    /**
     * Returns the boxed Java type name of the value under key. It gives null when either argument
     * is null or opt yields null, and "Special" for any other object type.
     */
    static String jsonValueType(Json json, String key) {
        if (json == null || key == null) return null;

        String type = null;
        Object value = json.opt(key);

        if (value != null) {
            if (value instanceof Integer) type = "Integer";
            else if (value instanceof Long) type = "Long";
            else if (value instanceof String) type = "String";
            else if (value instanceof Float) type = "Float";
            else if (value instanceof Double) type = "Double";
            else {
                utilMu.log.trace("returning special type");
                type = "Special";
            }
        }

        return type;
    }

    /**
     * Rules, in order: any value of 2 or more means SUB_ID (values 1, 2, 3). Otherwise a 0 means
     * SLOT_ID (values 0, 1). For SMS only, all-ones means SLOT_ID when the call-log column is
     * already classified as something other than SUB_ID. Anything else, including no usable value,
     * yields null.
     */
    private static Pair<TelephonyUse, String> chooseSimColumn(int valIfSomething, int valIfNothing,
                                                              EventType eventType, String
                                                                      columnType) {
        if (valIfSomething >= 2) {

            return Pair.create(TelephonyUse.SUB_ID, columnType);

        } else if (valIfNothing == 0) {

            return Pair.create(TelephonyUse.SLOT_ID, columnType);

        } else if (eventType == EventType.SMS_LOG && valIfSomething == 1) {

            ColumnSetting columnSetting = SimManager2.getInstance().settings.getProperty(EventType
                    .CALL_LOG);
            if (columnSetting.getUses() != null && columnSetting.getUses() != TelephonyUse.SUB_ID)
                return Pair.create(TelephonyUse.SLOT_ID, columnType);
        }

        return null;
    }

    private static double readCursorNumber(Cursor cursor, int columnIndex) {

        double val = -1;

        switch (cursor.getType(columnIndex)) {

            case Cursor.FIELD_TYPE_FLOAT: {

                val = cursor.getDouble(columnIndex);
                break;
            }
            case Cursor.FIELD_TYPE_INTEGER: {

                val = cursor.getLong(columnIndex);
                break;
            }
            case Cursor.FIELD_TYPE_STRING: {

                String valStr = cursor.getString(columnIndex);
                val = utilMu.string.toDouble(valStr, -1);
                break;
            }
            default: {

                break;
            }
        }

        return val;
    }

    /**
     * Only string cells are returned; numeric cells give null, which makes probeSimColumn format
     * the number itself.
     */
    private static String readCursorString(Cursor cursor, int columnIndex) {

        String val = null;
        if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {

            val = cursor.getString(columnIndex);
        }

        return val;
    }

    /**
     * Only the digits of the serial are hashed, so "8901-23" and "890123" produce the same hash.
     */
    static String hashSerial(String dirtySerialNumber) {

        utilMu.log.trace("maskSerial, before mask serial: " + dirtySerialNumber);

        dirtySerialNumber = stripNonDigits(dirtySerialNumber);
        return utilMu.string.toMD5Base64(dirtySerialNumber);
    }

    static String stripNonDigits(String input) {
        // Blank input returns null instead of an empty string.
        if (utilMu.string.isBlank(input))
            return null;

        Matcher matcher = nonDigitPattern.matcher(input);
        return matcher.replaceAll("");
    }

    /**
     * 0 selects the field "ID_ZERO", and every other value, including 2 or -1, selects "ID_ONE".
     * The static field is read reflectively through ReflectChainBuilder and CallExecutor, and null
     * is returned when the response holds an exception.
     */
    static Object getSpecialSimId(long simId) {
        String constant = simId == 0 ? "ID_ZERO" : "ID_ONE";
        utilMu.log.trace("haspecialsimId:{} found special type", TelephonySpotter.getInstance()
                .useSpecialId);

        ReflectChainBuilder seed = ReflectChainBuilder.seedString("com.android.internal.telephony" +
                ".RILConstants$SimCardID").loadClass().field(constant);
        Response response = new CallExecutor(seed).executeWithoutArgs();

        Object specialVal = null;

        if (!response.hasException()) {

            specialVal = response.getVal();
        }

        utilMu.log.trace("special val is:{}", specialVal);

        return specialVal;

    }

    /**
     * Each enum constant is mapped to a case-insensitive regex that must match the whole
     * Build.MANUFACTURER string; constants with no case return false.
     */
    static boolean isManufacturer(Manufacturer manufacturer) {

        String manuFacture = android.os.Build.MANUFACTURER;

        boolean isManufacture;
        switch (manufacturer) {
            case SAMSUNG:
                isManufacture = manuFacture.matches("(?i:.*Samsung.*)");
                break;
            case ASUS:
                isManufacture = manuFacture.matches("(?i:.*asus.*)");
                break;
            case LGE:
                isManufacture = manuFacture.matches("(?i:.*lge.*)");
                break;
            case MICROMAX:
                isManufacture = manuFacture.matches("(?i:.*Micromax.*)");
                break;
            case MOTOROLA:
                isManufacture = manuFacture.matches("(?i:.*motorola.*)");
                break;
            case YUREKA:
                isManufacture = manuFacture.matches("(?i:.*yu.*)");
                break;
            case SONY:
                isManufacture = manuFacture.matches("(?i:.*sony*)");
                break;
            case LENOVO:
                isManufacture = manuFacture.matches("(?i:.*lenovo*)");
                break;
            case HTC:
                isManufacture = manuFacture.matches("(?i:.*htc*)");
                break;
            case XIAOMI:
                isManufacture = manuFacture.matches("(?i:.*xiaomi*)");
                break;
            default:
                isManufacture = false;
                break;
        }
        return isManufacture;
    }

    /**
     * Null, unavailable or disconnected networks count as NO_DATA. WiFi and WiMAX both count as
     * WIFI, and every other connected type is reported as MOBILE.
     */
    static ConnectionType getActiveNetworkType(NetworkInfo activeNetwork) {

        if (activeNetwork == null || !activeNetwork.isAvailable() || !activeNetwork.isConnected()) {

            utilMu.log.debug("Active Network {}", activeNetwork);
            return ConnectionType.NO_DATA;

        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork
                .getType() == ConnectivityManager.TYPE_WIMAX) {

            return ConnectionType.WIFI;
        }

        utilMu.log.debug("Active Network {}", activeNetwork);
        return ConnectionType.MOBILE;
    }

    /**
     * Unlike getActiveNetworkType, WiMAX is reported separately. Mobile subtypes map to a
     * generation, and unlisted or unknown subtypes default to _2G.
     */
    static NetworkType getNetworkGeneration(NetworkInfo activeNetwork) {

        if (activeNetwork == null || !activeNetwork.isAvailable() || !activeNetwork.isConnected())
            return NetworkType.NO_DATA;

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return NetworkType.WIFI;

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX)
            return NetworkType.WIMAX;

        switch (activeNetwork.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType._4G;
            default:
                return NetworkType._2G;
        }
    }

    /**
     * The hash covers the fields in this exact order, including the repeated MANUFACTURER and
     * MODEL entries, so reordering or editing the list changes every fingerprint.
     */
    static String getDeviceFingerprint() {

        List<String> list = new ArrayList<>();
        list.add(Build.MANUFACTURER);
        list.add(Build.MODEL);
        list.add(Build.ID);
        list.add(Build.FINGERPRINT);
        list.add(Build.BRAND);
        list.add(Build.DEVICE);
        list.add(Build.MODEL);
        list.add(Build.MANUFACTURER);
        list.add(Build.BOARD);
        list.add(Build.HARDWARE);
        list.add(Build.BOOTLOADER);
        list.add(Build.DISPLAY);
        list.add(Build.TAGS);
        list.add(String.valueOf(Build.TIME));
        list.add(Build.TYPE);
        list.add(Build.USER);
        // The ABI entry differs by API level: joined with "," on 21+, but formatted as "CPU_ABI,
        // CPU_ABI2" before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            list.add(utilMu.array.join(Build.SUPPORTED_ABIS, ","));
        else list.add(android.os.Build.CPU_ABI + ", " + android.os.Build.CPU_ABI2);

        String fingerPrint = utilMu.collection.join(list, "|");
        return utilMu.string.toMD5Base64(fingerPrint);
    }

    /**
     * Builds a PowerProfile reflectively and appends "mAh" to the string form of
     * getBatteryCapacity's result. Any Throwable is reported through codeBug and yields "UNKNOWN".
     */
    static String getBatteryCapacity(Context context) {
        Object mPowerProfile_;
        Object batteryCapacity;
        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);

            batteryCapacity = Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
            return batteryCapacity + "mAh";
        } catch (Throwable throwable) {
            utilMu.codeBug(throwable, "BATTERY_CAPACITY_ERROR");
        }
        return "UNKNOWN";
    }

    static Pair<Integer, Integer> getScreenSize(Context context) {

        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point p = new Point();

        d.getSize(p);
        // The pair is ordered (y, x), i.e. height first, then width.
        return Pair.create(p.y, p.x);
    }

    static List<Sensor> getSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(context
                .SENSOR_SERVICE);
        // TYPE_ALL returns every sensor the SensorManager lists, not one kind.
        return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    static String getCpuInfo() {
        try {
            // Returns the whole /proc/cpuinfo text, or "UNKNOWN" after reporting an exception
            // through codeBug.
            return utilMu.file.fileContentToString("/proc/cpuinfo");
        } catch (Exception exception) {
            utilMu.codeBug(exception, "GETTING_CPU_INFO");
        }
        return "UNKNOWN";
    }

    static String getRamInfo() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line of /proc/meminfo is read, and the last digit run in it is kept.
            // For example, "MemTotal: 3882424 kB" gives 3882424, which is converted from KB to MB
            // and tagged.
            String line = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            String value = "";
            while (m.find())
                value = m.group(1);
            reader.close();

            return UnitConverter.convertDataUnit(Double.parseDouble(value), DataUnit.KB, DataUnit
                    .MB) + " " + DataUnit.MB.tag;

        } catch (IOException exception) {
            utilMu.codeBug(exception, "GETTING_RAM_INFO");
        }
        return "UNKNOWN";
    }

    /**
     * Single-slot devices always return true. With two slots, the result is true when a call SIM
     * is active or the column use is known and not SUB_ID, and false when the use is unknown. For
     * SUB_ID it is true only if slot 0 or 1 holds a SIM with a serial whose stored call-log id is
     * positive.
     */
    static boolean isSimAvailable(EventType eventType) {
        SimManager2 simManager2 = SimManager2.getInstance();

        if (!simManager2.hasTwoSlots())
            return true;

        SancharSettings sancharSettings = simManager2.settings;

        TelephonyUse use = sancharSettings.getProperty(eventType).getUses();

        if (simManager2.isCallSimActive() || (use != null && use != TelephonyUse.SUB_ID))
            return true;

        if (use == null)
            return false;

        SimInfo sd1 = simManager2.findSimBySlot(0);
        SimInfo sd2 = simManager2.findSimBySlot(1);

        if (sd1 != null && utilMu.string.isNotBlank(sd1.serialNumber)) {
            Long callLogId = sancharSettings.getCallLogId(sd1.serialNumber);
            if (callLogId != null && callLogId > 0)
                return true;
        }

        if (sd2 != null && utilMu.string.isNotBlank(sd2.serialNumber)) {
            Long callLogId = sancharSettings.getCallLogId(sd2.serialNumber);
            if (callLogId != null && callLogId > 0)
                return true;
        }

        return false;
    }

}
