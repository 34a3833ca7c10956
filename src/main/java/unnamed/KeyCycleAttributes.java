package unnamed;

/**
 * The view values a KeyCycle element of a motion scene makes oscillate around one frame position,
 * with the wave's shape, period, offset and what it varies by. A float the element does not give
 * stays NaN; an int stays -1.
 */
final class KeyCycleAttributes {

    int framePosition = MotionKeyBase.UNSET;
    int target = MotionKeyBase.UNSET;
    int curveFit = MotionKeyBase.UNSET;
    String transitionEasing;
    int waveShape = 0;
    float wavePeriod = Float.NaN;
    float waveOffset = 0;
    int waveVariesBy = MotionKeyBase.UNSET;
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
