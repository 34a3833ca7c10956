/*
 * A store that gives summaries and also exposes its schemas, its model categories and a purge of
 * stale data.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface DataStore extends SummaryProvider {

    public List getSchemas();
    public void deleteStaleData();
    public Map getModelCategories();

}
