/*
 * Reads the attributes of a KeyCycle XML element into a KeyCycleAttributes object. A static
 * SparseIntArray is filled once when the class loads. It maps each R.styleable.KeyCycle index to a
 * local constant from 1 to 20. parseAttributes switches on that constant to pick the getter and
 * the field to set. The caller supplies both the TypedArray and the object to fill; this code only
 * writes fields and never recycles the array.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;

final class KeyCycleAttrParser {
  /**
   * Shared by every call and written only in the static block. The local constants let the switch
   * use fixed case labels instead of the styleable indexes.
   */
  private static SparseIntArray attrKeys = new SparseIntArray();

  private static final int KeyCycle_target = 1;
  private static final int KeyCycle_framePosition = 2;
  private static final int KeyCycle_transitionEasing = 3;
  private static final int KeyCycle_curveFit = 4;
  private static final int KeyCycle_waveShape = 5;
  private static final int KeyCycle_wavePeriod = 6;
  private static final int KeyCycle_waveOffset = 7;
  private static final int KeyCycle_waveVariesBy = 8;
  private static final int KeyCycle_android_alpha = 9;
  private static final int KeyCycle_android_elevation = 10;
  private static final int KeyCycle_android_rotation = 11;
  private static final int KeyCycle_android_rotationX = 12;
  private static final int KeyCycle_android_rotationY = 13;
  private static final int KeyCycle_transitionPathRotate = 14;
  private static final int KeyCycle_android_scaleX = 15;
  private static final int KeyCycle_android_scaleY = 16;
  private static final int KeyCycle_android_translationX = 17;
  private static final int KeyCycle_android_translationY = 18;
  private static final int KeyCycle_android_translationZ = 19;
  private static final int KeyCycle_progress = 20;

  static {
    // Each styleable index is appended once, and the constants are distinct, so each case below is
    // reached from exactly one attribute.
    attrKeys.append(R.styleable.KeyCycle_target, KeyCycle_target);
    attrKeys.append(R.styleable.KeyCycle_framePosition, KeyCycle_framePosition);
    attrKeys.append(R.styleable.KeyCycle_transitionEasing, KeyCycle_transitionEasing);
    attrKeys.append(R.styleable.KeyCycle_curveFit, KeyCycle_curveFit);
    attrKeys.append(R.styleable.KeyCycle_waveShape, KeyCycle_waveShape);
    attrKeys.append(R.styleable.KeyCycle_wavePeriod, KeyCycle_wavePeriod);
    attrKeys.append(R.styleable.KeyCycle_waveOffset, KeyCycle_waveOffset);
    attrKeys.append(R.styleable.KeyCycle_waveVariesBy, KeyCycle_waveVariesBy);

    attrKeys.append(R.styleable.KeyCycle_android_alpha, KeyCycle_android_alpha);
    attrKeys.append(R.styleable.KeyCycle_android_elevation, KeyCycle_android_elevation);
    attrKeys.append(R.styleable.KeyCycle_android_rotation, KeyCycle_android_rotation);
    attrKeys.append(R.styleable.KeyCycle_android_rotationX, KeyCycle_android_rotationX);
    attrKeys.append(R.styleable.KeyCycle_android_rotationY, KeyCycle_android_rotationY);
    attrKeys.append(R.styleable.KeyCycle_transitionPathRotate, KeyCycle_transitionPathRotate);
    attrKeys.append(R.styleable.KeyCycle_android_scaleX, KeyCycle_android_scaleX);
    attrKeys.append(R.styleable.KeyCycle_android_scaleY, KeyCycle_android_scaleY);
    attrKeys.append(R.styleable.KeyCycle_android_translationX, KeyCycle_android_translationX);
    attrKeys.append(R.styleable.KeyCycle_android_translationY, KeyCycle_android_translationY);
    attrKeys.append(R.styleable.KeyCycle_android_translationZ, KeyCycle_android_translationZ);
    attrKeys.append(R.styleable.KeyCycle_progress, KeyCycle_progress);
  }

  static void parseAttributes(KeyCycleAttributes attrs, TypedArray a) {
    // getIndexCount and getIndex cover only the attributes actually set on the element. Fields for
    // absent attributes keep whatever attrs held before.
    final int N = a.getIndexCount();
    for (int i = 0; i < N; i++) {
      int attr = a.getIndex(i);
      // SparseIntArray.get returns 0 for an index never appended, and no case is 0, so any
      // unmapped index falls through to default.
      switch (attrKeys.get(attr)) {

        case KeyCycle_target:
          // Each getter gets the current field as its default, so a value the TypedArray cannot
          // supply leaves the field unchanged.
          attrs.target = a.getResourceId(attr, attrs.target);
          break;

        case KeyCycle_framePosition:
          attrs.framePosition = a.getInt(attr, attrs.framePosition);
          break;

        case KeyCycle_transitionEasing:
          // Unlike the other cases, this read has no default, so the field is replaced even when
          // getString returns null.
          attrs.transitionEasing = a.getString(attr);
          break;

        case KeyCycle_curveFit:
          attrs.curveFit = a.getInteger(attr, attrs.curveFit);
          break;

        case KeyCycle_waveShape:
          attrs.waveShape = a.getInt(attr, attrs.waveShape);
          break;
        case KeyCycle_wavePeriod:
          attrs.wavePeriod = a.getFloat(attr, attrs.wavePeriod);
          break;

        case KeyCycle_waveOffset:
          // The offset may be a dimension or a plain number. A dimension such as 10dp is converted
          // to pixels by getDimension, giving 20.0 at density 2. A plain 0.5 is read unscaled as
          // 0.5.
          if (a.peekValue(attr).type == TypedValue.TYPE_DIMENSION) {
            attrs.waveOffset = a.getDimension(attr, attrs.waveOffset);
          } else {
            attrs.waveOffset = a.getFloat(attr, attrs.waveOffset);
          }
          break;

        case KeyCycle_waveVariesBy:
          attrs.waveVariesBy = a.getInt(attr, attrs.waveVariesBy);
          break;

        case KeyCycle_android_alpha:
          attrs.alpha = a.getFloat(attr, attrs.alpha);
          break;

        case KeyCycle_android_elevation:
          // Elevation and the three translations are read as dimensions in pixels. Rotations,
          // scales, alpha, path rotation and progress are read as raw floats.
          attrs.elevation = a.getDimension(attr, attrs.elevation);
          break;

        case KeyCycle_android_rotation:
          attrs.rotation = a.getFloat(attr, attrs.rotation);
          break;

        case KeyCycle_android_rotationX:
          attrs.rotationX = a.getFloat(attr, attrs.rotationX);
          break;

        case KeyCycle_android_rotationY:
          attrs.rotationY = a.getFloat(attr, attrs.rotationY);
          break;

        case KeyCycle_transitionPathRotate:
          attrs.transitionPathRotate = a.getFloat(attr, attrs.transitionPathRotate);
          break;

        case KeyCycle_android_scaleX:
          attrs.scaleX = a.getFloat(attr, attrs.scaleX);
          break;

        case KeyCycle_android_scaleY:
          attrs.scaleY = a.getFloat(attr, attrs.scaleY);
          break;

        case KeyCycle_android_translationX:
          attrs.translationX = a.getDimension(attr, attrs.translationX);
          break;

        case KeyCycle_android_translationY:
          attrs.translationY = a.getDimension(attr, attrs.translationY);
          break;

        case KeyCycle_android_translationZ:
          attrs.translationZ = a.getDimension(attr, attrs.translationZ);
          break;

        case KeyCycle_progress:
          attrs.progress = a.getFloat(attr, attrs.progress);
          break;

        default:
          // Logs the unmatched index in hex. The value after it is the mapped constant, which is 0
          // for such an index.
          Log.e(
              "KeyCycle",
              "unused attribute 0x" + Integer.toHexString(attr) + "   " + attrKeys.get(attr));
          break;
      }
    }
  }
}
