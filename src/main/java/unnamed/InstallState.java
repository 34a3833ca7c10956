package unnamed;

/**
 * Install status of a recharge partner app; state is the stored form.
 */
enum InstallState {
  INSTALLED("INSTALLED"),
  NOT_INSTALLED("NOT_INSTALLED"),
  NEED_UPDATE("NEED_UPDATE");

  final String state;

  InstallState(String state) {
    this.state = state;
  }

  /**
   * Null for an unknown or null state.
   */
  static InstallState getType(String state) {
    for (InstallState installState : values())
      if (installState.state.equals(state))
        return installState;
    return null;
  }
}
