package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import in.zalridor.bi.R;

import unnamed.FontType;

/**
 * TextView in one of the app fonts (attribute muFont: "mu" for the icon font, "rl" for Roboto).
 * With healthEnabled set its text goes into the screen health report.
 */
public class MuTextView extends AppCompatTextView {

  private boolean healthEnabled;

  public MuTextView(Context context) {
    super(context);
  }

  public MuTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs);
  }

  public MuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadAttributes(context, attrs);
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if (attrs == null)
      return;
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MuTextView, 0, 0);
    String font = styledAttrs.getString(R.styleable.MuTextView_muFont);
    healthEnabled = styledAttrs.getBoolean(R.styleable.MuTextView_healthEnabled, false);
    styledAttrs.recycle();

    if (font != null && !isInEditMode()) {
      setTypeface(FontType.fromName(font).getTypeface(context));
    }
  }

  public boolean isHealthEnabled() {
    return healthEnabled;
  }
}
