/*
 * Draws a filled circle inside a ring of stroke width, with optional text centred on it, and
 * measures itself to fit the ring. Colours, radius, stroke, text, font and an optional helper come
 * from XML attributes, and the setters change them later and redraw. When an XML attribute turns
 * the helper on, each requestFocus passes the view's hash code to it first. The context is kept so
 * setTextFont can look up fonts.
 */
package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FontType;
import unnamed.HHViewRuleChecker;
import unnamed.HHViewTrigger;
import in.zalridor.bi.R;

public class MuCircleView extends View {

  /**
   * Created only in loadAttributes, and only when the boolean attribute at index 0 is true;
   * otherwise it stays null.
   */
  private HHViewTrigger helper;
  private Rect textBounds;
  private Paint strokePaint, fillPaint, textPaint;
  private float radius, strokeWidth;
  private String text;
  private Context context;

  public MuCircleView(Context context) {
    super(context);
    this.context = context;
    initPaints();
  }

  public MuCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaints();
    loadAttributes(context, attrs);
  }

  public MuCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initPaints();
    loadAttributes(context, attrs);
  }

  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    if (helper != null) {
      // The helper is told about the focus request before the normal focus handling runs.
      helper.triggerView(hashCode());
    }
    return super.requestFocus(direction, previouslyFocusedRect);
  }

  @Override
  public void clearFocus() {
    super.clearFocus();
    clearAnimation();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The size ignores the parent's specs: radius 10.3 and stroke 2 give ceil(24.6) = 25 pixels
    // each side.
    setMeasuredDimension((int) Math.ceil((radius + strokeWidth) * 2), (int) Math.ceil((radius + strokeWidth) * 2));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();

    int centerWidth = width / 2;
    int centerHeight = height / 2;

    // The ring is drawn at radius plus half the stroke, so its outer edge sits at radius +
    // strokeWidth and fits the measured size: radius 20 and stroke 4 cover 20 to 24 inside a 48
    // pixel view.
    canvas.drawCircle(centerWidth, centerHeight, (radius + strokeWidth / 2), strokePaint);
    canvas.drawCircle(centerWidth, centerHeight, radius, fillPaint);
    if (text != null && !text.isEmpty()) {
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // The bounds are measured from the baseline, so subtracting their centre centres the glyphs:
      // a top of -20 and a bottom of 0 give -10, which puts the baseline 10 px below the centre.
      canvas.drawText(text, centerWidth, centerHeight - textBounds.exactCenterY(), textPaint);
    }
  }

  private void initPaints() {
    textBounds = new Rect();
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setStyle(Paint.Style.FILL);
    // Centre alignment makes the x passed to drawText the middle of the text, not its left edge.
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MuCircleView, 0, 0);

      int fillColor = styledAttrs.getColor(3, Color.TRANSPARENT);
      int strokeColor = styledAttrs.getColor(5, Color.TRANSPARENT);
      int textColor = styledAttrs.getColor(8, Color.TRANSPARENT);

      // With no text size set, this falls back to 12 pixels.
      float textSize = styledAttrs.getDimension(10, 12);
      String font = styledAttrs.getString(9);
      radius = styledAttrs.getDimension(4, 0);
      text = styledAttrs.getString(7);

      strokeWidth = styledAttrs.getDimension(6, 0);

      fillPaint.setColor(fillColor);
      strokePaint.setColor(strokeColor);
      strokePaint.setStrokeWidth(strokeWidth);

      textPaint.setTextSize(textSize);
      textPaint.setColor(textColor);
      textPaint.setTextAlign(Paint.Align.CENTER);
      if (font != null) {
        // A font name is only looked up when the attribute is present; otherwise the paint keeps
        // its default typeface.
        textPaint.setTypeface(FontType.fromName(font).getTypeface(context));
      }

      boolean useHelper = styledAttrs.getBoolean(0, false);
      if (useHelper) {
        helper = new HHViewTrigger(this, styledAttrs);
        // The helper is given the still-open attributes, so it is built before recycle below.
        helper.init();
      }

      styledAttrs.recycle();
    }
  }

  public void setStrokeWidth(int width) {
    strokeWidth = width;
    strokePaint.setStrokeWidth(strokeWidth);
    // The stroke width is part of the measured size, so layout must run again as well as a redraw.
    requestLayout();
    invalidate();
  }

  public void setFillColor(int color) {
    fillPaint.setColor(color);
    invalidate();
  }

  public void setStrokeColor(int color) {
    strokePaint.setColor(color);
    invalidate();
  }

  public void setTextColor(int color) {
    textPaint.setColor(color);
    invalidate();
  }

  public void setTypeface(Typeface typeface) {
    textPaint.setTypeface(typeface);
    invalidate();
  }

  public void setText(String text) {
    this.text = text;
    invalidate();
  }

  public void setTextSize(float textSize) {
    textPaint.setTextSize(textSize);
    invalidate();
  }

  public void setTextFont(String font) {
    if (font != null) {
      textPaint.setTypeface(FontType.fromName(font).getTypeface(context));
      invalidate();
    }
  }

  public void setRadius(float radius) {
    this.radius = radius;
    // Radius also changes the measured size, so a new layout is requested before the redraw.
    requestLayout();
    invalidate();
  }

  public void setHHViewListener(HHViewRuleChecker hhViewRuleChecker) {
    // Passes the checker straight to the helper, which exists only when XML attributes created it.
    helper.setHHViewListener(hhViewRuleChecker);
  }
}
