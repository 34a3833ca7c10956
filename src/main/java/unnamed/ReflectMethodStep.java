package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a ReflectChainBuilder chain. A "method" step calls the named method on the value of
 * the step before it, with arguments taken by name from the map given to CallExecutor.execute. The
 * other kinds, "loadClass", "loadService" and "field", take no arguments.
 */
final class ReflectMethodStep {

  static final String METHOD = "method";
  static final String FIELD = "field";
  static final String LOAD_CLASS = "loadClass";
  static final String LOAD_SERVICE = "loadService";

  private final ReflectChainBuilder builder;
  final String kind;
  final String name;
  /**
   * Parameter types, which select the method, and the argument-map keys that fill them, in order.
   */
  final List<Class> argTypes = new ArrayList<>();
  final List<String> argNames = new ArrayList<>();

  ReflectMethodStep(ReflectChainBuilder builder, String kind, String name) {
    this.builder = builder;
    this.kind = kind;
    this.name = name;
  }

  /**
   * Adds the next parameter of the method: its type and the key of its value in the argument map.
   */
  ReflectMethodStep namedArg(Class type, String name) {
    argTypes.add(type);
    argNames.add(name);
    return this;
  }

  /**
   * Appends this step to its chain and returns the chain for the next step.
   */
  ReflectChainBuilder stepDone() {
    builder.addStep(this);
    return builder;
  }

  @Override
  public String toString() {
    if (!METHOD.equals(kind)) {
      return name != null ? kind + "(" + name + ")" : kind + "()";
    }
    StringBuilder text = new StringBuilder(name).append('(');
    for (int index = 0; index < argTypes.size(); index++) {
      if (index > 0) text.append(", ");
      Class type = argTypes.get(index);
      text.append(type != null ? type.getSimpleName() : "?").append(' ').append(argNames.get(index));
    }
    return text.append(')').toString();
  }
}
