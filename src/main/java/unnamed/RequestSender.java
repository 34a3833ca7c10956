package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Sends requests to the server ({@code env.beam}): offline requests are queued and sent in the
 * background, online ones right away. The forms that take a caller return the id that its
 * response will carry; the forms that take an id answer that id.
 */
public interface RequestSender {

  void sendOfflineRequest(String apiTail, Json json);

  int sendOfflineRequestWithAck(Object caller, String apiTail, Json json);

  void sendOfflineRequestWithAck(int internalId, String apiTail, Json json);

  int sendOnlineRequest(Object caller, String apiTail, Json json);

  void sendOnlineRequest(int internalId, String apiTail, Json json);
}
