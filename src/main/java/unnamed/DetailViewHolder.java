/*
 * Holds the two text views of the detail layout, which RechargePlanAdapter uses to show an
 * EmptyItem row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class DetailViewHolder extends RecyclerView.ViewHolder {

  private final TextView primaryView;
  private final TextView secondaryView;
  final RechargePlanAdapter adapter;

  DetailViewHolder(RechargePlanAdapter adapter, View itemView) {
    super(itemView);

    this.adapter = adapter;

    secondaryView = (TextView) itemView.findViewById(R.id.secondaryView);
    primaryView = (TextView) itemView.findViewById(R.id.primaryView);
  }

  /**
   * Sets both texts as given and changes no visibility, so an empty text still leaves its view in
   * place.
   */
  void bindDetail(String primaryText, String secondaryText) {

    secondaryView.setText(secondaryText);
    primaryView.setText(primaryText);
  }
}
