/*
 * Checks how three enums map label strings back to constants: NetworkType and ConnectionType
 * ignore case and fall back to NO_DATA, while ValueSource needs an exact match and falls back to
 * PARSED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The enums that turn stored or parsed labels back into constants, and what unknown labels give. */
public class LabelLookupTest {

  @Test
  public void networkTypeMatchesIgnoringCaseAndFallsBackToNoData() {
    assertEquals(NetworkType._4G, NetworkType.get("4G"));
    assertEquals(NetworkType.WIFI, NetworkType.get("wifi"));
    // "5g" names no constant, so it gives the fallback.
    assertEquals(NetworkType.NO_DATA, NetworkType.get("5g"));
    assertEquals(NetworkType.NO_DATA, NetworkType.get(null));
  }

  @Test
  public void connectionTypeMatchesIgnoringCaseAndFallsBackToNoData() {
    assertEquals(ConnectionType.MOBILE, ConnectionType.getType("MOBILE"));
    assertEquals(ConnectionType.NO_DATA, ConnectionType.getType(null));
  }

  @Test
  public void valueSourceMatchesExactlyAndFallsBackToParsed() {
    assertEquals(ValueSource.USER_ENTERED, ValueSource.get("USER_ENTERED"));
    // The lower-case form of a valid name is rejected, showing this match is case-sensitive.
    assertEquals(ValueSource.PARSED, ValueSource.get("user_entered"));
    assertEquals(ValueSource.PARSED, ValueSource.get(null));
  }
}
