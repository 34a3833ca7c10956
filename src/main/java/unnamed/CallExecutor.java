package unnamed;

import android.content.Context;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a ReflectChainBuilder chain. Each step works on the value of the step before; the last
 * value is the result. A failing step, or a null value that a later step needs, ends the run with
 * an error Response, so callers check getException (or hasException) before reading the value.
 */
final class CallExecutor {

  private static final MuEnvironment mu = MuEnvironment.get("CallExecutor");

  /**
   * Gives loadService steps their system services. Set once by SimManager2 at start.
   */
  private static Context context;

  private final ReflectChainBuilder builder;

  static void init(Context context) {
    CallExecutor.context = context;
  }

  CallExecutor(ReflectChainBuilder builder) {
    this.builder = builder;
  }

  Response executeWithoutArgs() {
    return execute(new HashMap());
  }

  /**
   * args holds the values of the steps' named arguments by key, and the seed object under
   * NAMED_SEED for a chain built with seedObject. A missing argument is null, or zero (false) for
   * a primitive parameter.
   */
  Response execute(Map args) {
    if (builder == null) {
      return Response.createError("no chain to execute");
    }
    Object value = builder.getSeed() != null ? builder.getSeed() : args.get(ReflectChainBuilder.NAMED_SEED);

    for (ReflectMethodStep step : builder.getSteps()) {
      if (value == null) {
        return Response.createError(new NullPointerException(), "null value before " + step + " in " + builder);
      }
      try {
        value = run(step, value, args);
      } catch (InvocationTargetException e) {
        mu.log.trace("{} threw in {}: {}", step, builder, e.getCause());
        return Response.createError(e.getCause(), step + " threw in " + builder);
      } catch (Throwable e) {
        mu.log.trace("{} failed in {}: {}", step, builder, e);
        return Response.createError(e, step + " failed in " + builder);
      }
    }
    return Response.createSuccess(value);
  }

  private Object run(ReflectMethodStep step, Object value, Map args) throws Exception {
    switch (step.kind) {
      case ReflectMethodStep.LOAD_CLASS:
        return Class.forName(String.valueOf(value));

      case ReflectMethodStep.LOAD_SERVICE:
        if (context == null) {
          throw new IllegalStateException("CallExecutor not initialised with a context");
        }
        return context.getSystemService(String.valueOf(value));

      case ReflectMethodStep.FIELD: {
        Class clazz = value instanceof Class ? (Class) value : value.getClass();
        Field field = ReflectUtils.getField(clazz, step.name);
        if (field == null) {
          throw new NoSuchFieldException(clazz.getName() + "." + step.name);
        }
        return field.get(Modifier.isStatic(field.getModifiers()) ? null : value);
      }

      case ReflectMethodStep.METHOD: {
        Class clazz = value instanceof Class ? (Class) value : value.getClass();
        Class[] types = (Class[]) step.argTypes.toArray(new Class[step.argTypes.size()]);
        Method method = ReflectUtils.getMethod(clazz, step.name, types);
        if (method == null) {
          // Interface methods of a class that declares none itself, e.g. a hidden implementation.
          method = clazz.getMethod(step.name, types);
        }
        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : value, argValues(step, args));
      }

      default:
        throw new IllegalArgumentException("unknown step " + step.kind);
    }
  }

  private static Object[] argValues(ReflectMethodStep step, Map args) {
    List<Class> types = step.argTypes;
    Object[] values = new Object[types.size()];
    for (int index = 0; index < values.length; index++) {
      Class type = types.get(index);
      Object value = args.get(step.argNames.get(index));
      if (value == null && type.isPrimitive()) {
        value = Array.get(Array.newInstance(type, 1), 0);
      } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
        value = ((Number) value).intValue();
      } else if (value instanceof Number && (type == long.class || type == Long.class)) {
        value = ((Number) value).longValue();
      }
      values[index] = value;
    }
    return values;
  }
}
