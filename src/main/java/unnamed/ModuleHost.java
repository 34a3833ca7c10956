/*
 * Declares what a module can ask of its host: key-value access to global settings, init state,
 * user, version and client configuration, with overloads that take a fallback value. It also
 * exposes the Android context, the Firebase remote config, missing permissions and per-key day
 * state held as Json. Three of the setters report success as a boolean.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.zalridor.mu.ds.Json;

import java.util.Collection;

public interface ModuleHost extends MuComponent {

  String getName();

  Object getGlobalSetting(String key);

  Object getGlobalSetting(String key, Object defaultValue);

  boolean setGlobalSetting(String key, Object value);

  boolean isDebug();

  Object getInitState(String key);

  boolean setInitState(String key, Object value);

  Object getInitState(String key, Object defaultValue);

  boolean isInitDone();

  Object getUserConfig(String key);

  Object getUserConfig(String key, Object defaultValue);

  Object getVersionConfig(String key);

  Object getVersionConfig(String key, Object defaultValue);

  Object getClientPref(String key);

  Object getClientPref(String key, Object defaultValue);

  boolean setClientPref(String key, Object value);

  Collection getMissingPerms();

  boolean isUnsupportedVersion();

  Context getContext();

  boolean isAdrishya();

  FirebaseRemoteConfig getFirebaseConfig();

  void saveModuleSetting(String key, Json value);

  Json getDayStates(String key);

  void setDayStates(String key, Json json);
}
