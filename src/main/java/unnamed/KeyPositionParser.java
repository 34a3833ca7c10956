package unnamed;

import android.content.res.TypedArray;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * Reads KeyPosition attributes from a TypedArray into a KeyPosition.
 */
final class KeyPositionParser {
    /**
     * Maps styleable indexes to case numbers. Any index not mapped returns 0 and falls to the
     * default branch.
     */
    private static SparseIntArray attrMap = new SparseIntArray();

    static {

        attrMap.append(R.styleable.KeyPosition_target, 1);
        attrMap.append(R.styleable.KeyPosition_framePosition, 2);
        attrMap.append(R.styleable.KeyPosition_transitionEasing, 3);
        attrMap.append(R.styleable.KeyPosition_curveFit, 4);
        attrMap.append(R.styleable.KeyPosition_drawPath, 5);
        attrMap.append(R.styleable.KeyPosition_percentX, 6);
        attrMap.append(R.styleable.KeyPosition_percentY, 7);
        // The case numbers are not in append order; each switch case relies only on the number, so
        // order does not matter.
        attrMap.append(R.styleable.KeyPosition_type, 9);
        attrMap.append(R.styleable.KeyPosition_sizePercent, 8);
    }

    static void readAttributes(KeyPosition c, TypedArray a) {

        final int N = a.getIndexCount();
        // Only attributes actually present are visited; the others keep their values.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);

            switch (attrMap.get(attr)) {
                case 1:
                    // Each read passes the current value as default, so an unreadable entry leaves
                    // the field unchanged.
                    c.b = a.getResourceId(attr, c.b);
                    break;
                case 2:
                    c.a = a.getInt(attr, c.a);
                    break;
                case 3:
                    c.d = a.getString(attr);
                    break;
                case 4:
                    c.l = a.getInteger(attr, c.l);
                    break;
                case 5:
                    c.e = a.getInt(attr, c.e);
                    break;
                case 6:
                    c.g = a.getFloat(attr, c.g);
                    break;
                case 7:
                    c.h = a.getFloat(attr, c.h);
                    break;
                case 8:
                    c.f = a.getFloat(attr, c.f);
                    break;
                case 9:
                    c.k = a.getInt(attr, c.k);
                    break;
                default:
                    Log.e("KeyPosition","unused attribute 0x"+Integer.toHexString(attr)+"   "+ attrMap.get(attr));
            }
        }
        // A value of -1 here is only logged; parsing still completes and the object is kept.
        if (c.a == -1) {
            Log.e("KeyPosition","no frame position");
        }
    }
}
