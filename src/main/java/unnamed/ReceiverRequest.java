package unnamed;

/**
 * Singleton that sends requests under the "Receiver" API name.
 */
public final class ReceiverRequest extends ApiRequester {

  private static ReceiverRequest instance = new ReceiverRequest();

  /**
   * The environment argument is not used; every caller gets the same instance.
   */
  public static ReceiverRequest getDefault(MuEnvironment env) {
    return instance;
  }

  private ReceiverRequest() {
    super("Receiver");
  }

  /**
   * Answered only once the third-party setup is through, so the wait is long.
   */
  public int initForThirdParty(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "setForThirdParty", 5 * 60 * 1000L);
  }
}
