/*
 * Parses one XML state element into its resource id and the id of its constraints resource, and
 * records whether that resource is a layout. Variants are added afterwards and searched in the
 * order they were added.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

final  class LayoutState {
  boolean isLayout = false;
  int id;
  ArrayList variants = new ArrayList();
  /**
   * Stays -1 when the element has no constraints attribute.
   */
  int constraintsId = -1;

  public LayoutState(Context context, XmlPullParser parser) {
    TypedArray typedArray = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.State);

    int indexCount = typedArray.getIndexCount();
    for (int i = 0; i < indexCount; i++) {
      int attr = typedArray.getIndex(i);
      if (attr == R.styleable.State_android_id) {
        id = typedArray.getResourceId(attr, id);
      } else if (attr == R.styleable.State_constraints) {
        constraintsId = typedArray.getResourceId(attr, constraintsId);
        String type = context.getResources().getResourceTypeName(constraintsId);
        String name = context.getResources().getResourceName(constraintsId);

        if ("layout".equals(type)) {
          isLayout = true;
        }
      }
    }
    // The typed array is recycled only after every attribute has been read from it.
    typedArray.recycle();
  }

  void addVariant(ConstraintVariant variant) {
    variants.add(variant);
  }

  /**
   * Returns the index of the first variant whose matches accepts w and h, or -1 when none does,
   * including when no variant was added.
   */
  public int findVariant(float w, float h) {
    for (int i = 0; i < variants.size(); i++) {
      ConstraintVariant variant = (ConstraintVariant) variants.get(i);
      if (variant.matches(w, h)) {
        return i;
      }
    }
    return -1;
  }
}
