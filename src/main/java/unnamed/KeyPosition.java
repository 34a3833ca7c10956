package unnamed;

/**
 * Where a KeyPosition element of a motion scene puts its target at one frame position. The fields
 * are the ones KeyPositionParser fills. A float the element does not give stays NaN;
 * an int stays -1.
 */
final class KeyPosition {

    /** Frame position. */
    int framePosition = MotionKeyBase.UNSET;
    /** Target view id. */
    int targetId = MotionKeyBase.UNSET;
    /** Transition easing. */
    String transitionEasing;
    /** Draw path mode. */
    int drawPath = MotionKeyBase.UNSET;
    /** Size percent. */
    float sizePercent = Float.NaN;
    /** Percent x. */
    float percentX = Float.NaN;
    /** Percent y. */
    float percentY = Float.NaN;
    /** Position type. */
    int positionType = MotionKeyBase.UNSET;
    /** Curve fit. */
    int curveFit = MotionKeyBase.UNSET;
}
