package unnamed;

/**
 * A curve through points (time[i], y[i][...]) of several values each. Type 0 is a smooth cubic
 * through the points (each tangent the mean of the slopes beside it); any other type joins them
 * with straight lines. Before the first point and after the last it holds the end values.
 */
final class SplineCurve {

    static final int SPLINE = 0;

    private final boolean cubic;
    private final double[] time;
    private final double[][] y;
    private final double[][] tangents;

    private SplineCurve(boolean cubic, double[] time, double[][] y) {
        this.cubic = cubic;
        this.time = time;
        this.y = y;
        this.tangents = new double[time.length][];
        int n = time.length;
        for (int i = 0; i < n; i++) {
            int dims = y[i].length;
            tangents[i] = new double[dims];
            for (int d = 0; d < dims; d++) {
                double before = i > 0 ? slope(i - 1, d) : Double.NaN;
                double after = i < n - 1 ? slope(i, d) : Double.NaN;
                if (Double.isNaN(before)) tangents[i][d] = Double.isNaN(after) ? 0 : after;
                else if (Double.isNaN(after)) tangents[i][d] = before;
                else tangents[i][d] = (before + after) / 2;
            }
        }
    }

    static SplineCurve get(int type, double[] time, double[][] y) {
        return new SplineCurve(type == SPLINE, time, y);
    }

    /** Writes the curve's values at t into v. */
    void getPos(double t, double[] v) {
        int n = time.length;
        int dims = Math.min(v.length, y[0].length);
        if (n == 1 || t <= time[0]) {
            System.arraycopy(y[0], 0, v, 0, dims);
            return;
        }
        if (t >= time[n - 1]) {
            System.arraycopy(y[n - 1], 0, v, 0, dims);
            return;
        }
        int i = 0;
        while (t > time[i + 1]) i++;
        double h = time[i + 1] - time[i];
        double s = (t - time[i]) / h;
        for (int d = 0; d < dims; d++) {
            double y0 = y[i][d];
            double y1 = y[i + 1][d];
            if (!cubic) {
                v[d] = y0 + s * (y1 - y0);
                continue;
            }
            double s2 = s * s;
            double s3 = s2 * s;
            v[d] = (2 * s3 - 3 * s2 + 1) * y0 + (s3 - 2 * s2 + s) * h * tangents[i][d]
                    + (-2 * s3 + 3 * s2) * y1 + (s3 - s2) * h * tangents[i + 1][d];
        }
    }

    private double slope(int i, int d) {
        double h = time[i + 1] - time[i];
        return h == 0 ? 0 : (y[i + 1][d] - y[i][d]) / h;
    }
}
