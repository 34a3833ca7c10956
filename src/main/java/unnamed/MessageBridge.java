/*
 * Contract for a channel that reports binding and sends typed Json messages.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public interface MessageBridge {

  public boolean isBound();

  public void sendMessage(int messageType, Json value);
}
