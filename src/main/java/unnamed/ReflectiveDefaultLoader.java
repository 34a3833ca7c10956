/*
 * Loads a module by calling the static getDefault(Logger) factory of a class chosen at
 * construction, passing its own Initializer logger; name and flag are stored but loadDefault does
 * not read them.
 */
package unnamed;

import java.lang.reflect.Method;

final class ReflectiveDefaultLoader {

    private static final Logger tag = Logger.get("Initializer");
    final Class targetClass;
    final String name;
    final boolean flag;

    ReflectiveDefaultLoader(Class targetClass, String name, boolean flag) {
        this.targetClass = targetClass;
        this.name = name;
        this.flag = flag;
    }

    // Invokes the static getDefault(Logger) factory of the target class
    Module loadDefault() {
        Method method = ReflectUtil.getMethod(targetClass, "getDefault", Logger.class);
        return (Module) ReflectUtil.executeOrThrow(method, targetClass, tag);
    }

}
