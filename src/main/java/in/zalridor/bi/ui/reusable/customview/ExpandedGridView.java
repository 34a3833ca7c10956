package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

  public ExpandedGridView(Context context) {
    super(context);
  }

  public ExpandedGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ExpandedGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  /**
   * AT_MOST with the largest size lets the grid measure all rows. Pinning the layout height to
   * that result stops the grid from scrolling on its own, which requires layout params to be set
   * already.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure with the largest possible height so every row is laid out
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));

    // Set the height based on the measured height
    getLayoutParams().height = getMeasuredHeight();;
  }
}
