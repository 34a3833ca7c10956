package unnamed;

import static org.junit.Assert.assertEquals;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayDataItemTest {

  /** A past day's list, loaded from the day's entries, keeps its recharge. */
  @Test
  public void aPastDaysRechargeIsListed() {
    MuEnvironment env = MuEnvironment.get("DayDataItemTest");
    // The settings the UI half gets from the background one in the handshake.
    AppStateManager app = (AppStateManager) env.app;
    Json configs = app.snapshotConfigs();
    configs.put("GLOBAL_SETTING", new Json());
    app.restoreConfigs(configs);
    long yesterday = env.date.getTime() - 86400000L;
    Json day = new Json();
    day.put("ds", env.date.getDateStamp(yesterday));
    DayDataItem item = new DayDataItem(new DayDataAdapter(null, RuntimeEnvironment.getApplication(), null, false),
        day, "airtel-1", false);

    Json recharge = new Json();
    recharge.put("serial", "airtel-1");
    recharge.put("eventTs", yesterday);
    recharge.put("vaadukaType", VaadukaType.RECHARGE);
    recharge.put("monetary", true);
    recharge.put("accType", AccountType.MAIN);
    recharge.put("value", 14900);
    recharge.put("bal", 15330);
    JsonArray entries = new JsonArray();
    entries.add(recharge);
    item.loadTelecomEntries(entries);

    assertEquals(1, item.getTelecomEntries().size());
  }
}
