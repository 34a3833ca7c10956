package unnamed;

import java.util.Arrays;

/**
 * A periodic wave whose frequency changes over progress 0..1. Each point gives the frequency, in
 * cycles per unit of progress, at a position; between points it changes linearly, and the phase
 * at t is its integral from 0. normalize must run after the last addPoint and before getValue.
 */
final class EasingCurve {

    static final int SIN_WAVE = 0;
    static final int SQUARE_WAVE = 1;
    static final int TRIANGLE_WAVE = 2;
    static final int SAW_WAVE = 3;
    static final int REVERSE_SAW_WAVE = 4;
    static final int COS_WAVE = 5;
    static final int BOUNCE = 6;

    private int type;
    private double[] positions = new double[0];
    private double[] frequencies = new double[0];
    private double[] phases = new double[0];

    void setType(int type) {
        this.type = type;
    }

    /** Keeps the points in position order; a point at an existing position is added beside it. */
    void addPoint(double position, float frequency) {
        int index = Arrays.binarySearch(positions, position);
        if (index < 0) index = -index - 1;
        positions = insert(positions, index, position);
        frequencies = insert(frequencies, index, frequency);
    }

    /** Works out the phase reached at each point. */
    void normalize() {
        phases = new double[positions.length];
        for (int i = 1; i < positions.length; i++) {
            double width = positions[i] - positions[i - 1];
            phases[i] = phases[i - 1] + width * (frequencies[i - 1] + frequencies[i]) / 2;
        }
    }

    /** The wave at progress t, between -1 and 1. */
    double getValue(double t) {
        double phase = getPhase(t);
        double fraction = phase - Math.floor(phase);
        switch (type) {
            case SQUARE_WAVE:
                return fraction < 0.5 ? 1 : -1;
            case TRIANGLE_WAVE:
                if (fraction < 0.25) return 4 * fraction;
                if (fraction < 0.75) return 2 - 4 * fraction;
                return 4 * fraction - 4;
            case SAW_WAVE:
                return 2 * fraction - 1;
            case REVERSE_SAW_WAVE:
                return 1 - 2 * fraction;
            case COS_WAVE:
                return Math.cos(2 * Math.PI * phase);
            case BOUNCE:
                double x = 2 * fraction - 1;
                return 1 - x * x;
            case SIN_WAVE:
            default:
                return Math.sin(2 * Math.PI * phase);
        }
    }

    private double getPhase(double t) {
        int n = positions.length;
        if (n == 0) return 0;
        if (t <= positions[0]) return frequencies[0] * (t - positions[0]);
        for (int i = 1; i < n; i++) {
            if (t <= positions[i]) {
                double width = positions[i] - positions[i - 1];
                double along = t - positions[i - 1];
                double slope = width == 0 ? 0 : (frequencies[i] - frequencies[i - 1]) / width;
                return phases[i - 1] + along * (frequencies[i - 1] + slope * along / 2);
            }
        }
        return phases[n - 1] + frequencies[n - 1] * (t - positions[n - 1]);
    }

    private static double[] insert(double[] array, int index, double value) {
        double[] result = new double[array.length + 1];
        System.arraycopy(array, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(array, index, result, index + 1, array.length - index);
        return result;
    }
}
