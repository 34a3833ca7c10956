/*
 * Supplies summary JSON by key and accepts initial summary plus status flags.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public interface SummaryProvider {

    public Json getSummary(String key);

    public void init(Json summary, boolean dataSend, boolean dataUploaded, boolean error);
}
