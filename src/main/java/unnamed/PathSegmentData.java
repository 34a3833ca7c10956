package unnamed;

import android.view.View;

/**
 * The path a view takes through a motion, as MotionPathPainter draws it: the view's bounds at the
 * start and at the end, moved between in a straight line, with key positions along the way. A key
 * is a progress value and a kind (the label the painter puts on it).
 */
final class PathSegmentData {

    /** The view that moves; its size labels the handles. */
    View image;
    /** How the painter draws this path; 0 is not at all. */
    int drawPath;
    /** left, top, right, bottom */
    final float[] startBounds = new float[4];
    final float[] endBounds = new float[4];
    float[] keyProgress = new float[0];
    int[] keyKinds = new int[0];
    int selectedKey = -1;

    int getDrawPath() {
        return drawPath;
    }

    /**
     * Writes the centre at the start, at each key and at the end into points (x, y pairs) and each
     * key's kind into kinds; returns the number of points written.
     */
    int computeSegments(float[] points, int[] kinds) {
        int count = keyProgress.length + 2;
        writeCentre(0f, points, 0);
        for (int k = 0; k < keyProgress.length; k++) {
            writeCentre(keyProgress[k], points, 2 * (k + 1));
            kinds[k] = keyKinds[k];
        }
        writeCentre(1f, points, 2 * (count - 1));
        return count;
    }

    /** Samples the centre at count evenly spaced progress values from 0 to 1. */
    void fillPoints(float[] points, int count) {
        for (int i = 0; i < count; i++) {
            writeCentre(count == 1 ? 0f : (float) i / (count - 1), points, 2 * i);
        }
    }

    void selectSegment(int key) {
        selectedKey = key;
    }

    /** Writes the four corners of the bounds at progress t (clockwise from top left) from offset. */
    void interpolate(float t, float[] out, int offset) {
        float left = lerp(startBounds[0], endBounds[0], t);
        float top = lerp(startBounds[1], endBounds[1], t);
        float right = lerp(startBounds[2], endBounds[2], t);
        float bottom = lerp(startBounds[3], endBounds[3], t);
        out[offset] = left;
        out[offset + 1] = top;
        out[offset + 2] = right;
        out[offset + 3] = top;
        out[offset + 4] = right;
        out[offset + 5] = bottom;
        out[offset + 6] = left;
        out[offset + 7] = bottom;
    }

    private void writeCentre(float t, float[] points, int index) {
        points[index] = lerp((startBounds[0] + startBounds[2]) / 2, (endBounds[0] + endBounds[2]) / 2, t);
        points[index + 1] = lerp((startBounds[1] + startBounds[3]) / 2, (endBounds[1] + endBounds[3]) / 2, t);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
