/*
 * Sends analytics events and user properties to Firebase Analytics through one lazily created
 * shared instance. Construction reads the instance id, stores it as a user property, and
 * subscribes to the two event-bus ids that onEvent handles. Those events and setPayload feed the
 * same user-id and acquisition-mode setters. Every log* method builds or extends a Bundle and
 * passes it to logFirebaseEvent, which checks the name length, stamps event_time, drops entries
 * whose key is over 24 characters or whose string value is over 36, and then logs. logHealth walks
 * a view tree, collects up to 20 entries from health-enabled custom views, and reports them as one
 * event.
 */
package unnamed;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import in.zalridor.bi.ui.reusable.customview.MuLinearLayout;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.mu.ds.Json;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseAnalyticsTracker {

  /**
   * Longest string value kept in a bundle. It also caps the fallback acquisition mode and merged
   * health values.
   */
  public static final int MAX_VALUE_NAME_SIZE = 36;
  /**
   * Shared environment looked up by tag. Nearly all methods use it for string helpers, logging,
   * settings and beaming, rather than the constructor's argument.
   */
  static final MuEnvironment logger = MuEnvironment.get("MuAnalytics");
  private static FirebaseAnalyticsTracker instance;

  /**
   * Only the first call's mu is used to build the instance. Later calls return that instance and
   * ignore their argument.
   */
  public static FirebaseAnalyticsTracker getDefault(MuEnvironment mu) {
    if (instance == null) {
      instance = new FirebaseAnalyticsTracker(mu);
    }

    return instance;
  }

  /**
   * Field initializers run before the constructor body, so this updater already exists when the
   * constructor stores the ref id.
   */
  private UserPropertyUpdater userProperties = new UserPropertyUpdater(this);
  FirebaseAnalytics firebaseWrapper;
  private String refId;
  int counter;

  private FirebaseAnalyticsTracker(MuEnvironment mu) {
    firebaseWrapper = FirebaseAnalytics.getInstance(mu.app.getContext());
    refId = FirebaseInstanceId.getInstance().getId();
    userProperties.setUserProperty("analytics_ref_id", refId);
    mu.log.trace("App Id set for Firebase {}", refId);
    mu.eventBus.subscribe(this, "Analytics.EventId", "__session__");
  }

  public void setPayload(Json payload) {
    // Long.MIN_VALUE marks a missing id, and setUserIdProperty rejects it through its non-positive
    // check.
    long userId = payload.optLong("userId", Long.MIN_VALUE);
    String acqMode = payload.optString("acqMode", null);
    setUserIdProperty(userId);
    setAcqMode(acqMode);

    // The ref id is queued as an offline SERVER_EVENTS request shaped {"ANALYTICS_REF_ID":
    // {"analytics_ref_id": refId}}. The flag is set afterwards, so later payloads skip this block.
    if (!logger.ui.uiSettings.hasBeamedAnalyticsRefId()) {
      Json analyticsRefPayload = new Json();
      Json subPayload = new Json();
      subPayload.put("analytics_ref_id", refId);
      analyticsRefPayload.put("ANALYTICS_REF_ID", subPayload);
      logger.log.trace("Beaming Server Event {}", analyticsRefPayload);
      logger.beam.sendOfflineRequest("SERVER_EVENTS", analyticsRefPayload);
      logger.ui.uiSettings.setAnalyticsRefIdBeamed();
    }
  }

  private void setUserIdProperty(long userId) {
    // Zero, negative and sentinel ids leave both the Firebase user id and the property unchanged.
    if (userId <= 0) {
      return;
    }
    logger.log.trace("Setting FireBase userId {}", userId);
    firebaseWrapper.setUserId(String.valueOf(userId));
    userProperties.setUserProperty("zalridor_user_id", String.valueOf(userId));
  }

  private void setAcqMode(String acqModeSource) {
    // A blank source leaves any earlier acq_mode property in place.
    if (logger.string.isBlank(acqModeSource)) {
      return;
    }

    String acqMode;
    // Prefixes are tested in order and the first match wins, so a source that starts with one
    // prefix and also contains a later pattern gets the earlier label.
    if (acqModeSource.startsWith("utm_source=google-play&utm_medium=organic")) {
      acqMode = "GOOGLE_ORGANIC";
    } else if (acqModeSource.startsWith("network=g")) {
      acqMode = "GOOGLE";
    } else if (acqModeSource.startsWith("TASKB")) {
      acqMode = "TASKBUCKS";
    } else if (acqModeSource.startsWith("utm_source=(not%20set)")) {
      acqMode = "UTM_NOT_SET";
    } else if(acqModeSource.matches(".*9(apps|_APPS|APPS).*")) {
      acqMode = "9APPS";
    } else {
      // Unrecognised sources are kept but cut to 36 characters, e.g. a 50-character referrer keeps
      // its first 36.
      acqMode = acqModeSource.substring(0, Math.min(acqModeSource.length(), MAX_VALUE_NAME_SIZE));
    }
    logger.log.trace("Setting Firebase AcqMode {}", acqMode);
    userProperties.setUserProperty("acq_mode", acqMode);
  }

  private void onEvent(String eventId, Json payload) {
    logger.log.trace("onEvent {} {}", eventId, payload);
    switch (eventId) {
      case "Analytics.EventId":
        String acqMode = payload.optString("acqMode", null);
        setAcqMode(acqMode);
        break;
      case "__session__":
        // This payload is read as an int, with Integer.MIN_VALUE as the missing value. It widens
        // to long and is rejected by setUserIdProperty.
        int userId = payload.optInt("userId", Integer.MIN_VALUE);
        setUserIdProperty(userId);
    }
  }

  void logFirebaseEvent(String eventName, Bundle payload) {

    // Names that are blank or longer than 32 characters are dropped entirely, not truncated.
    if (logger.string.isBlank(eventName) || eventName.length() > 32) {
      logger.log.error("Firebase eventName > 32 characters, exiting...");
      return;
    }

    // event_time is a long with a short key, so sanitizeBundle keeps it.
    payload.putLong("event_time", logger.date.getTime());

    sanitizeBundle(payload);
    logger.log.info("Firebase event {} {}", eventName, payload);
    firebaseWrapper.logEvent(eventName, payload);
  }

  /**
   * The caller's bundle is sanitized in place and then merged. Its keys overwrite inv_time or
   * inv_act if they share those names.
   */
  public void logScreenEntry(String invName, Bundle bundle, String invAct, long invTime) {
    String eventName = invName + "_show";

    Bundle payload = new Bundle();
    payload.putLong("inv_time", invTime);
    payload.putString("inv_act", invAct);

    if (bundle != null && !bundle.isEmpty()) {
      sanitizeBundle(bundle);
      payload.putAll(bundle);
    }

    logFirebaseEvent(eventName, payload);
  }

  public void logScreenExit(String actName, Bundle intentBundle, long loadTime, long stayTime) {
    // Exit events use the activity name unchanged, with no suffix.
    String eventName = actName;
    Bundle payload = new Bundle();
    payload.putLong("stay_time", stayTime);
    payload.putLong("load_time", loadTime);

    if (intentBundle != null && !intentBundle.isEmpty()) {
      sanitizeBundle(intentBundle);
      payload.putAll(intentBundle);
    }

    logFirebaseEvent(eventName, payload);
  }

  public void logFragmentShow(String intentAction, String invocationName, Bundle bundle) {
    String event = invocationName + "_show";

    // The caller's bundle itself receives parent_act, sanitizing and event_time, so the caller
    // sees those changes.
    Bundle payload = bundle;
    if (payload == null) {
      payload = new Bundle();
    }

    payload.putString("parent_act", intentAction);

    logFirebaseEvent(event, payload);
  }

  public void logFragmentDismiss(String intentAction, String invocationName, Bundle bundle) {
    String event = invocationName + "_dismiss";
    Bundle payload = bundle;

    if (payload == null) {
      payload = new Bundle();
    }

    payload.putString("parent_act", intentAction);

    logFirebaseEvent(event, payload);
  }

  public void logDialogShow(String intentAction, String eventName, Bundle bundle) {
    String event = eventName + "_show";
    Bundle payload = bundle;

    if (payload == null) {
      payload = new Bundle();
    }

    payload.putString("parent_act", intentAction);

    logFirebaseEvent(event, payload);
  }

  public void logConfig(String intentAction, String configName, Bundle bundle) {
    String event = "config_" + configName;
    Bundle payload = bundle;

    if (payload == null) {
      payload = new Bundle();
    }

    payload.putString("parent_act", intentAction);

    logFirebaseEvent(event, payload);
  }

  /**
   * The event name prefers activityName, then fragName, then intentAction. For example, a blank
   * activityName with fragName "home" gives "home_action" with parent_act set to intentAction. If
   * both are blank, the result is intentAction + "_action" with no parent_act.
   */
  public void logAction(String intentAction, String fragName, String activityName, String actionName, Bundle bundle) {
    String event;
    String referredActivityName = intentAction;
    Bundle payload = new Bundle();

    if (logger.string.isNotBlank(activityName)) {
      if (logger.string.isNotBlank(fragName)) {
        payload.putString("inv_frag", fragName);
      }

      payload.putString("parent_act", intentAction);
      referredActivityName = activityName;
    } else if (logger.string.isNotBlank(fragName)) {
      payload.putString("parent_act", intentAction);
      referredActivityName = fragName;
    }

    event = referredActivityName + "_action";
    payload.putString("action_name", actionName);

    if (bundle != null && !bundle.isEmpty()) {
      // Unlike the screen methods, this bundle is not sanitized before merging. Only the merged
      // payload is checked, in logFirebaseEvent.
      payload.putAll(bundle);
    }

    logFirebaseEvent(event, payload);
  }

  private void sanitizeBundle(Bundle bundle) {
    // Iterate over a copy, since invalid keys are removed from the bundle
    Set keySet = new HashSet(bundle.keySet());
    for (Object o : keySet) {
      String key = (String) o;
      Object value = bundle.get(key);

      // Each flag is true when truncation would change the text: a key longer than 24 characters,
      // or a String value longer than 36. Non-string values are judged by their key alone.
      boolean keyNotInvalid = logger.string.notEquals(key, truncateKey(key));
      boolean valueNotInvalid =
        (value instanceof String) && logger.string.notEquals((String) value, truncateValue((String) value));
      if (keyNotInvalid || valueNotInvalid)
        logger.dataBug("ANALYTICS_BUNDLE_VALIDATION", keyNotInvalid ? "KEY" : "VALUE", keyNotInvalid ? key : (String) value);
      if (keyNotInvalid || valueNotInvalid) {
        bundle.remove(key);
      }
    }
  }

  /**
   * Callers only compare against the result, so the truncated key is never stored. The warning is
   * its lasting effect.
   */
  private String truncateKey(String key) {
    if (!logger.string.isBlank(key) && key.length() > 24) {
      logger.log.warn("FireBase Key is greater than 24 Characters...");
      return key.substring(0, 24);
    }
    return key;
  }

  private String truncateValue(String value) {
    if (!logger.string.isBlank(value) && value.length() > MAX_VALUE_NAME_SIZE) {
      logger.log.warn("FireBase String Value is greater than " + MAX_VALUE_NAME_SIZE + " Characters...");
      return value.substring(0, MAX_VALUE_NAME_SIZE);
    }
    return value;
  }

  public void logHealth(String screenName, ViewGroup rootView) {
    Bundle bundle = new Bundle();
    // Health values are all stored as strings: trimmed text for text views, child counts for
    // layouts.
    Json health = collectViewHealth(rootView, new Json());
    for (String key : (Set<String>) health.keySet()) {
      bundle.putString(key, health.getString(key));
    }
    // No event is sent when no health-enabled view produced an entry. The "health_" prefix counts
    // toward the 32-character name limit.
    if (!bundle.isEmpty()) {
      logFirebaseEvent("health_" + screenName, bundle);
    }
  }

  private Json collectViewHealth(ViewGroup viewGroup, Json health) {
    // The traversal is depth-first, with a layout's own entry added before its children. Both this
    // loop condition and the check below stop it once 20 distinct keys exist, including after a
    // recursive call returns.
    for (int i = 0; i < viewGroup.getChildCount() && health.size() < 20; i++) {
      View view = viewGroup.getChildAt(i);

      if (view instanceof ViewGroup) {
        ViewGroup layoutView = (ViewGroup) view;
        putHealthEntry(health, getLayoutHealthEntry(layoutView));
        collectViewHealth(layoutView, health);
      } else {
        putHealthEntry(health, getTextHealthEntry(view));
      }
      if (health.size() == 20)
        return health;
    }
    return health;
  }

  /**
   * Returns null unless the view is a health-enabled MuTextView with an id. The key is the id's
   * resource entry name.
   */
  private Pair getTextHealthEntry(View view) {
    if (!(view instanceof MuTextView))
      return null;

    MuTextView textView = (MuTextView) view;
    if (!textView.isHealthEnabled() || view.getId() == View.NO_ID)
      return null;

    String textKey = logger.app.getContext().getResources().getResourceEntryName(view.getId());
    if (logger.string.isNotBlank(textKey)) {
      return Pair.create(textKey, textView.getText().toString().trim());
    }
    return null;
  }

  /**
   * Returns null unless the view is a health-enabled MuLinearLayout with an id. The value is the
   * layout's current child count.
   */
  private Pair getLayoutHealthEntry(ViewGroup viewGroup) {
    if (!(viewGroup instanceof MuLinearLayout))
      return null;

    MuLinearLayout layout = (MuLinearLayout) viewGroup;
    if (!layout.isHealthEnabled() || layout.getId() == View.NO_ID)
      return null;

    String key = logger.app.getContext().getResources().getResourceEntryName(layout.getId());
    if (logger.string.isNotBlank(key)) {
      String childCount = String.valueOf(layout.getChildCount());
      return Pair.create(key, childCount);
    }

    return null;
  }

  private void putHealthEntry(Json health, Pair healthEntry) {
    if (healthEntry == null)
      return;

    // Repeated ids are merged into one value joined by "|", e.g. an existing "3" and a new "5"
    // become "3|5", cut to 36 characters. Merging adds no key, so it does not count toward the
    // 20-entry limit.
    if (health.containsKey(healthEntry.first)) {
      String value = health.optString((String) healthEntry.first, null);
      value += "|";
      value += healthEntry.second;

      if (value.length() > MAX_VALUE_NAME_SIZE) {
        value = value.substring(0, MAX_VALUE_NAME_SIZE);
      }

      health.put((String) healthEntry.first, value);
    } else {
      health.put((String) healthEntry.first, healthEntry.second);
    }
  }

}
