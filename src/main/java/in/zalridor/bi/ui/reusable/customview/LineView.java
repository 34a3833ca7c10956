/*
 * Draws one straight line from the view's top-left corner across its full width, or down its full
 * height when horizontal is false. Stroke width, colour, dash gap and direction come from XML
 * attributes in the two constructors that take an AttributeSet, and the setters change them later
 * and redraw.
 */
package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import in.zalridor.bi.R;

public class LineView extends View {

  private Paint paint;
  private Path path;
  private boolean horizontal;

  public LineView(Context context) {
    super(context);
    // No attributes are loaded here, so the paint keeps its default colour and width and the line
    // is vertical.
    init();
  }

  public LineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
    loadAttributes(context, attrs);
  }

  public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
    loadAttributes(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (horizontal) {
      float width = canvas.getWidth();
      // The path starts at (0, 0), so this runs along the top edge to the right side.
      path.lineTo(width, 0);
    } else {
      float height = canvas.getHeight();
      path.lineTo(0, height);
    }

    canvas.drawPath(path, paint);
  }

  private void init() {
    path = new Path();
    paint = new Paint();
    // STROKE makes the paint outline the path rather than fill it.
    paint.setStyle(Paint.Style.STROKE);
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if(attrs != null) {
      TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.LineView, 0, 0);

      float strokeWidth = styledAttrs.getDimension(3, 0);
      float dashGap = styledAttrs.getDimension(1, 0);
      int color = styledAttrs.getColor(0, Color.BLACK);
      horizontal = styledAttrs.getBoolean(2, false);

      paint.setStrokeWidth(strokeWidth);
      paint.setColor(color);
      if (dashGap != 0) {
        // Equal dash and gap lengths: a gap of 4 gives 4 px of line, then 4 px of space.
        paint.setPathEffect(new DashPathEffect(new float[] {dashGap, dashGap}, 0));
      }

      styledAttrs.recycle();
    }
  }

  public void setStrokeWidth(int strokeWidth) {
    paint.setStrokeWidth(strokeWidth);
    invalidate();
  }

  public void setDashGap(float dashGap) {
    if (dashGap == 0) {
      // A gap of zero removes any dash effect, giving a solid line.
      paint.setPathEffect(null);
    } else {
      paint.setPathEffect(new DashPathEffect(new float[] {dashGap, dashGap}, 0));
    }

    invalidate();
  }

  public void setColor(int color) {
    paint.setColor(color);
    invalidate();
  }
}
