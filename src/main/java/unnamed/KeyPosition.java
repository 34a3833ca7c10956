package unnamed;

/**
 * Where a KeyPosition element of a motion scene puts its target at one frame position. The short
 * field names are the ones KeyPositionParser fills. A float the element does not give stays NaN;
 * an int stays -1.
 */
final class KeyPosition {

    /** Frame position. */
    int a = MotionKeyBase.UNSET;
    /** Target view id. */
    int b = MotionKeyBase.UNSET;
    /** Transition easing. */
    String d;
    /** Draw path mode. */
    int e = MotionKeyBase.UNSET;
    /** Size percent. */
    float f = Float.NaN;
    /** Percent x. */
    float g = Float.NaN;
    /** Percent y. */
    float h = Float.NaN;
    /** Position type. */
    int k = MotionKeyBase.UNSET;
    /** Curve fit. */
    int l = MotionKeyBase.UNSET;
}
