/*
 * Stores a target class with a name and a flag, and builds that class's instance by reflection;
 * the name and flag are only stored here.
 */
package unnamed;

import java.lang.reflect.Method;

final class ReflectiveDefaultLoader {

    private static final MuEnvironment tag = MuEnvironment.get("Initializer");
    final Class targetClass;
    final String name;
    final boolean flag;

    ReflectiveDefaultLoader(Class targetClass, String name, boolean flag) {
        this.targetClass = targetClass;
        this.name = name;
        this.flag = flag;
    }

    // Invokes the static getDefault(MuEnvironment) factory of the target class
    SummaryProvider loadDefault() {
        Method method = ReflectUtils.getMethod(targetClass, "getDefault", MuEnvironment.class);
        // The target's factory must return a SummaryProvider; the loader's own environment is
        // passed as its argument.
        return (SummaryProvider) ReflectUtils.executeOrThrow(method, targetClass, tag);
    }

}
