package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The rectangular sibling of MuCircleView: centred text inside a border drawn in the text colour.
 */
public class MuRectangularView extends MuTextView {

  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public MuRectangularView(Context context) {
    super(context);
    init();
  }

  public MuRectangularView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MuRectangularView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setGravity(Gravity.CENTER);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float half = borderPaint.getStrokeWidth() / 2;
    borderPaint.setColor(getCurrentTextColor());
    canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
  }
}
