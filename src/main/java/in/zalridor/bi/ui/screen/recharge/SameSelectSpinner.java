/*
 * Spinner that tints its background with the primary color and reports each programmatic
 * setSelection call straight to its item-selected listener, even when the position does not
 * change. The listener is kept in a field of its own, so the base class never holds it.
 */
package in.zalridor.bi.ui.screen.recharge;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

import in.zalridor.bi.R;

import unnamed.MuEnvironment;

public class SameSelectSpinner extends Spinner {
  private static final MuEnvironment log = MuEnvironment.get("SameSelectSpinner");
  private AdapterView.OnItemSelectedListener itemSelectedListener;
  
  public SameSelectSpinner(Context context) {
    super(context);
  }
  
  public SameSelectSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public SameSelectSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  public void setBackground(Drawable background) {
    PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;
    // The tint is applied to the drawable passed in before it is handed to the base class, so a
    // null background is not accepted.
    background.setColorFilter(log.screen.getColor(R.color.primary), filterMode);
    super.setBackground(background);
  }
  
  @Override
  public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
    // Stored only here; the base class's listener stays unset, so its own change-based callbacks
    // never reach this listener.
    itemSelectedListener = listener;
  }
  
  // Notifies the listener even when the same position is selected again
  @Override
  public void setSelection(int position) {
    // The listener is called synchronously after the base update, with the view and id the base
    // class reports for the new position.
    super.setSelection(position);
    if (itemSelectedListener != null) {
      itemSelectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
  }
  
  @Override
  public void setSelection(int position, boolean animate) {
    super.setSelection(position, animate);
    if (itemSelectedListener != null) {
      itemSelectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
  }
  
}
