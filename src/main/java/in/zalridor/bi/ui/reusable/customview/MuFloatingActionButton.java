package in.zalridor.bi.ui.reusable.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A floating button with a text label (setFabText), drawn as a raised pill.
 */
public class MuFloatingActionButton extends LinearLayout {

  private TextView label;

  public MuFloatingActionButton(Context context) {
    super(context);
    init(context);
  }

  public MuFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MuFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    float density = getResources().getDisplayMetrics().density;
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    setClickable(true);
    setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));

    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.rgb(0x19, 0x76, 0xD2));
    background.setCornerRadius(24 * density);
    setBackground(background);
    setElevation(6 * density);

    label = new TextView(context);
    label.setTextColor(Color.WHITE);
    label.setTextSize(14);
    addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  public void setFabText(String text) {
    label.setText(text);
  }
}
