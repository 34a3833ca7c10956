/*
 * Holds keyframe arrays that prepare turns into an easing curve and, for two or more keyframes, a
 * spline; evaluate then reads both for a point in time. prepare must be called after all
 * setKeyFrame calls and before evaluate, because it allocates values.
 */
package unnamed;

import java.util.HashMap;

final class SplineKeyframes {

  EasingCurve easing = new EasingCurve();
  int type;
  public HashMap customs = new HashMap();
  float[] slopes;
  double[] positions;
  float[] valueOne;
  float[] valueTwo;
  float[] auxValues;
  float totalTime;
  SplineCurve spline;

  private final int variableCount;
  double[] values;
  long startTime;

  SplineKeyframes(int type, int variableCount, int keyframesCount) {

    this.type = type;
    this.variableCount = variableCount;
    this.easing.setType(type);
    this.slopes = new float[keyframesCount];
    this.positions = new double[keyframesCount];
    this.valueOne = new float[keyframesCount];
    this.valueTwo = new float[keyframesCount];
    this.auxValues = new float[keyframesCount];
  }

  public double evaluate(float delta) {

    if (spline != null) {
      spline.getPos(delta, values);

    } else {
      values[0] = valueTwo[0];
      values[1] = slopes[0];
    }

    // The result is the first value plus the eased delta times the second; with one keyframe,
    // those values are valueTwo[0] and slopes[0].
    return values[0] + easing.getValue(delta) * values[1];
  }

  public void setKeyFrame(int index, int type, float position, float value, float slope) {

    // The type argument is a percentage, so 50 stores 0.5; position goes to valueOne.
    positions[index] = type / 100.0;
    valueOne[index] = position;
    valueTwo[index] = value;
    slopes[index] = slope;
  }

  public void prepare(float totalTime) {

    startTime = System.nanoTime();
    this.totalTime = totalTime;
    double[][] rIndex = new double[positions.length][2];
    values = new double[slopes.length + 1];
    // The easing curve gets endpoints at 0 and 1 when the keyframes do not reach them, reusing the
    // first and last valueOne.
    if (positions[0] > 0) {
      easing.addPoint(0, valueOne[0]);
    }
    int lastIndex = positions.length - 1;
    if (positions[lastIndex] < 1.0) {
      easing.addPoint(1, valueOne[lastIndex]);
    }

    for (int i = 0; i < rIndex.length; i++) {

      rIndex[i][0] = valueTwo[i];

      for (int i1 = 0; i1 < slopes.length; i1++) {
        rIndex[i1][1] = slopes[i1];
      }

      easing.addPoint(positions[i], valueOne[i]);
    }
    easing.normalize();

    if (positions.length > 1) {
      spline = SplineCurve.get(0, positions, rIndex);

    } else {
      spline = null;
    }
  }
}
