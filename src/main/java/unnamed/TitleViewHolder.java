/*
 * Binds a TitleItem's text into the title layout's single text view as plain text, without the
 * HTML step the info holder applies.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class TitleViewHolder extends RecyclerView.ViewHolder {

  private final TextView titleView;
  final RechargePlanAdapter adapter;

  TitleViewHolder(RechargePlanAdapter adapter, View itemView) {
    super(itemView);

    this.adapter = adapter;
    titleView = (TextView) itemView.findViewById(R.id.titleView);
  }

  void bindTitle(String title) {

    titleView.setText(title);
  }
}
