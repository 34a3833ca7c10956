package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Comparator;

/**
 * Orders operator plans by their recharge amount (_id.rc) ascending; a missing rc counts as 0.
 */
final class RcComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return Integer.compare(rc((Json) lhs), rc((Json) rhs));
    }

    private static int rc(Json plan) {
        Json id = plan.optJson("_id");
        return id == null ? 0 : id.optInt("rc", 0);
    }
}
