/*
 * Shows a long toast reading Not Implemented on each click, using the stored activity as the
 * toast's context.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import in.zalridor.bi.ui.screen.TestActivity;

public final class NotImplementedClickListener implements View.OnClickListener {

  final TestActivity activity;

  public NotImplementedClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Toast.makeText(activity, "Not Implemented", Toast.LENGTH_LONG).show();
  }
}
