package unnamed;

import android.content.ContentValues;

/**
 * Fills column values into ContentValues
 */
public interface ValueFiller {

    /**
     * Implementations add their column entries to the given target.
     */
    void fillValue(ContentValues target);
}
