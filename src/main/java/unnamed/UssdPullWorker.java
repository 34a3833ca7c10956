/*
 * Replays a stored USSD balance-check path against the screens the phone reports, one step at a
 * time. dirEntries holds the steps as Json objects with "type" and "val", and stepIndex picks the
 * current one. Each screen from handleScreen can end the run, send a menu command, page through a
 * split response, or dial a follow-up code. Sending a command advances stepIndex and re-arms the
 * timer, so the next screen is matched against the next step. finish records the outcome, posts
 * the result event, reports it offline at most once per entry key per day-state list, and resets
 * the controller mode.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final  class UssdPullWorker extends UssdPullWorker2 {

  /**
   * failCode and failType are set only on the failure branch of finish; buildResult and
   * buildPlaybackResult then read them.
   */
  private String entryKey, failCode = null, failType = null;
  private boolean learningMode;
  /**
   * incompleteCount counts the "next page" commands sent since the last merge in
   * processCgResponse.
   */
  private int stepIndex = 0, incompleteCount = 0;

  public UssdPullWorker(String serial, boolean isPrepaid, String operator,
      String circle, JsonArray accounts, AccountType type, List screens,
      String entryKey, String subType, JsonArray modeData, boolean learningMode) {
    super(serial, type, screens, subType);
    // completed carries the prepaid flag of the entry, while the inherited prepaid field later
    // carries the success outcome set by finish.
    this.completed = isPrepaid;
    this.operator = operator;
    this.circle = circle;
    this.pullEntries = accounts;
    this.entryKey = entryKey;
    this.dirEntries = modeData;
    this.learningMode = learningMode;
    // Arms the first 25-second timer, so a run that never gets a screen ends through onTimeout.
    onStart();
  }

  String collectScreenEntries() {
    return entryKey;
  }

  @Override
  void onStart() {
    scheduleTimer(25000);
  }

  @Override
  void handleScreen(UssdScreen usd) {
    worker.log.trace("OnPhoneWindow");

    // A null screen is ignored and the pending timer is left running.
    if (null == usd)
      return;

    String type = usd.getType();
    // A screen with no type cannot be routed, so the dialog is closed and the run ends as
    // codeChanged.
    if (worker.string.isBlank(type)) {
      worker.dataBug("USSD_SCREEN_TYPE_BLANK",
          "Screen: {} Op: {} Cir: {}", usd.toJson(), operator, circle);
      usd.closeDialog();
      finish(false, "codeChanged", usd);
      return;
    }

    // invalidUssd screens are not stored, so they appear in no result and are never merged by
    // processCgResponse.
    if (worker.string.notEquals(type, "invalidUssd"))
      addScreen(usd);

    boolean successful;
    String response = null;
    switch (type) {
    case "bal":
      processBalScreen(usd, currentModeData());
      break;
    case "menu":
      processMenuScreen(usd, currentModeData());
      break;
    case "invalidCode":
    case "dialingFailed":
    case "ussdRetry":
    case "packNotSubscribed":
    case "userCharged":
    case "viaSms":
      successful = false;

      // Maps each terminal type to an outcome: packNotSubscribed counts as success with no fail
      // code, invalidCode, dialingFailed and ussdRetry give the temporary code "temp", and viaSms
      // gives codeChanged.
      switch (type) {
      case "packNotSubscribed":
        successful = true;
        response = null;
        break;
      case "userCharged":
        playAlert();
        // falls through: a charged user is also reported as a changed code
      case "viaSms":
        response = "codeChanged";
        break;
      case "invalidCode":
      case "dialingFailed":
      case "ussdRetry":
        response = "temp";
        break;
      }

      usd.closeDialog();
      finish(successful, response, usd);
      break;
    case "parseFail":
      processParseFailScreen(usd, currentModeData());
      break;
    case "invalidUssd":
    // Closes the dialog and waits 10 s for another screen. A type not named in this switch does
    // nothing and leaves the timer as it was.
    case "exit":
      usd.closeDialog();
      scheduleTimer(10000);
    }
  }

  @Override
  void onTimeout() {
    // No screen is passed, so finish sets failType to "timeout" as well.
    finish(false, "timeout", null);
  }

  @Override
  Json buildResult() {
    Json retJson = new Json();
    retJson.put("serial", serial);
    retJson.put("success", prepaid);
    retJson.put("failCode", failCode);
    retJson.put("failType", failType);

    JsonArray screenArray = new JsonArray();
    for (UssdScreen screen : (List<UssdScreen>) screens)
      screenArray.add(screen.toJson());
    retJson.put("screens", screenArray);
    retJson.put("ussdCode", accountType);
    retJson.put("entryKey", entryKey);
    // Always false here, which separates playback results from the recording worker's results.
    retJson.put("learning", false);

    return retJson;
  }

  @Override
  Json buildPlaybackResult() {
    Json data = new Json();
    data.put("key", entryKey);
    data.put("success", prepaid);
    data.put("failureCode", failCode);
    data.put("failureType", failType);

    JsonArray jsonScreens = new JsonArray();
    for (UssdScreen screen : (List<UssdScreen>) screens)
      jsonScreens.add(screen.toJson());

    data.put("screens", jsonScreens);
    data.put("subtype", userEntries);
    data.put("accounts", pullEntries);

    // In learning mode the full entry description is sent with the result.
    if (learningMode) {
      data.put("prepaid", completed);
      data.put("operator", operator);
      data.put("circle", circle);
      data.put("code", "BAL");
      data.put("mode", "USSD");
      data.put("number", accountType);
      data.put("modeData", dirEntries);
    }

    return data;
  }

  private void processBalScreen(UssdScreen usd, Json modeData) {
    worker.log.trace("Came to process Bal screen. {}", usd.getAccounts());
    // A balance screen ends the run only if one of its parsed accounts has the type
    // entryType.parserName; otherwise it is treated as an intermediate screen and the current step
    // is applied.
    if (hasParserAccount(usd.getAccounts())) {
      usd.closeDialog();
      finish(true, null, usd);
      return;
    }
    processScreen(usd, modeData);
  }

  private void processParseFailScreen(UssdScreen usd, Json modeData) {
    worker.log.trace("Came to process parse fail screen. {} {}", usd.getText(),
        modeData);
    // A parse failure on the first stored screen that is neither retryable nor a main balance is
    // given another 10 s for a follow-up screen instead of being processed.
    if (hasSingleScreen() && !usd.isRetryable() && !usd.isMainBal()) {
      usd.closeDialog();
      scheduleTimer(10000);
    } else {
      worker.log.trace("Processing further...");
      processScreen(usd, modeData);
    }
  }

  private void processMenuScreen(UssdScreen usd, Json modeData) {
    worker.log.trace("came to process menu screen");
    JsonArray items = usd.getMenu();
    // A null modeData means every stored step is used up; with that, or with a menu screen that
    // lists no items, the stored path no longer fits.
    if (modeData == null || items.size() == 0) {
      worker.log.trace("Code changed");
      usd.closeDialog();
      finish(false, "codeChanged", usd);
      return;
    }
    String actionType = modeData.optString("type", null),
        actionValue = modeData.optString("val", null);
    // On a menu screen only a "menu" step is valid. stepIndex advances only after a command is
    // actually submitted.
    if (actionType.equals("menu")) {
      if (runMenuItem(items, actionValue, usd)) {
        stepIndex++;
        return;
      }
    }
    usd.closeDialog();
    finish(false, "codeChanged", usd);
  }

  private void processScreen(UssdScreen usd, Json modeData) {
    JsonArray items = usd.getMenu();
    // No step is left. A main-balance parseFail is retyped to couldNotParse, and that type becomes
    // failType in finish.
    if (modeData == null) {
      usd.closeDialog();
      if (usd.getType().equals("parseFail") && usd.isMainBal())
        usd.setType("couldNotParse");
      finish(false, "codeChanged", usd);
      return;
    }

    String actionType = modeData.optString("type", null),
        actionValue = modeData.optString("val", null);
    // "partial" does not advance stepIndex, so the same step handles every page of a split
    // response. "sequent" acts only when its value is "TG", and it does not advance stepIndex
    // either.
    switch (actionType) {
    case "menu":
      if (items.size() > 0 && runMenuItem(items, actionValue, usd)) {
        stepIndex++;
        return;
      }
      break;
    case "partial":
      processCgResponse(items, usd);
      return;
    case "sequent":
      if (items.size() > 0 && actionValue.equalsIgnoreCase("TG")
          && runPlaybackMenu(items, usd))
        return;
      break;
    }
    usd.closeDialog();
    finish(false, "codeChanged", usd);
  }

  private void processCgResponse(JsonArray items, UssdScreen usd) {
    worker.log.trace("Came to process CG response");
    String menu = null;
    // "_menu_next_" asks the parser for the item that requests the next page of the response.
    if (items.size() > 0)
      menu = worker.ad.master.getParser().findMenuItem(
          items.toJSONArray(), "_menu_next_", false);

    if (menu != null) {
      incompleteCount++;
      worker.log.trace("Submitting ussd command: {}", menu);
      sendCommand(usd, menu, "NEXT");
    } else { // process CG response
      usd.closeDialog();
      int slot = usd.getSlot();
      String ussdResponse = "";
      worker.log.trace("Incomplete responses: {}", incompleteCount);
      // Uses a post-decrement test, so the loop runs incompleteCount + 1 times. It pops the
      // next-page screens plus the first page. With a count of 2 it removes the last 3 screens,
      // prepending each text so the merged response keeps screen order.
      while (incompleteCount-- >= 0) {
        UssdScreen incUsd = (UssdScreen) screens.remove(screens.size() - 1);
        String failText = incUsd.getParseFailText();
        worker.log.trace("Parse fail text: {}", failText);
        if (worker.string.isBlank(failText))
          ussdResponse = incUsd.getText() + ussdResponse;
        else
          ussdResponse = failText + ussdResponse;
      }
      // After the loop the counter is below zero (-2 when it started at 0), so it is reset for the
      // next split response.
      incompleteCount = 0;

      Json argsJson = new Json();
      argsJson.put("operator", operator);
      argsJson.put("circle", circle);
      argsJson.put("version", worker.android.appVersionCode());

      worker.log.trace("Complete Ussd : {}", ussdResponse);
      Json parsedResponse = worker.ad.master.getParser().parseUssdResponse(
          ussdResponse, false, this.entryType.parserName,
          worker.ad.vaaduka.getActiveParserAccounts(this.serial).toJSONArray(),
          worker.ad.ussdManager.getPullEntryJson(), argsJson.toJSONObject());
      // On a null parse the method returns without calling finish, so the pending timer decides
      // the outcome.
      if (null == parsedResponse) {
        worker.log.error("Parser returned NULL for ussd text:\n{}", ussdResponse);
        return;
      }
      // The merged text is fed back through handleScreen as a new screen on the same slot, so the
      // usual type routing applies to the whole response and the screen is stored again.
      UssdScreen parsedUsd = new UssdScreen(slot, ussdResponse, false);
      parsedUsd.parseResponse(parsedResponse);
      handleScreen(parsedUsd);
    }
  }

  private boolean runMenuItem(JsonArray items, String action, UssdScreen usd) {
    worker.log.trace("Doing menu...");
    // Asks the parser which command selects the item described by the step's value; null means the
    // menu no longer offers it.
    String menu = worker.ad.master.getParser().findMenuItem(items.toJSONArray(),
        action, false);
    if (menu == null)
      return false;

    sendCommand(usd, menu, action);
    return true;
  }

  /**
   * Looks for the "_tg_spl_" item. If found, closes the current dialog, posts a PlaybackUpdate
   * event and dials that item as a new USSD call, then waits 20 s for its screens.
   */
  private boolean runPlaybackMenu(JsonArray items, UssdScreen usd) {
    String menu = worker.ad.master.getParser().findMenuItem(items.toJSONArray(),
        "_tg_spl_", false);
    if (menu == null)
      return false;

    usd.closeDialog();
    Json data = new Json();
    data.put("serial", serial);
    data.put("ussd", true);
    data.put("cmd", menu);

    worker.eventBus.post(worker, "PlaybackUpdate.EventId", data);

    UssdController.getDefault(worker).placeUssdCall(serial, menu);
    scheduleTimer(20000);
    return true;
  }

  /**
   * Returns null once stepIndex passes the last step. With 3 steps, stepIndex 3 gives null.
   */
  private Json currentModeData() {
    int size = dirEntries.size();
    return stepIndex >= size ? null : (Json) dirEntries.get(stepIndex);
  }

  private boolean hasParserAccount(JsonArray accounts) {
    worker.log.trace("{}, {}", entryType.parserName, accounts.size());
    for (int i = 0; i < accounts.size(); i++) {
      Json account = (Json) accounts.get(i);
      String type = account.optString("type", null);
      if (type != null && type.equals(entryType.parserName))
        return true;
    }
    return false;
  }

  private void sendCommand(UssdScreen usd, String menu, String desc) {
    usd.submitCmd(menu, desc);
    scheduleTimer(15000);
  }

  private void finish(boolean successful, String failTypeName, UssdScreen msg) {
    worker.log.trace("Exiting playback worker. {}",
        successful ? "SUCCESS" : failTypeName);
    timerId = -1;
    prepaid = successful;
    userEntries = buildEntries();

    if (successful)
      postResult(entryKey);
    else {
      failCode = failTypeName;
      // Uses the screen's own type when a screen is given. For example, a userCharged screen gives
      // failCode codeChanged and failType userCharged.
      failType = msg != null ? msg.getType() : failTypeName;
      // In learning mode a codeChanged failure removes the user entry stored under entryKey.
      if (learningMode && worker.string.equals(failTypeName, "codeChanged"))
        UssdController.getDefault(worker).removeUserEntry(entryKey);
    }
    // The result event is posted for every outcome, before any offline report.
    worker.eventBus.post(worker, "UssdPullResult.EventId", buildResult());
    Json data = buildPlaybackResult(), dayStates = worker.app
        .getDayStates("DayStates.UssdPull");
    String key = successful ? "DayStates.SuccessfulEntries"
        : "DayStates.FailedEntries";

    // A charged user is also reported as UC_PULL_CHARGED, whether or not the report below was
    // already sent.
    if (!prepaid && worker.string.equals(failType, "userCharged"))
      worker.beam.sendOfflineRequest("UC_PULL_CHARGED", data);

    // The day state keeps separate lists for successful and failed entry keys. UC_PULL_REPORT is
    // sent only when entryKey is not yet in the matching list; the key is then added and the day
    // state saved.
    JsonArray entries = dayStates.optNewJsonArray(key);
    if (entries.contains(entryKey))
      worker.log.trace("Already submitted");
    else {
      worker.beam.sendOfflineRequest("UC_PULL_REPORT", data);
      entries.add(entryKey);
      dayStates.put(key, entries);
      worker.app.setDayStates("DayStates.UssdPull", dayStates);
    }
    UssdController.getDefault(worker).resetMode();
  }

}
