/*
 * Holds a style id and three insets; the constructor takes them in left, top, bottom order.
 */
package unnamed;

final class ShapeParams {

  int style;
  float bottomInset;
  float topInset;
  float leftInset;

  public ShapeParams(int style, float leftInset, float topInset, float bottomInset) {
    this.style = style;
    this.bottomInset = bottomInset;
    this.topInset = topInset;
    this.leftInset = leftInset;
  }
}
