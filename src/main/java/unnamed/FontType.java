/*
 * Maps each font constant to an asset path and loads its Typeface lazily. The result is cached on
 * the constant after the first successful load; a failed load returns null and is not cached, so
 * the next call tries again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * type of font resources
 */
public enum FontType {

    MU("fonts/mu-font.ttf"),
    RL("fonts/Roboto-Regular.ttf");

    public final String name;
    private Typeface cachedTypeface;
    FontType(String name) {
        this.name = name;
    }

    public Typeface getTypeface(Context context) {
        if (cachedTypeface != null ) {
            return cachedTypeface;
        }
        try {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), name);
            return cachedTypeface;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uppercases before Enum.valueOf, so "mu" maps to MU; an unknown name throws
     * IllegalArgumentException.
     */
    public static FontType fromName(String name) {
        return FontType.valueOf(name.toUpperCase());
    }

}
