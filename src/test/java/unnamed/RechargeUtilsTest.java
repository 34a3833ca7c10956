package unnamed;

import static org.junit.Assert.assertEquals;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plan suggestions are sorted by how many of the user's tags each plan carries, most first, equal
 * counts keeping their order, and cut to the count asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeUtilsTest {

  private static Json plan(int rc, String tags) {
    return new Json("{\"rc\":" + rc + ",\"tags\":" + tags + "}");
  }

  @Test
  public void suggestionsAreSortedByTheUsersTagsTheyCarry() {
    List<Json> plans = new ArrayList<>();
    plans.add(plan(10, "[\"TOPUP\"]"));
    plans.add(plan(98, "[\"4G\"]"));
    plans.add(plan(199, "[\"VOICE\",\"4G\"]"));
    plans.add(plan(92, "[\"3G\"]"));
    JsonArray userTags = new Json("{\"t\":[\"VOICE\",\"4G\"]}").optNewJsonArray("t");

    JsonArray suggested = RechargeUtils.getSuggestions(plans, userTags, 3);

    assertEquals(3, suggested.size());
    assertEquals(199, ((Json) suggested.get(0)).getInt("rc"));
    assertEquals(98, ((Json) suggested.get(1)).getInt("rc"));
    assertEquals(10, ((Json) suggested.get(2)).getInt("rc"));
  }
}
