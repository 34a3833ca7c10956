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

    static void readAttributes(KeyPosition keyPosition, TypedArray attrs) {

        final int N = attrs.getIndexCount();
        // Only attributes actually present are visited; the others keep their values.
        for (int i = 0; i < N; i++) {
            int attr = attrs.getIndex(i);

            switch (attrMap.get(attr)) {
                case 1:
                    // Each read passes the current value as default, so an unreadable entry leaves
                    // the field unchanged.
                    keyPosition.targetId = attrs.getResourceId(attr, keyPosition.targetId);
                    break;
                case 2:
                    keyPosition.framePosition = attrs.getInt(attr, keyPosition.framePosition);
                    break;
                case 3:
                    keyPosition.transitionEasing = attrs.getString(attr);
                    break;
                case 4:
                    keyPosition.curveFit = attrs.getInteger(attr, keyPosition.curveFit);
                    break;
                case 5:
                    keyPosition.drawPath = attrs.getInt(attr, keyPosition.drawPath);
                    break;
                case 6:
                    keyPosition.percentX = attrs.getFloat(attr, keyPosition.percentX);
                    break;
                case 7:
                    keyPosition.percentY = attrs.getFloat(attr, keyPosition.percentY);
                    break;
                case 8:
                    keyPosition.sizePercent = attrs.getFloat(attr, keyPosition.sizePercent);
                    break;
                case 9:
                    keyPosition.positionType = attrs.getInt(attr, keyPosition.positionType);
                    break;
                default:
                    Log.e("KeyPosition","unused attribute 0x"+Integer.toHexString(attr)+"   "+ attrMap.get(attr));
            }
        }
        // A value of -1 here is only logged; parsing still completes and the object is kept.
        if (keyPosition.framePosition == -1) {
            Log.e("KeyPosition","no frame position");
        }
    }
}
