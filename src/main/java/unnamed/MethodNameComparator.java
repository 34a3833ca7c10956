/*
 * Orders reflected methods alphabetically by name alone, so overloads compare equal. A non-Method
 * argument fails the cast with ClassCastException.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Comparator;

final class MethodNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((Method) o1, (Method) o2);
    }

    public int compareNames(Method meth1, Method meth2) {
        String name1 = meth1.getName();
        String name2 = meth2.getName();
        return name1.compareTo(name2);
    }

}
