/*
 * Posts a canned balance-pull result on the event bus when clicked. The result is a single parse
 * unit of type bal holding two accounts, a masked message and a decorated message with tagged
 * balance and validity fields. The payload also carries the selected serial and a fixed entry key.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

public final class AccountDetailsClickListener implements View.OnClickListener {

  final TestActivity activity;

  public AccountDetailsClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The data account's expiry is computed at click time from date.addDay with the current time
    // and 30, so it moves with the clock. The main account's expiry stays a fixed number inside
    // the string.
    long twohourlater = TestActivity.checkLaunchState().date.addDay(TestActivity.checkLaunchState().date.getTime(), 30);
    Json messagePayload = new Json();
    JsonArray parseUnits = new JsonArray("[{\"parseRes\":{\"accounts\":[{\"subtypes\":[],\"balance\":1552,\"type\":\"main\",\"expiry\":2.145724199999E12},{\"subtypes\":[\"2g\"],\"balance\":4637254678,\"type\":\"data\",\"expiry\":"
            + twohourlater + "}],\"mask\":\"your account details account balance rs ____ validity ____ data ul val rs ____ validity ____\","
            + "\"decorated\":\"Your Account Details Account Balance-Rs<main.bal>15.52<\\/main.bal>Validity-<main.exp>29/12/2037<\\/main.exp>"
            + "Data UL Val-Rs. <data.bal>0.0<\\/data.bal>Validity-<data.exp>21/08/2017<\\/data.exp>\"},"
            + "\"type\":\"bal\"}]");


    messagePayload.put("serial", TestActivity.getSelectedSerial(activity));
    messagePayload.put("entryKey", "7zBGTnX5poM+aKJFNCcJ2g==");
    messagePayload.put("parseUnits", parseUnits);
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Vaaduka.UssdPullResult.EventId", messagePayload);

      }
}
