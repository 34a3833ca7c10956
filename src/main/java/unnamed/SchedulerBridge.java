/*
 * Scheduling contract. subscribe, setTimeout, setInterval and debounce each take a target and
 * return an int. done, ping and cancel take an int subscription id. A single ResponseBridge can be
 * registered and later unregistered.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public interface SchedulerBridge extends MuComponent {

  int subscribe(Object target, long userRef);

  int setTimeout(MuEnvironment toolkit, Object target, String funcName, long waitTime);

  int setInterval(MuEnvironment toolkit, Object target, String funcName, long waitTime, long intervalTime);

  int debounce(MuEnvironment toolkit, Object target, String funcName, long waitTime);

  int debounce(MuEnvironment toolkit, Object target, String funcName, long waitTime, boolean immed);

  void done(MuEnvironment toolkit, int subId, ResponseCode code, Json result);

  void ping(MuEnvironment toolkit, int subId, ResponseCode code, Json result);

  void cancel(MuEnvironment toolkit, int subId);

  void addSubscription(int id, int subId, long userRef);

  void registerResponseBridge(ResponseBridge toLocalObj);

  int addSubscription(int id, long userRef);

  void unRegisterResponseBridge();
}
