package unnamed;

import static org.junit.Assert.assertEquals;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTimestampComparatorTest {

  private static Json account(long refreshTs) {
    Json account = new Json();
    account.put("accountType", AccountType.DATA);
    account.put("refreshTs", refreshTs);
    return account;
  }

  /** The SIM page's alert cards, newest first, even with refreshes more than 25 days apart. */
  @Test
  public void accountsRefreshedFarApartSortNewestFirst() {
    Json older = account(0L);
    Json newer = account(3_000_000_000L);
    List<Json> cards = new ArrayList<>(List.of(older, newer));

    Collections.sort(cards, new AccountTimestampComparator(null));

    assertEquals(List.of(newer, older), cards);
  }
}
