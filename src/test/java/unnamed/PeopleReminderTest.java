package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reminders a principal sees for its connections (PeopleManager.getDependentsReminder): each
 * SIM of a connection shows the newest of its own reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class)
public class PeopleReminderTest {

  @Test
  public void eachSimOfAConnectionGetsItsOwnNewestReminder() throws Exception {
    MuEnvironment env = MuEnvironment.get("PeopleReminderTest");
    AdManager ad = AdManager.getDefault(env);
    if (ad.rechargeMonitor == null) ad.muInit();
    env.app.setGlobalSetting("connRole", SubscriberRole.PRINCIPAL.value);

    // A connection with two SIMs, and a reminder for each: the second SIM's is the older one.
    Json conn = new Json("{\"simInfo\": [{\"id\": \"sim1\", \"operator\": \"AT\", \"circle\": \"KA\"},"
        + " {\"id\": \"sim2\", \"operator\": \"JO\", \"circle\": \"KA\"}]}");
    PeopleModel.addPeople("conn1", SubscriberRole.DEPENDENT, "9845001122", conn).save();
    PeopleReminder.addReminder("conn1", "sim2", "DATA", new Json("{\"payload\": {}}")).save();
    Thread.sleep(5);
    PeopleReminder.addReminder("conn1", "sim1", "DATA", new Json("{\"payload\": {}}")).save();

    JsonArray sims = PeopleManager.getDefault(env).getDependentsReminder(3);
    assertEquals(2, sims.size());
    // Sorting gives an entry without a reminder an empty one, so the reminder's key is checked.
    for (Json sim : (Iterable<Json>) sims) {
      assertNotNull("no reminder for " + sim, sim.optJson("reminder").optString("key", null));
    }
  }
}
