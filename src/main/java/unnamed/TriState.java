/*
 * Three-valued flag, each constant carrying its lowercase string form.
 */
package unnamed;

public enum TriState {

    TRUE("true"),
    FALSE("false"),
    UNKNOWN("unknown");

    public final String value;

    private TriState(String value) {
        this.value = value;
    }
}
