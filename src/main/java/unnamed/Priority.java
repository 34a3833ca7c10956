/*
 * The name lookup is case-sensitive and exact, so "high" or null falls back to LOW, whose value is
 * 1.
 */
package unnamed;

@SuppressWarnings("unused")
public enum Priority {

  HIGH("HIGH", 10),
  MEDIUM("MEDIUM", 5),
  LOW("LOW", 1);

  public final String name;
  public final int value;

  Priority(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public static Priority getPriority(String name) {

    for (Priority priority : values())
      if (priority.name.equals(name)) return priority;

    return LOW;
  }
}
