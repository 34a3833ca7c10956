/*
 * Records a new balance-check path while the user navigates USSD menus by hand. sendCommand stores
 * the command typed on the last screen, and onUserInput turns it into a "menu" or "partial" step
 * appended to dirEntries. Each accepted screen or input re-arms a 30-second timer, and a timeout
 * fails the recording. A balance screen whose accounts match the parser name ends the recording
 * successfully. It then stores a user entry keyed by a hash of the entry description and its
 * steps, and reports it offline.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final  class UssdRecordWorker extends UssdPullWorker2 {
  /**
   * failScreen holds the failure name and is reported as both failCode and failType.
   */
  private String failScreen = null;
  /**
   * When navSupported is false, any screen that needs the user to navigate ends the recording with
   * noNavSupport.
   */
  private boolean navSupported;

  UssdRecordWorker(String serial, boolean success, String operator,
      String circle, JsonArray pullEntries, AccountType type,
      List screens, String subtype, boolean navSupported) {
    super(serial, type, screens, subtype);

    this.completed = success;
    this.operator = operator;
    this.circle = circle;
    this.pullEntries = pullEntries;
    this.navSupported = navSupported;
    onStart();
  }

  @Override
  void onTimeout() {
    finishRecording(false, "timeout");
  }

  @Override
  void onStart() {
    scheduleTimer(30000);
  }

  @Override
  void handleScreen(UssdScreen usd) {
    if (null == usd)
      return;

    String type = usd.getType();
    if (worker.string.isBlank(type)) {
      worker.dataBug("USSD_SCREEN_TYPE_BLANK",
          "Screen: {} Op: {} Cir: {}", usd.toJson(), operator, circle);
      usd.closeDialog();
      // A screen with no type only closes the dialog; recording goes on and the timer is left as
      // it was.
      return;
    }

    if (worker.string.notEquals(type, "invalidUssd"))
      addScreen(usd);

    switch (type) {
    case "bal":
      processBalScreen(usd);
      break;
    case "menu":
      collectScreenEntries();
      break;
    case "parseFail":
      processParseFailScreen(usd);
      break;
    // invalidUssd and exit wait 30 s more. Any other type ends the recording, with that type as
    // the failure name.
    default:
      if (worker.string.equalsAny(type, "invalidUssd", "exit"))
        scheduleTimer(30000);
      else
        finishRecording(false, usd.getType());

    }
  }

  @Override
  Json buildResult() {
    Json retJson = new Json();
    retJson.put("serial", serial);
    retJson.put("success", prepaid);
    retJson.put("failCode", failScreen);
    retJson.put("failType", failScreen);

    JsonArray screenArray = new JsonArray();
    for (UssdScreen screen : (List<UssdScreen>) screens)
      screenArray.add(screen.toJson());
    retJson.put("screens", screenArray);
    retJson.put("ussdCode", accountType);
    // The key is computed from the recorded steps, so it matches the one stored with the user
    // entry.
    retJson.put("entryKey", computeKey());
    retJson.put("learning", true);

    return retJson;
  }

  @Override
  Json buildPlaybackResult() {
    // Only a successful recording has playback data. finishRecording calls this only on success.
    if (!prepaid)
      return null;

    Json data = new Json();
    data.put("key", computeKey());
    data.put("prepaid", completed);
    data.put("operator", operator);
    data.put("circle", circle);
    data.put("code", "BAL");
    data.put("mode", "USSD");
    data.put("number", accountType);
    data.put("modeData", dirEntries);
    data.put("success", prepaid);

    JsonArray jsonScreens = new JsonArray();
    for (UssdScreen screen : (List<UssdScreen>) screens)
      jsonScreens.add(screen.toJson());
    data.put("screens", jsonScreens);
    data.put("subtype", userEntries);
    data.put("accounts", pullEntries);

    return data;
  }

  private void processBalScreen(UssdScreen usd) {
    worker.log.trace("Came to process bal screen");
    JsonArray accounts = usd.getAccounts();
    // A balance screen with no matching account still counts as navigable if retryable; otherwise
    // the recording fails as "bal".
    if (hasParserAccount(accounts))
      finishRecording(true, null);
    else if (usd.isRetryable())
      collectScreenEntries();
    else
      finishRecording(false, "bal");
  }

  private void collectScreenEntries() {
    if (navSupported)
      scheduleTimer(30000);
    else
      finishRecording(false, "noNavSupport");
  }

  private void processParseFailScreen(UssdScreen usd) {
    // Checks run in order: retryable screens wait for input, then a lone parse failure waits for a
    // follow-up, and anything else fails.
    if (usd.isRetryable())
      collectScreenEntries();
    else if (hasSingleScreen())
      scheduleTimer(30000);
    else {
      if (usd.isMainBal())
        usd.setType("couldNotParse");
      finishRecording(false, usd.getType());
    }
  }

  private boolean hasParserAccount(JsonArray accounts) {
    worker.log.trace("Came to validate bal. Type: {}, Accounts: {}",
        entryType.parserName, accounts.toString());
    for (int i = 0; i < accounts.size(); i++) {
      Json account = (Json) accounts.get(i);
      String type = account.optString("type", null);
      if (type != null && type.equals(entryType.parserName))
        return true;
    }
    return false;
  }

  /**
   * The command is kept only when the slot matches the last stored screen. onUserInput acts on it
   * later.
   */
  void sendCommand(int slot, String cmd) {
    worker.log.trace("WindowId: {}, Cmd: {}", slot, cmd);
    UssdScreen screen = lastScreen();
    if (null == screen || slot != screen.getSlot()) {
      worker.log.warn("No screen found");
      return;
    }
    screen.setCmd(cmd);
  }

  void onUserInput(int windowId, boolean canceled) {
    worker.log.trace("OnUserInput. Window id: {}, Canceled: {}", windowId,
        canceled);

    UssdScreen screen = lastScreen();
    if (null == screen || windowId != screen.getSlot()) {
      worker.log.warn("Unexpected button click");
      return;
    }

    // Input on a screen that is not retryable is ignored.
    if (!screen.isRetryable())
      return;
    if (canceled) {
      finishRecording(false, "recordingCanceled");
      return;
    }

    // findMenuDesc maps the typed command to a menu item description. A null result means the
    // input matched no item.
    String cmd = screen.getCmd(), desc = screen.findMenuDesc(cmd);
    if (null == desc) {
      finishRecording(false, "invalidInput");
      return;
    }

    Json modeData;
    if (desc.equals("_menu_back_")) {
      playAlert();
      finishRecording(false, "backPressed");
      return;
    }

    // A next-page choice is stored as a "partial" step. Playback pages through the response for
    // such a step and does not read its val.
    if (desc.equals("_menu_next_")) {
      modeData = new Json();
      modeData.put("type", "partial");
      modeData.put("val", operator);
      dirEntries.add(modeData);
      worker.log.trace("Updated mode data entry: {}", modeData);
      scheduleTimer(30000);
    } else {
      modeData = new Json();
      modeData.put("type", "menu");
      modeData.put("val", desc);
      dirEntries.add(modeData);
      worker.log.trace("Updated mode data entry: {}", modeData);
      scheduleTimer(30000);
    }
  }

  /**
   * Hashes the prepaid flag, "BAL", operator, circle, accountType, "USSD" and the recorded steps
   * to an MD5 Base64 string. Recording the same path on the same SIM setup gives the same key.
   */
  private String computeKey() {
    JsonArray keyArray = new JsonArray();
    keyArray.add(completed);
    keyArray.add("BAL");
    keyArray.add(operator);
    keyArray.add(circle);
    keyArray.add(accountType);
    keyArray.add("USSD");
    keyArray.add(dirEntries);
    return worker.string.toMD5Base64(keyArray.toString());
  }

  private Json buildRecord() {
    Json data = new Json();
    data.put("_id", computeKey());
    data.put("prepaid", completed);
    data.put("operator", operator);
    data.put("circle", circle);
    data.put("code", "BAL");
    data.put("mode", "USSD");
    data.put("number", accountType);
    data.put("modeData", dirEntries);
    data.put("subtype", userEntries);
    data.put("userEntry", true);
    return data;
  }

  private void finishRecording(boolean success, String failTypeName) {
    worker.log.trace("Exiting recording mode. {}, {}", success, failTypeName);
    timerId = -1;
    prepaid = success;
    failScreen = failTypeName;
    userEntries = buildEntries();

    // On success the result is posted under the computed key, the record is stored via
    // putUserEntry under the same key, and UC_PULL_REPORT is sent. A failure is only posted as an
    // event.
    if (success) {
      postResult(computeKey());
      Json entry = buildRecord();
      String key = entry.optString("_id", null);
      UssdController.getDefault(worker).putUserEntry(key, entry);
      worker.beam.sendOfflineRequest("UC_PULL_REPORT", buildPlaybackResult());
    }

    worker.eventBus.post(worker, "UssdPullResult.EventId", buildResult());
    UssdController.getDefault(worker).resetMode();
  }
}
