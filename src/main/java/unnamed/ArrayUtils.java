/*
 * Array helpers that join arrays into delimited text, number the elements in a listing, compare
 * arrays element by element and check lengths. Element formatting and equality go through the
 * `__.object` helpers. The length check treats null and empty arrays as the same length, and
 * `equals` relies on that check.
 */
package unnamed;

public final class ArrayUtils extends HelperBase {

  private static ArrayUtils instance;

  /**
   * The environment from the first call is kept in the shared instance, and arguments to later
   * calls are ignored.
   */
  public static ArrayUtils getDefault(MuEnvironment util) {
    if (instance == null) instance = new ArrayUtils(util);
    return instance;
  }

  private ArrayUtils(MuEnvironment util) {
    super(util);
  }

  /**
   * Returns null when the array is null or empty or the delimiter is null. For example, [1, 2, 3]
   * with "," gives "1,2,3".
   */
  public String join(long[] valueArr, String delimter) {
    if (valueArr == null || valueArr.length == 0 || delimter == null) return null;

    StringBuilder buff = new StringBuilder(String.valueOf(valueArr[0]));
    for (int i = 1; i < valueArr.length; i++) {
      buff.append(delimter);
      buff.append(valueArr[i]);
    }

    return buff.toString();
  }

  public String join(Object[] valueArr, String delimter) {
    if (valueArr == null || valueArr.length == 0 || delimter == null) return null;

    // The first element's toString is called directly. Later elements go through
    // StringBuilder.append(Object), which renders null as "null".
    StringBuilder buff = new StringBuilder(valueArr[0].toString());
    for (int i = 1; i < valueArr.length; i++) {
      buff.append(delimter);
      buff.append(valueArr[i]);
    }

    return buff.toString();
  }

  public String toString(Object[] valueArr) {
    if (valueArr == null) return null;

    StringBuilder buff = new StringBuilder();
    int index = 1;
    for (Object value : valueArr) {
      // Indexes are 1-based, and each entry is prefixed by a space, so two elements give " 1:
      // <first> 2: <second>".
      buff.append(" ").append(index++).append(": ").append(__.object.toString(value));
    }

    return buff.toString();
  }

  public boolean equals(Object[] arr1, Object[] arr2) {
    if (arr1 == arr2) return true;
    if (arr1 == null || arr2 == null) return false;

    // This check runs after both arrays are known to be non-null, so here it reduces to a plain
    // length comparison.
    if (!isSameLength(arr1, arr2)) return false;

    for (int i = 0; i < arr1.length; i++) {
      if (!__.object.equals(arr1[i], arr2[i])) return false;
    }

    return true;
  }

  public boolean isSameLength(Object[] arr1, Object[] arr2) {
    // Null counts as length zero, so (null, []) and (null, null) give true, while (null, [x])
    // gives false.
    if (arr1 == null && arr2 != null && arr2.length > 0) return false;
    if (arr2 == null && arr1 != null && arr1.length > 0) return false;
    if (arr1 == null || arr2 == null) return true;
    return arr1.length == arr2.length;
  }

  public boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }
}
