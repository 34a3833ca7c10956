package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen helper's conversions between pixels and density-independent pixels. */
@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

  /**
   * At density 2 one dp is two pixels. The density is set on the context that the helper keeps,
   * which after an earlier test is that test's application, out of reach of a qualifier here.
   */
  @Test
  public void pxToDpDividesByTheDensity() {
    MuEnvironment mu = MuEnvironment.get("UiUtilsTest");
    DisplayMetrics metrics = mu.app.getContext().getResources().getDisplayMetrics();
    float density = metrics.density;
    metrics.density = 2f;
    try {
      assertEquals(10, mu.screen.pxToDp(20));
    } finally {
      metrics.density = density;
    }
  }
}
