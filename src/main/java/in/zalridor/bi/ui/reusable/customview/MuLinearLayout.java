package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import in.zalridor.bi.R;

/**
 * LinearLayout whose child count goes into the screen health report when healthEnabled is set.
 */
public class MuLinearLayout extends LinearLayout {

  private boolean healthEnabled;

  public MuLinearLayout(Context context) {
    super(context);
  }

  public MuLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs);
  }

  public MuLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadAttributes(context, attrs);
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if (attrs == null)
      return;
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MuLinearLayout, 0, 0);
    healthEnabled = styledAttrs.getBoolean(R.styleable.MuLinearLayout_healthEnabled, false);
    styledAttrs.recycle();
  }

  public boolean isHealthEnabled() {
    return healthEnabled;
  }
}
