package unnamed;

import java.util.HashSet;

/**
 * Base of the keys of a motion scene: each names the view attributes it animates.
 */
abstract class MotionKeyBase {

    /** The value of an int setting that the scene does not give. */
    static final int UNSET = -1;

    abstract void getAttributeNames(HashSet<String> attributes);
}
