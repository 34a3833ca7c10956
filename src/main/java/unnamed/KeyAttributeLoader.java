/*
 * Copies styled XML attribute values from a TypedArray into a KeyAttributes object. The static
 * table turns each styleable index into a small internal code. load switches on that code to pick
 * the matching typed getter and target field.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.Log;
import android.util.SparseIntArray;

final class KeyAttributeLoader {

  /**
   * Shared lookup from styleable index to case code, filled once when the class loads.
   */
  private static SparseIntArray mAttrMap = new SparseIntArray();

  static {
    mAttrMap.append(R.styleable.KeyAttribute_android_alpha, 1);
    mAttrMap.append(R.styleable.KeyAttribute_android_elevation, 2);
    mAttrMap.append(R.styleable.KeyAttribute_android_rotation, 4);
    mAttrMap.append(R.styleable.KeyAttribute_android_rotationX, 5);
    mAttrMap.append(R.styleable.KeyAttribute_android_rotationY, 6);
    mAttrMap.append(R.styleable.KeyAttribute_android_scaleX, 7);
    mAttrMap.append(R.styleable.KeyAttribute_transitionPathRotate, 8);
    mAttrMap.append(R.styleable.KeyAttribute_transitionEasing, 9);
    mAttrMap.append(R.styleable.KeyAttribute_target, 10);

    // Codes 3 and 11 are not assigned, so load has no cases for them.
    mAttrMap.append(R.styleable.KeyAttribute_framePosition, 12);
    mAttrMap.append(R.styleable.KeyAttribute_curveFit, 13);
    mAttrMap.append(R.styleable.KeyAttribute_android_visibility, 14);
    mAttrMap.append(R.styleable.KeyAttribute_android_scaleY, 15);

    mAttrMap.append(R.styleable.KeyAttribute_android_translationX, 16);
    mAttrMap.append(R.styleable.KeyAttribute_android_translationY, 17);
    mAttrMap.append(R.styleable.KeyAttribute_android_translationZ, 18);
    mAttrMap.append(R.styleable.KeyAttribute_progress, 19);
  }

  public static void load(KeyAttributes attributes, TypedArray array) {
    // Only attributes set in the XML are visited, because getIndexCount and getIndex enumerate set
    // indices, not the whole styleable.
    final int N = array.getIndexCount();
    for (int i = 0; i < N; i++) {
      int index = array.getIndex(i);
      // An index missing from the table yields the SparseIntArray default of 0, which matches no
      // case and falls to the error log.
      switch (mAttrMap.get(index)) {
        case 1:
          // Each getter receives the current field value as its default, so an attribute that
          // cannot be read leaves the existing value unchanged.
          attributes.alpha = array.getFloat(index, attributes.alpha);
          break;
        case 2:
          // Elevation and the three translations use getDimension, which converts units such as dp
          // into pixels for the current display.
          attributes.elevation = array.getDimension(index, attributes.elevation);
          break;
        case 4:
          attributes.rotation = array.getFloat(index, attributes.rotation);
          break;
        case 5:
          attributes.rotationX = array.getFloat(index, attributes.rotationX);
          break;
        case 6:
          attributes.rotationY = array.getFloat(index, attributes.rotationY);
          break;
        case 7:
          attributes.scaleX = array.getFloat(index, attributes.scaleX);
          break;
        case 8:
          attributes.transitionPathRotate = array.getFloat(index, attributes.transitionPathRotate);
          break;
        case 9:
          // Easing is read as a raw string with no fallback value.
          attributes.transitionEasing = array.getString(index);
          break;
        case 10:
          attributes.target = array.getResourceId(index, attributes.target);
          break;
        case 12:
          attributes.mFramePosition = array.getInt(index, attributes.mFramePosition);
          break;
        case 13:
          attributes.curveFit = array.getInteger(index, attributes.curveFit);
          break;
        case 14:
          attributes.visibility = array.getBoolean(index, attributes.visibility);
          break;
        case 15:
          attributes.scaleY = array.getFloat(index, attributes.scaleY);
          break;

        case 16:
          attributes.translationX = array.getDimension(index, attributes.translationX);
          break;
        case 17:
          attributes.translationY = array.getDimension(index, attributes.translationY);
          break;
        case 18:
          attributes.translationZ = array.getDimension(index, attributes.translationZ);
          break;
        case 19:
          attributes.progress = array.getFloat(index, attributes.progress);
          break;
        default:
          // Logs the index in hex with its mapped code, which is 0 for unknown indices; the loop
          // then continues with the next attribute.
          Log.e("KeyAttribute",
                  "unused attribute 0x" + Integer.toHexString(index) + "   " + mAttrMap.get(index));
      }
    }
  }
}
