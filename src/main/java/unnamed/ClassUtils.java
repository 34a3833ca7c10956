/*
 * Converts between primitive classes and their wrapper classes, decides whether one class may be
 * assigned to another under Java's widening and boxing rules, and converts boxed values to a
 * requested primitive or wrapper type. Two lookup maps, built once in the static block, back every
 * conversion. The assignability checks call those conversions to box or unbox before comparing.
 * One shared instance is created lazily through getDefault.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ClassUtils extends HelperBase {

  private static final Class[] emptyClasses = new Class[0];
  private static final Map wrapperByPrimitive = new HashMap();
  private static final Map primitiveByWrapper;
  private static ClassUtils instance;

  static {
    wrapperByPrimitive.put(Boolean.TYPE, Boolean.class);
    wrapperByPrimitive.put(Byte.TYPE, Byte.class);
    wrapperByPrimitive.put(Character.TYPE, Character.class);
    wrapperByPrimitive.put(Short.TYPE, Short.class);
    wrapperByPrimitive.put(Integer.TYPE, Integer.class);
    wrapperByPrimitive.put(Long.TYPE, Long.class);
    wrapperByPrimitive.put(Double.TYPE, Double.class);
    wrapperByPrimitive.put(Float.TYPE, Float.class);
    wrapperByPrimitive.put(Void.TYPE, Void.TYPE);

    primitiveByWrapper = new HashMap();
    Class[] primitive = (Class[]) wrapperByPrimitive.keySet().toArray(new Class[0]);
    for (Class aPrimitive : primitive) {
      Class wrapper = (Class) wrapperByPrimitive.get(aPrimitive);
      // The void entry maps to itself and is skipped, so the reverse map holds only the eight real
      // wrappers and wrapperToPrimitive returns null for Void.
      if (aPrimitive.equals(wrapper)) continue;

      primitiveByWrapper.put(wrapper, aPrimitive);
    }
  }

  // Creates the instance on the first call only; the toolkit passed to any later call is ignored.
  public static ClassUtils getDefault(MuEnvironment toolkit) {
    if (instance == null) instance = new ClassUtils(toolkit);
    return instance;
  }

  private ClassUtils(MuEnvironment toolkit) {
    super(toolkit);
  }

  // Returns null for null input or for a value that doesn't fit. Boxed values headed for a
  // primitive or wrapper type are converted by value: an Integer 65 cast to char.class becomes
  // Character.class and yields the char 65 through shortValue, and a Double 2.7 cast to Integer
  // yields 2. Any other pair falls back to a plain subclass check.
  public Object cast(Object object, Class expectedType) {
    if (object == null || expectedType == null) return null;

    Class thisClass = object.getClass();
    if (isPrimitiveWrapper(thisClass) && isPrimitiveOrWrapper(expectedType)) {
      if (!isPrimitiveWrapper(expectedType)) expectedType = primitiveToWrapper(expectedType);

      // Booleans convert only to Boolean, never to or from numbers.
      if (Boolean.class.equals(thisClass) || Boolean.class.equals(expectedType)) {
        return Boolean.class.equals(thisClass) && Boolean.class.equals(expectedType)
                ? object
                : null;
      }

      if (Character.class.equals(expectedType)) {
        return Character.class.equals(thisClass)
                ? object
                : Number.class.isAssignableFrom(thisClass)
                ? (char) ((Number) object).shortValue()
                : null;
      }

      Number number = (Number) object;
      if (Integer.class.equals(expectedType)) return number.intValue();
      if (Long.class.equals(expectedType)) return number.longValue();
      if (Double.class.equals(expectedType)) return number.doubleValue();
      if (Float.class.equals(expectedType)) return number.floatValue();
      if (Short.class.equals(expectedType)) return number.shortValue();
      if (Byte.class.equals(expectedType)) return number.byteValue();
    }

    return !expectedType.isAssignableFrom(thisClass) ? null : object;
  }

  public boolean isAssignable(Class[] fromClass, Class... toClass) {
    return isAssignable(fromClass, toClass, true);
  }

  // After the length check, null arrays count as empty and each position must be assignable in
  // turn; the first failing pair returns false.
  public boolean isAssignable(Class[] fromClass, Class[] toClass, boolean autoboxing) {
    if (!__.array.isSameLength(fromClass, toClass)) return false;

    if (fromClass == null) fromClass = emptyClasses;
    if (toClass == null) toClass = emptyClasses;

    for (int i = 0; i < fromClass.length; i++) {
      if (!isAssignable(fromClass[i], toClass[i], autoboxing)) return false;
    }

    return true;
  }

  public boolean isPrimitiveOrWrapper(Class type) {
    return type != null && (type.isPrimitive() || isPrimitiveWrapper(type));
  }

  public boolean isPrimitiveWrapper(Class type) {
    return primitiveByWrapper.containsKey(type);
  }

  public boolean isAssignable(Class fromClass, Class toClass) {
    return isAssignable(fromClass, toClass, true);
  }

  // A null source stands for a null reference, which fits any non-primitive target. With
  // autoboxing, a primitive source headed for a reference type is boxed first, and a source headed
  // for a primitive is unboxed, failing if it is no wrapper. So Integer to long unboxes to int and
  // then widens, giving true, while int to Long boxes to Integer, which Long does not accept.
  public boolean isAssignable(Class fromClass, Class toClass, boolean autoboxing) {
    if (toClass == null) return false;

    if (fromClass == null) return !toClass.isPrimitive();

    if (autoboxing) {
      if (fromClass.isPrimitive() && !toClass.isPrimitive()) {
        fromClass = primitiveToWrapper(fromClass);
        if (fromClass == null) return false;
      }

      if (toClass.isPrimitive() && !fromClass.isPrimitive()) {
        fromClass = wrapperToPrimitive(fromClass);
        if (fromClass == null) return false;
      }
    }

    if (fromClass.equals(toClass)) return true;

    // Primitive pairs follow Java's widening conversions; boolean and double widen to nothing, and
    // no type widens to char.
    if (fromClass.isPrimitive()) {
      if (!toClass.isPrimitive()) return false;

      if (Integer.TYPE.equals(fromClass))
        return Long.TYPE.equals(toClass)
                || Float.TYPE.equals(toClass)
                || Double.TYPE.equals(toClass);

      if (Long.TYPE.equals(fromClass)) return Float.TYPE.equals(toClass) || Double.TYPE.equals(toClass);

      if (Boolean.TYPE.equals(fromClass)) return false;

      if (Double.TYPE.equals(fromClass)) return false;

      if (Float.TYPE.equals(fromClass)) return Double.TYPE.equals(toClass);

      if (Character.TYPE.equals(fromClass))
        return Integer.TYPE.equals(toClass)
                || Long.TYPE.equals(toClass)
                || Float.TYPE.equals(toClass)
                || Double.TYPE.equals(toClass);

      if (Short.TYPE.equals(fromClass))
        return Integer.TYPE.equals(toClass)
                || Long.TYPE.equals(toClass)
                || Float.TYPE.equals(toClass)
                || Double.TYPE.equals(toClass);

      if (Byte.TYPE.equals(fromClass))
        return Short.TYPE.equals(toClass)
                || Integer.TYPE.equals(toClass)
                || Long.TYPE.equals(toClass)
                || Float.TYPE.equals(toClass)
                || Double.TYPE.equals(toClass);

      return false;
    }

    return toClass.isAssignableFrom(fromClass);
  }

  public Class primitiveToWrapper(Class cls) {
    return cls != null && cls.isPrimitive() ? (Class) wrapperByPrimitive.get(cls) : cls;
  }

  // An empty array comes back as the same instance; otherwise a new array is built, and entries
  // that are not primitive pass through unchanged.
  public Class[] primitivesToWrappers(Class... classes) {
    if (classes == null) return null;

    if (classes.length == 0) return classes;

    Class[] converted = new Class[classes.length];
    for (int i = 0; i < classes.length; i++) {
      converted[i] = primitiveToWrapper(classes[i]);
    }

    return converted;
  }

  // Returns null for anything that is not a wrapper, including primitive classes, Void.class and
  // null.
  public Class wrapperToPrimitive(Class cls) {
    return (Class) primitiveByWrapper.get(cls);
  }

  // Unlike primitivesToWrappers, entries that are not wrappers become null rather than passing
  // through.
  public Class[] wrappersToPrimitives(Class... classes) {
    if (classes == null) return null;

    if (classes.length == 0) return classes;

    Class[] converted = new Class[classes.length];
    for (int i = 0; i < classes.length; i++) {
      converted[i] = wrapperToPrimitive(classes[i]);
    }

    return converted;
  }
}
