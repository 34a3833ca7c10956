package unnamed;

/**
 * The view values a KeyAttribute element of a motion scene sets at one frame position. A float
 * the element does not give stays NaN; an int stays -1.
 */
final class KeyAttributes {

    int mFramePosition = MotionKeyBase.UNSET;
    int target = MotionKeyBase.UNSET;
    int curveFit = MotionKeyBase.UNSET;
    String transitionEasing;
    boolean visibility;
    float alpha = Float.NaN;
    float elevation = Float.NaN;
    float rotation = Float.NaN;
    float rotationX = Float.NaN;
    float rotationY = Float.NaN;
    float transitionPathRotate = Float.NaN;
    float scaleX = Float.NaN;
    float scaleY = Float.NaN;
    float translationX = Float.NaN;
    float translationY = Float.NaN;
    float translationZ = Float.NaN;
    float progress = Float.NaN;
}
