package in.zalridor.bi;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

  /** Every layout of the app inflates with its theme: each view class it names exists and finds its resources. */
  @Test
  public void everyLayoutInflates() throws Exception {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);
    for (String file : new File("src/main/res/layout").list()) {
      String name = file.replace(".xml", "");
      try {
        assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false));
      } catch (RuntimeException e) {
        throw new AssertionError("layout " + name, e);
      }
    }
  }
}
