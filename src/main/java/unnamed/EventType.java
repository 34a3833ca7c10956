package unnamed;

/**
 * The telephony events whose SIM is worked out by a learned column or method (see
 * ColumnSetting). Each is keyed in the Doorsanchar settings and in the server's "propz" config
 * by its id.
 */
enum EventType {
  CALL_LOG("CALL_LOG"),
  SMS_LOG("SMS_LOG"),
  SMS_RECEIVED("SMS_RECEIVED"),
  NEW_CALL_IN("NEW_CALL_IN"),
  NEW_CALL_OUT("NEW_CALL_OUT"),
  OFF_HOOK_OUT("OFF_HOOK_OUT"),
  NET_CONNECT("NET_CONNECT"),
  SET_CONNECT("SET_CONNECT"),
  IMSI_METHOD_ARGS("IMSI_METHOD_ARGS"),
  DATA_METHOD("DATA_METHOD");

  final String id;

  EventType(String id) {
    this.id = id;
  }

  /**
   * Null when no constant has this id.
   */
  static EventType get(String id) {
    for (EventType type : values())
      if (type.id.equals(id))
        return type;
    return null;
  }
}
