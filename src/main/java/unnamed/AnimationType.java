/*
 * Names animation kinds, each tied to a lowercase label. getType scans the constants for an exact,
 * case-sensitive label match and returns null when nothing matches, a null label included.
 */
package unnamed;

public enum AnimationType {

    FADE("fade"),
    SCALE("scale"),
    BOUNCE("bounce"),
    SHAKE("shake"),
    SLIDE_IN("slide_in"),
    FADE_OUT("fade_out");

    private String label;

    AnimationType(String label){
        this.label = label;
    }

    public static AnimationType getType(String label) {
        for (AnimationType type : AnimationType.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }
}
