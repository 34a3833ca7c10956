package in.zalridor.mu.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

  @Test
  public void aValueThatIsNotABooleanGivesTheDefault() {
    Json json = new Json("{\"live\":\"yes\"}");
    assertTrue(json.optBoolean("live", true));
  }

  @Test
  public void aLargeIntegerStringReadsBackExactly() {
    Json json = new Json("{\"ts\":\"9007199254740993\"}");
    assertEquals(9007199254740993L, json.optLong("ts", 0L));
  }
}
