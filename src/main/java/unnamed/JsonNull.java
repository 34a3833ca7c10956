package unnamed;

/**
 * The JSON null value, held once as Json.NULL. It equals null and itself, and writes as "null".
 */
public final class JsonNull {

  @Override
  public boolean equals(Object o) {
    return o == null || o == this;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "null";
  }
}
