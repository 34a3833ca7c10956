package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of reflective steps that CallExecutor runs, each step working on the value of the one
 * before. The chain starts from a seed: a fixed string (a class or service name), or, for
 * seedObject, the object found under "NAMED_SEED" in the argument map. It is saved with the
 * telephony state, so it converts itself to and from a string.
 */
final class ReflectChainBuilder implements SerialStringable {

  static final String NAMED_SEED = "NAMED_SEED";

  private static final MuEnvironment mu = MuEnvironment.get("ReflectChainBuilder");

  /**
   * Null for a chain that starts from the NAMED_SEED argument.
   */
  private String seed;
  private List<ReflectMethodStep> steps = new ArrayList<>();

  ReflectChainBuilder() {
  }

  static ReflectChainBuilder seedString(String seed) {
    ReflectChainBuilder builder = new ReflectChainBuilder();
    builder.seed = seed;
    return builder;
  }

  static ReflectChainBuilder seedObject() {
    return new ReflectChainBuilder();
  }

  /**
   * A copy whose steps can be extended without changing the original chain.
   */
  static ReflectChainBuilder clone(ReflectChainBuilder original) {
    ReflectChainBuilder copy = new ReflectChainBuilder();
    copy.fromSerialString(original.toSerialString());
    return copy;
  }

  /**
   * Class.forName of the current value, a class name.
   */
  ReflectChainBuilder loadClass() {
    return new ReflectMethodStep(this, ReflectMethodStep.LOAD_CLASS, null).stepDone();
  }

  /**
   * The system service named by the current value.
   */
  ReflectChainBuilder loadService() {
    return new ReflectMethodStep(this, ReflectMethodStep.LOAD_SERVICE, null).stepDone();
  }

  /**
   * The named field of the current value, or the static field when the value is a class.
   */
  ReflectChainBuilder field(String name) {
    return new ReflectMethodStep(this, ReflectMethodStep.FIELD, name).stepDone();
  }

  /**
   * A call of the named method on the current value, or of the static method when the value is a
   * class. Its parameters follow with namedArg, and stepDone adds it to the chain.
   */
  ReflectMethodStep method(String name) {
    return new ReflectMethodStep(this, ReflectMethodStep.METHOD, name);
  }

  void addStep(ReflectMethodStep step) {
    steps.add(step);
  }

  String getSeed() {
    return seed;
  }

  List<ReflectMethodStep> getSteps() {
    return steps;
  }

  @Override
  public String toSerialString() {
    Json json = new Json();
    json.put("seed", seed);
    JsonArray stepArray = new JsonArray();
    for (ReflectMethodStep step : steps) {
      Json stepJson = new Json();
      stepJson.put("kind", step.kind);
      stepJson.put("name", step.name);
      JsonArray args = new JsonArray();
      for (int index = 0; index < step.argTypes.size(); index++) {
        Json arg = new Json();
        Class type = step.argTypes.get(index);
        arg.put("type", type != null ? type.getName() : null);
        arg.put("name", step.argNames.get(index));
        args.add(arg);
      }
      stepJson.put("args", args);
      stepArray.add(stepJson);
    }
    json.put("steps", stepArray);
    return json.toString();
  }

  @Override
  public void fromSerialString(String serial) {
    Json json = mu.string.toJson(serial);
    seed = json.optString("seed", null);
    steps = new ArrayList<>();
    JsonArray stepArray = json.optNewJsonArray("steps");
    for (Object each : stepArray) {
      Json stepJson = (Json) each;
      ReflectMethodStep step = new ReflectMethodStep(this, stepJson.optString("kind", null), stepJson.optString("name", null));
      for (Object eachArg : stepJson.optNewJsonArray("args")) {
        Json arg = (Json) eachArg;
        step.namedArg(typeForName(arg.optString("type", null)), arg.optString("name", null));
      }
      steps.add(step);
    }
  }

  /**
   * Primitive types by their names; other classes are loaded, and null if they are not there.
   */
  private static Class typeForName(String typeName) {
    switch (String.valueOf(typeName)) {
      case "int":
        return int.class;
      case "long":
        return long.class;
      case "boolean":
        return boolean.class;
      case "short":
        return short.class;
      case "byte":
        return byte.class;
      case "char":
        return char.class;
      case "float":
        return float.class;
      case "double":
        return double.class;
      default:
        return ReflectUtils.loadClass(typeName);
    }
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(seed != null ? "\"" + seed + "\"" : NAMED_SEED);
    for (ReflectMethodStep step : steps) {
      text.append('.').append(step);
    }
    return text.toString();
  }
}
