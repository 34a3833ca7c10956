/*
 * Sorts model field classes by checking them against a fixed list of five primitives plus String,
 * then excluding enums, Json, JsonArray and SerialStringable types in turn.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

// Included field types: primitive types String, Json and JsonArray
// Excluded field types: SerialStringable, Enums

final class ModelFieldTypes {

    // -------------------------------------------------------------- //

    private static final List PRIMITIVE_TYPES = new ArrayList<Class>();

    static {
        PRIMITIVE_TYPES.add(boolean.class);
        PRIMITIVE_TYPES.add(int.class);
        PRIMITIVE_TYPES.add(long.class);
        PRIMITIVE_TYPES.add(float.class);
        PRIMITIVE_TYPES.add(double.class);
        PRIMITIVE_TYPES.add(String.class);
    }

    /**
     * String is in the list yet is reported as complex, as is any class outside the list; so int
     * gives false, while String and Json give true.
     */
    static boolean isComplexType(Class type) {

        if(String.class.equals(type) || PRIMITIVE_TYPES.contains(type) == false)
            return true;

        return false;
    }

    static boolean isPojoType(Class type) {

        if(PRIMITIVE_TYPES.contains(type) == true)
            return false;

        if(Enum.class.isAssignableFrom(type) == true)
            return false;

        if(Json.class.equals(type) == true)
            return false;

        if(JsonArray.class.equals(type) == true)
            return false;

        return true;
    }

    /**
     * Builds on isPojoType: a plain model type is a POJO type that does not implement
     * SerialStringable.
     */
    static boolean isPlainModelType(Class type) {
        if(isPojoType(type) == false)
            return false;

        if(SerialStringable.class.isAssignableFrom(type))
            return false;

        return true;
    }

}
