/*
 * Reads one variant element's attributes from an XML parser into four optional size bounds and a
 * constraint resource reference, then tests whether a given width and height fall inside those
 * bounds. A bound left as NaN is skipped by matches, so a variant that sets no bounds matches any
 * size.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

final class ConstraintVariant {

  /**
   * Each bound stays NaN unless its attribute is present, and NaN means no limit on that side.
   */
  float widthMoreThan = Float.NaN;
  float heightMoreThan = Float.NaN;
  float widthLessThan = Float.NaN;
  float heightLessThan = Float.NaN;

  /**
   * Stays -1 until a constraints attribute supplies a resource id.
   */
  int constraintsRef = -1;

  /**
   * Set only when the referenced resource's type name is "layout".
   */
  boolean isLayoutConstraint = false;

  public ConstraintVariant(Context context, XmlPullParser parser) {

    TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.Variant);
    // The index count covers only the attributes actually present on the element, not every
    // attribute in the styleable.
    int n = a.getIndexCount();
    for (int i = 0; i < n; i++) {
      int attr = a.getIndex(i);

      if (attr == R.styleable.Variant_constraints) {
        constraintsRef = a.getResourceId(attr, constraintsRef);
        String type = context.getResources().getResourceTypeName(constraintsRef);
        context.getResources().getResourceName(constraintsRef);
        if ("layout".equals(type)) {
          isLayoutConstraint = true;
        }
      }
      else if (attr == R.styleable.Variant_region_heightLessThan) {
        heightLessThan = a.getDimension(attr, heightLessThan);
      }
      else if (attr == R.styleable.Variant_region_heightMoreThan) {
        heightMoreThan = a.getDimension(attr, heightMoreThan);
      }
      else if (attr == R.styleable.Variant_region_widthLessThan) {
        widthLessThan = a.getDimension(attr, widthLessThan);
      }
      else if (attr == R.styleable.Variant_region_widthMoreThan) {
        widthMoreThan = a.getDimension(attr, widthMoreThan);
      }
      else {
        Log.v("ConstraintLayoutStates", "Unknown tag");
      }
    }

    // The TypedArray is recycled once all attributes have been read, and must not be used after
    // this.
    a.recycle();
  }

  /**
   * Bounds are inclusive. With widthMoreThan at 600, width 600 passes and 599.9 fails. With
   * widthLessThan at 400, width 400 passes. The first bound that fails returns false.
   */
  boolean matches(float width, float height) {
    if (!Float.isNaN(widthMoreThan) && width < widthMoreThan) {
      return false;
    }

    if (!Float.isNaN(heightMoreThan) && height < heightMoreThan) {
      return false;
    }

    if (!Float.isNaN(widthLessThan) && width > widthLessThan) {
      return false;
    }

    if (!Float.isNaN(heightLessThan) && height > heightLessThan) {
      return false;
    }

    return true;
  }
}
