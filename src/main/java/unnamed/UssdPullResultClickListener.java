/*
 * Builds a balance-pull result as a JSON string, converts it with string.toJson and posts it on
 * click. AccountDetailsClickListener builds Json objects with short keys; this payload instead
 * uses fully qualified Event.Vaaduka.UssdPullResult keys and also carries the raw ussd text.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class UssdPullResultClickListener implements View.OnClickListener {

  final TestActivity activity;

  public UssdPullResultClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The expiry here is a fixed number rather than computed from the clock, and the raw text sits
    // next to the mask and decorated forms.
    String entryKey = "N7Pu9kdsBcG8dPglj7ptZg==", ussdPullResult = "{\"Event.Vaaduka.UssdPullResult.SimSerial\":\"" + TestActivity.getSelectedSerial(activity) + "\",\"Event.Vaaduka.UssdPullResult.EntryKey\":\""+
        entryKey + "\",\"Event.Vaaduka.UssdPullResult.ParseUnits\":[{\"Event.Vaaduka.UssdPullResult.parseResult\":{\"mask\":\"your prepaid account balance is rs ____ validity on" +
        " ____\",\"decorated\":\"Your prepaid account balance is Rs.<main.bal>142.75<\\/main.bal>expiring on  <main.exp>2025\\/08\\/18<\\/main.exp>\",\"accounts\":" +
        "[{\"type\":\"main\",\"subtypes\":[],\"balance\":9175,\"expiry\":1755541799999}]},\"Event.Vaaduka.UssdPullResult.ussd\":\"\\n Your prepaid account" +
        " balance is Rs.142.75 expiring on  2025\\/08\\/18 \"}]}";
    Json messagePayload = TestActivity.checkLaunchState().string.toJson(ussdPullResult);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Vaaduka.UssdPullResult.EventId", messagePayload);

  }
}
