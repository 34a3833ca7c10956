/*
 * Four source categories, each carrying a label string equal to its constant name.
 */
package unnamed;

enum SourceType {
    MOBILE_TYPE("MOBILE_TYPE"),
    WIFI_TYPE("WIFI_TYPE"),
    IGNORED_TYPE("IGNORED_TYPE"),
    NOT_PRESENT_IN_GC("NOT_PRESENT_IN_GC");

    public final String label;

    SourceType(String label) {
        this.label = label;
    }
}
