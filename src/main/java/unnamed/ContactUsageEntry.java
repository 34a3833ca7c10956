/*
 * Turns a usage response into per-contact entries. Each entry pairs the contact looked up from a
 * number key with either a call duration or an amount spent. getContactsForResponse chooses which
 * map to read, and the figure that is not read is set to -1.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactUsageEntry {
    public final PhoneContact contact;
    public final long duration;
    public final long paisaSpent;

    private ContactUsageEntry(String number, long duration, long paisaSpent) {
        this(PhoneContact.get(number), duration, paisaSpent);
    }

    private ContactUsageEntry(PhoneContact contact, long duration, long paisaSpent) {
        this.contact = contact;
        this.duration = duration;
        this.paisaSpent = paisaSpent;
    }


    /**
     * Each key of the "value" object becomes one entry carrying that key's long as paisaSpent and
     * -1 as duration.
     */
    private static List parsePaisaMap(Json response) {
        Json values = response.optNewJson("value");
        Iterator<String> iterator = values.keys();
        ArrayList<ContactUsageEntry> entries = new ArrayList();
        while (iterator.hasNext()) {
            String key = iterator.next();
            entries.add(new ContactUsageEntry(key, -1L, values.getLong(key)));
        }
        return entries;
    }

    /**
     * With byDuration true the "durationSec" map is read, otherwise "value"; e.g. {"x": 120} under
     * durationSec yields one entry with duration 120 and paisaSpent -1. The list order follows the
     * Json key iteration.
     */
    public static List getContactsForResponse(Json response, boolean byDuration) {
        if (byDuration) {
            return parseDurationMap(response);
        }
        return parsePaisaMap(response);
    }

    private static List parseDurationMap(Json response) {
        Json values = response.optNewJson("durationSec");
        Iterator<String> iterator = values.keys();
        ArrayList<ContactUsageEntry> entries = new ArrayList();
        while (iterator.hasNext()) {
            String key = iterator.next();
            entries.add(new ContactUsageEntry(key, values.getLong(key), -1L));
        }
        return entries;
    }
}
