package unnamed;

import android.util.Log;
import android.view.View;

/**
 * A custom view attribute that a motion animates; its value is set through the view's public
 * "set" + name method taking a float.
 */
final class CustomAttribute {

    final String name;

    CustomAttribute(String name) {
        this.name = name;
    }

    void setInterpolatedValue(View view, float[] value) {
        try {
            view.getClass().getMethod("set" + name, float.class).invoke(view, value[0]);
        } catch (ReflectiveOperationException e) {
            Log.e("CustomAttribute", "cannot set " + name + " on " + view.getClass().getName(), e);
        }
    }
}
