package unnamed;

import android.os.Bundle;

import in.zalridor.mu.ds.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Methods for reflection-based programming
 */
public final class ReflectUtils {
    /**
     * Besides logging, this environment also supplies the string helpers used here for blank
     * checks and repeats.
     */
    private static final MuEnvironment logger;
    /**
     * Name prefixes that mark a dumpable getter. They are matched with startsWith, so "has" also
     * matches hashCode and "is" matches any name beginning with those letters.
     */
    private static final ArrayList getterPrefixes;
    /**
     * Getters whose values are never read while dumping. These are matched as prefixes too, so
     * longer names starting with one of them are skipped as well.
     */
    private static final ArrayList excludedNames;

    static {
        logger = MuEnvironment.get("UReflect");
        getterPrefixes = new ArrayList();
        excludedNames = new ArrayList();
        getterPrefixes.add("get");
        getterPrefixes.add("is");
        getterPrefixes.add("has");
        excludedNames.add("isImsCall");
        excludedNames.add("getIccATR");
        excludedNames.add("getServiceState");
    }

    /**
     * Returns null for a blank name or an unknown class. Errors such as a failing static
     * initializer still propagate from Class.forName.
     */
    public static Class loadClass(String className) {
        if (logger.string.isBlank(className)) {
            return null;
        }
        try {
            return Class.forName(className);

        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Get the method declared for the given class and its superclasses matching the name and argument types. If not found, a null
     * will be returned.
     */
    public static Method getMethod(Class clazz, String name, Class... args) {
        if (clazz == null || logger.string.isBlank(name)) {
            return null;
        }
        Method method = null;
        // Walks up the superclass chain and stops at the first match, so an override in a subclass
        // hides the superclass method. Interfaces are never searched.
        for (; null == method && null != clazz; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(name, args);
            } catch (NoSuchMethodException e) {
                method = null;
            }
        }
        // Made accessible so private and protected methods can be invoked later without an access
        // check.
        if (method != null && !method.isAccessible()) {
            method.setAccessible(true);
        }

        return method;
    }

    /**
     * Get the method declared for the given class and its superclasses matching the name and argument types. If not found or the
     * retClass doesn't match, a null will be returned.
     */
    public static Method getMethodRet(Class clazz, String name, Class retClass, Class... args) {
        if (clazz == null || logger.string.isBlank(name)) {
            return null;
        }
        Method meth = getMethod(clazz, name, args);
        // The return type must match exactly: a subtype or a boxed counterpart such as Integer for
        // int counts as a mismatch. A null retClass skips the check.
        if (retClass != null && meth != null && meth.getReturnType().equals(retClass) == false) {
            return null;
        }
        return meth;
    }

    /**
     * Get the field declared for the given class and its super classes matching the name. If not found, a null will be returned.
     */
    public static Field getField(Class clazz, String fieldName) {
        if (clazz == null || logger.string.isBlank(fieldName)) {
            return null;
        }
        Field field = null;
        // The first declaration found wins, so a subclass field shadows a superclass field of the
        // same name.
        for (; field == null && clazz != null; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                field = null;
            }
        }

        if (field != null && !field.isAccessible()) {
            field.setAccessible(true);
        }

        return field;
    }

    /**
     * Null comes back for a null field or object, for a failed read, and for a field that really
     * holds null. Callers cannot tell these cases apart.
     */
    public static Object getFieldValue(Field field, Object obj) {
        // Field.get ignores obj for a static field, but a null obj still yields null here.
        if (field == null || obj == null) {
            return null;
        }
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        try {
            return field.get(obj);

        } catch (Exception e) {
            logger.log.warn(logger.exception.toString(e), "field:" + field.getName() + " class:" + className(obj));
            return null;
        }
    }

    /**
     * Does nothing for a null field or object. A failed write, for example a value of the wrong
     * type, is logged and swallowed.
     */
    public static void setFieldValue(Field field, Object obj, Object value) {
        if (field == null || obj == null) {
            return;
        }
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        try {
            field.set(obj, value);

        } catch (Exception e) {
            logger.log.warn(logger.exception.toString(e), "field:" + field.getName() + " class:" + className(obj));
        }
    }

    /**
     * Executes the given method with the passed arguments. If the method returns something, the returned value is sent back. This
     * never throws any exception, rather in case of any exception <tt>null</tt> is sent back. The exception is reported as a code
     * bug.
     */
    public static Object execute(Method meth, Object instance, Object... args) {
        // Catches Throwable, so Errors raised by the invoked method also end as a null return.
        try {
            return executeOrThrow(meth, instance, args);
        } catch (Throwable e) {
            logger.codeBug(e, "method:{} class:{}", meth, className(instance));
            return null;
        }
    }

    /**
     * Executes the given method with the passed arguments. If the method returns something, the returned value is sent back. On
     * failure <tt>null</tt> is sent back and the exception is only logged as a warning, not reported as a code bug.
     */
    public static Object executeDontReport(Method meth, Object instance, Object... args) {
        try {
            return executeOrThrow(meth, instance, args);
        } catch (Throwable e) {
            logger.log.warn(logger.exception.toString(e), "method:" + (meth != null ? meth.getName() : null) + " class:" + className(instance));
            return null;
        }
    }

    /**
     * Executes the given method with the passed arguments. If the method returns something, the returned value is sent back. On
     * failure, a ResponseBugException wrapping the cause is thrown.
     */
    public static Object executeOrThrow(Method m, Object instance, Object... args) {
        // Null m is wrapped like any other failure, so callers always receive a
        // ResponseBugException.
        try {
            if (m == null) {
                throw new IllegalArgumentException("Method is null");
            }

            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
            // A static method ignores instance, so null may be passed for it. An exception thrown
            // by the target arrives as InvocationTargetException, and the wrapped cause is that
            // wrapper.
            return m.invoke(instance, args);

        } catch (Throwable e) {
            throw new ResponseBugException(e);
        }
    }

    /**
     * Construct the corresponding instance of the class, calling the no-argument constructor. Null is sent back if the class is null
     * or has no such constructor. On successful construction, the instance is returned back.
     * 
     * @throws ResponseBugException
     *             if the construction fails
     */
    public static Object getNewInstanceOrThrow(Class clazz) {
        // Only the no-argument constructor is used. If it is missing the result is null, while a
        // constructor that throws raises ResponseBugException.
        if (clazz == null) {
            return null;
        }
        Constructor cstr = getConstructor(clazz);
        return cstr != null ? getNewInstanceOrThrow(cstr) : null;
    }

    public static Object getNewInstanceOrThrow(Constructor cstr, Object... args) {
        if (cstr == null) {
            return null;
        }
        if (!cstr.isAccessible()) {
            cstr.setAccessible(true);
        }
        try {
            return cstr.newInstance(args);

        } catch (Exception e) {
            throw new ResponseBugException(e);
        }
    }

    /**
     * Same as getNewInstanceOrThrow, except that a construction failure is logged and null is
     * returned.
     */
    public static Object getNewInstance(Constructor cstr, Object... args) {
        try {
            return getNewInstanceOrThrow(cstr, args);

        } catch (Exception e) {
            logger.log.warn(logger.exception.toString(e));
            return null;
        }
    }

    public static Constructor getConstructor(String className, Class... argClasses) {
        if (logger.string.isBlank(className)) {
            return null;
        }
        // An unknown class gives null here, which the next call turns into a null constructor.
        Class clazz = loadClass(className);
        return getConstructor(clazz, argClasses);
    }

    public static Constructor getConstructor(Class clazz, Class... argClasses) {
        if (clazz == null) {
            return null;
        }
        try {
            // Only constructors declared by clazz are looked up, since constructors are not
            // inherited. An empty argClasses selects the no-argument constructor. argClasses must
            // not be null.
            Constructor cstr = argClasses.length > 0 ? clazz.getDeclaredConstructor(argClasses) : clazz.getDeclaredConstructor();
            if (!cstr.isAccessible()) {
                cstr.setAccessible(true);
            }
            return cstr;

        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Collects the methods declared by the class together with its public methods, including inherited ones. Duplicate methods are
     * not included.
     */
    public static ArrayList getAllMethods(Class clazz) {
        if (clazz == null) {
            return new ArrayList(0);
        }
        ArrayList meths = new ArrayList();
        // Declared methods come first. Method.equals compares declaring class, name and signature,
        // so only public methods that clazz declares itself are dropped as duplicates. contains is
        // a linear scan, so this is quadratic in the method count.
        Method methList[][] = { clazz.getDeclaredMethods(), clazz.getMethods() };
        for (Method[] meths2 : methList) {
            for (Method meth : meths2) {
                if (meths.contains(meth)) {
                    continue;
                }
                if (!meth.isAccessible()) {
                    meth.setAccessible(true);
                }
                meths.add(meth);
            }
        }
        return meths;
    }

    /**
     * Collects the fields declared by the class together with its public fields, including inherited ones. Duplicate fields are not
     * included.
     */
    public static ArrayList getAllFields(Class clazz) {
        if (clazz == null) {
            return new ArrayList(0);
        }
        ArrayList fields = new ArrayList();
        // Static fields are included, and dumpFields reads them as well.
        Field fieldEntries[][] = { clazz.getDeclaredFields(), clazz.getFields() };
        for (Field[] fields2 : fieldEntries) {
            for (Field field : fields2) {
                if (fields.contains(field)) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fields.add(field);
            }
        }
        return fields;
    }

    public static Json dumpFields(Object obj) {
        if (obj == null) {
            return new Json();
        }
        Class clazz = obj.getClass();
        Json json = new Json();
        ArrayList quaFields = getAllFields(clazz);
        // A field that throws IllegalAccessException is skipped. Every collected field has already
        // been made accessible.
        for (Field field : (ArrayList<Field>) quaFields) {
            try {
                Object value = field.get(obj);
                json.put(field.getName(), value);

            } catch (IllegalAccessException e) {
                continue;
            }
        }
        return json;
    }

    /**
     * Gives "" instead of throwing on a null obj, so building a log message cannot replace the
     * failure being reported.
     */
    private static String className(Object obj) {
        try {
            return obj.getClass().getName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * obj is only used when showValues is true. With a null obj only static getters yield values;
     * other calls fail, are logged, and show null.
     */
    public static String dumpMethods(Class clazz, Object obj, boolean showValues) {
        if (clazz == null) {
            return "";
        }
        ArrayList methods = getAllMethods(clazz);
        // Sorted by name only. Collections.sort is stable, so overloads keep their order from
        // getAllMethods.
        Collections.sort(methods, new MethodNameComparator());

        String className = clazz.getName();
        String str = "Dumping methods of " + className + " >>>";

        for (Method meth : (ArrayList<Method>) methods) {
            try {
                if (showValues && isSimpleGetter(meth)) {
                    str = str + stripClassName(meth, className) + " => " + invokeForDump(meth, obj) + "\n";
                } else {
                    str = str + stripClassName(meth, className) + "\n";
                }

            } catch (Exception e) {
                str = str + "Failed while dumping" + meth;
            }
        }
        return str;
    }

    public static String dump(Object obj) {
        return dump(obj, true);
    }

    public static String dump(Object obj, boolean showValues) {
        if (obj == null) {
            return "Cannot dump null object";
        }

        try {
            Class clazz = obj.getClass();
            String dump = logger.string.repeat("-", 10) + " Duming " + clazz.getName() + " " + logger.string.repeat("-", 10);
            // The Json is appended through its string form.
            dump += dumpFields(obj);

            dump += dumpMethods(clazz, obj, showValues);

            logger.log.info(logger.string.repeat("-", 10) + " Finished Dumping " + clazz.getName() + " " + logger.string.repeat("-", 10));
            return dump + "end of Dump";

        } catch (Exception e) {
            return "";
        }
    }

    private static String stripClassName(Method meth, String className) {
        String name = meth.toString();
        // Removes every occurrence of the class name plus a dot, parameter types included. For
        // example, "public int a.B.size()" becomes "public int size()".
        name = name.replace(className + ".", "");
        return name;
    }

    /**
     * True for getter-like methods that take no argument or a single int/long, return a primitive, String, List or Bundle and are
     * not in the excluded list.
     */
    private static boolean isSimpleGetter(Method meth) {
        // Side effect: the method stays accessible after this check.
        if (!meth.isAccessible()) {
            meth.setAccessible(true);
        }

        Class[] params = meth.getParameterTypes();
        if (params.length > 1) {
            return false;
        } else if (params.length == 1) {
            Class c = params[0];
            // A single parameter is allowed only if it is int or long, because invokeForDump
            // supplies int values.
            if (!c.equals(int.class) && !c.equals(long.class)) {
                return false;
            }
        }

        Class ret = meth.getReturnType();
        if (ret == null || ret.equals(void.class)) {
            return false;
        }
        // List and Bundle must match exactly, so a method declared to return ArrayList is not a
        // simple getter.
        if (ret.isPrimitive() || ret.equals(String.class) || ret.equals(List.class) || ret.equals(Bundle.class)) {
            // Proceed
        } else {
            return false;
        }

        String ms = meth.getName();
        // Exclusions are checked before the prefixes, so an excluded name is never treated as a
        // getter.
        for (String preFix : (ArrayList<String>) excludedNames) {
            if (ms.startsWith(preFix)) {
                return false;
            }
        }
        for (String preFix : (ArrayList<String>) getterPrefixes) {
            if (ms.startsWith(preFix)) {
                return true;
            }
        }
        return false;
    }

    private static Object invokeForDump(Method m, Object obj) {
        if (m.getParameterTypes().length == 0) {
            return executeDontReport(m, obj);
        } else {
            // Samples a one-argument getter with 0 and 1. For a long parameter, Method.invoke
            // widens the unboxed Integer.
            Object val1 = executeDontReport(m, obj, 0);
            Object val2 = executeDontReport(m, obj, 1);
            return "{0:" + val1 + ", 1:" + val2 + "}";
        }
    }

}
