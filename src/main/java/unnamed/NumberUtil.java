package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * Number helper of the environment ({@code env.number}).
 */
public final class NumberUtil extends HelperBase {

  private static NumberUtil instance;

  private final Random random = new Random();

  public static NumberUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new NumberUtil(env);
    return instance;
  }

  private NumberUtil(MuEnvironment env) {
    super(env);
  }

  /**
   * A random int from min to max, both included.
   */
  public int getRandomInt(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }

  /**
   * A random long from 0 (included) to bound (excluded); a bound below 1 gives 0.
   */
  public long getRandom(long bound) {
    if (bound <= 0) return 0;
    return (long) (random.nextDouble() * bound);
  }

  /**
   * The value rounded half-up to the given number of decimal places.
   */
  public double round(double value, int places) {
    if (Double.isNaN(value) || Double.isInfinite(value)) return value;
    return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }

  /**
   * The value rounded to two decimal places, without trailing zeros: 10.50 gives "10.5" and
   * 10.0 gives "10".
   */
  public String roundStripped(double value) {
    BigDecimal rounded = BigDecimal.valueOf(round(value, 2)).stripTrailingZeros();
    // stripTrailingZeros turns 100 into 1E+2; the plain form keeps it "100"
    if (rounded.scale() < 0) rounded = rounded.setScale(0);
    return rounded.toPlainString();
  }
}
