package unnamed;

/**
 * Object helper of the environment ({@code env.object}). Every method is null-safe.
 */
public final class ObjectUtil extends HelperBase {

  private static ObjectUtil instance;

  public static ObjectUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new ObjectUtil(env);
    return instance;
  }

  private ObjectUtil(MuEnvironment env) {
    super(env);
  }

  /**
   * Two nulls are equal; null never equals a non-null value.
   */
  public boolean equals(Object a, Object b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.equals(b);
  }

  public boolean equalsAny(Object value, Object... candidates) {
    if (candidates == null) return false;
    for (Object candidate : candidates) {
      if (equals(value, candidate)) return true;
    }
    return false;
  }

  /**
   * The value if it is not null, else the fallback.
   */
  public Object notNull(Object value, Object fallback) {
    return value != null ? value : fallback;
  }

  /**
   * The value's text; null gives "null".
   */
  public String toString(Object value) {
    return String.valueOf(value);
  }
}
