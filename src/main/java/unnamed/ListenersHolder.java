/*
 * Holds the shared logger environment that the Mu listener wrappers use for timing and exception
 * reports.
 */
package unnamed;

public final class ListenersHolder {

  static final MuEnvironment listenersLog = MuEnvironment.get("MuListeners");

}
