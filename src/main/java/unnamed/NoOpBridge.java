/*
 * MessageBridge that performs no messaging. Each call only logs a warning, and `isBound` always
 * returns false. A single eagerly created instance is shared.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class NoOpBridge implements MessageBridge {

  private static final MuEnvironment toolkit = MuEnvironment.get("DummyBridge");
  private static final NoOpBridge instance = new NoOpBridge();

  public static NoOpBridge getDefault() {
    return instance;
  }

  @Override
  public boolean isBound() {
    toolkit.log.warn("isBound No-Op");
    return false;
  }

  @Override
  public void sendMessage(int messageType, Json value) {
    toolkit.log.warn("isBound No-Op");
  }
}
