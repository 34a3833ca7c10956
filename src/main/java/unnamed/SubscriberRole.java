package unnamed;

/**
 *  DEPENDENT->Customer added by user in vaaduka
 *  PRINCIPAL->User himself who added SIM to vaaduka
 */
public enum SubscriberRole {

  DEPENDENT("Dependent"),
  PRINCIPAL("Principal");

  public final String value;

  private SubscriberRole(String value) {
    this.value = value;
  }

  /**
   * Matches value ignoring case; returns null for an unknown or null role.
   */
  public static SubscriberRole getRole(String numRole) {
    for (SubscriberRole role : values()) {
      if (role.value.equalsIgnoreCase(numRole))
        return role;
    }

    return null;
  }

}
